/*
 * Holds the settings for a digital signature appearance: content and text strings, their colors,
 * alignment and drawing flags, plus a logo and an image bitmap. The two bitmap setters pass their
 * input through scaledBitmap and then convertToARGB, so a stored bitmap is null or fits within
 * 1000 pixels per side and uses ARGB_8888. All other setters store the value unchanged.
 */
package com.bririzo.core.signature;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class CPDFDigitalSigConfig {
    /**
     * Largest allowed width or height, in pixels, for a stored logo or image.
     */
    private final int maxWidth = 1000;
    private String content = "";
    private boolean isDrawOnlyContent = false;
    private boolean isDrawLogo = true;
    private boolean isContentAlginLeft = true;
    private String text = "";
    private Bitmap logo = null;
    private Bitmap image = null;
    private int contentColor = 0;
    private int textColor = 0;

    /**
     * Shrinks a bitmap proportionally so neither side exceeds maxWidth: 2000x500 gives scale
     * min(0.5, 2.0) = 0.5 and a 1000x250 result. A bitmap already within the limit is returned as
     * the same instance.
     */
    private Bitmap scaledBitmap(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        if (width > maxWidth || height > maxWidth) {
            float scale = Math.min(maxWidth * 1.0f / width, maxWidth * 1.0f / height);
            Matrix matrix = new Matrix();
            matrix.preScale(scale, scale);
            Bitmap newBM = null;
            try {
                newBM = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);
            } catch (Exception exception) {
            }
            // If createBitmap throws, newBM stays null, so the calling setter stores null.
            return newBM;
        } else {
            return bmp;
        }
    }

    /**
     * Returns the bitmap itself when it is already ARGB_8888. Otherwise it draws the bitmap at the
     * origin onto a new ARGB_8888 bitmap of the same size.
     */
    private Bitmap convertToARGB(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            return bitmap; // Bitmap is already in ARGB format
        }
        Bitmap argbBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(argbBitmap);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        return argbBitmap;
    }

    public String getContent() {
        return content;
    }

    public boolean isDrawOnlyContent() {
        return isDrawOnlyContent;
    }

    public boolean isDrawLogo() {
        return isDrawLogo;
    }

    public boolean isContentAlginLeft() {
        return isContentAlginLeft;
    }

    public String getText() {
        return text;
    }

    public Bitmap getLogo() {
        return logo;
    }

    public Bitmap getImage() {
        return image;
    }

    public int getContentColor() {
        return contentColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDrawOnlyContent(boolean drawOnlyContent) {
        isDrawOnlyContent = drawOnlyContent;
    }

    public void setDrawLogo(boolean drawLogo) {
        isDrawLogo = drawLogo;
    }

    public void setContentAlginLeft(boolean contentAlginLeft) {
        isContentAlginLeft = contentAlginLeft;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLogo(Bitmap logo) {
        Bitmap newlogo = scaledBitmap(logo);
        this.logo = convertToARGB(newlogo);
    }

    public void setImage(Bitmap image) {
        Bitmap newImage = scaledBitmap(image);
        this.image = convertToARGB(newImage);
    }

    public void setContentColor(int contentColor) {
        this.contentColor = contentColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
