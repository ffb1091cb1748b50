package com.bririzo.core.annotation.form;

import com.bririzo.core.android.graphics.PointF;
import com.bririzo.core.android.text.TextUtils;
import com.bririzo.core.annotation.CPDFImageScaleType;
import com.bririzo.core.utils.ColorUtils;

import java.io.File;

/**
 * The signature widget.
 */
public class CPDFSignatureWidget extends CPDFWidget {

    private CPDFSignatureWidget(long annotPtr) {
        super(annotPtr, WidgetType.Widget_SignatureFields);
    }

    private native boolean nativeIsSigned(long annotPtr);
    private native boolean nativeUpdateApWithText(long annotPtr, String text, String fontName, float red, float green, float blue, int rotation);
    private native boolean nativeUpdateApWithImage(long annotPtr, String imagePath, String smaskPath, int imageScaleType, int rotation);
    private native boolean nativeUpdateApWithBitmapPixel(long annotPtr, int[] pixels, int width, int height, int imageScaleType, int rotation);
    private native boolean nativeUpdateApWithInk(long annotPtr, PointF[][] path, float width, float red, float green, float blue);
    private native boolean nativeSignWithName(long annotPtr);
    private native boolean nativeResetForm(long annotPtr);


    /**
     * Returns whether the signature widget is signed in the PDF file.
     *
     * @return {@code true} the signature widget is signed, {@code false} the opposite
     */
    public boolean isSigned() {
        if (!isValid()) {
            return false;
        }
        return nativeIsSigned(annotPtr);
    }

    /**
     * Sets text appearance for the signature widget with a text and specified font name.
     *
     * @param text the text.
     * @param fontName the font name.
     * @param color The color of #text.
     *
     * @return {@code true} set text appearance successfully, {@code false} set text appearance failed.
     */
    public boolean updateApWithText(String text, String fontName, int color) {
        // Both the text and the font name must be non-empty, and null counts as empty.
        if (!isValid() || TextUtils.isEmpty(text) || TextUtils.isEmpty(fontName)) {
            return false;
        }
        float[] colors = ColorUtils.toFloatArray(color);

        // Rotation is passed in quarter turns. For example, an existing appearance at 270 degrees
        // gives 3, and a page at 90 gives 1. The appearance rotation wins over the page rotation,
        // and the value stays 0 unless isAllowCorrectAnnotationAp() is true.
        int rotation = 0;
        if (isAllowCorrectAnnotationAp()) {
            if (hasAp()) {
                rotation = getApRotation() / 90;
            } else {
                if (pdfPage != null && pdfPage.isValid()) {
                    rotation = pdfPage.getRotation() / 90;
                }
            }
        }
        return nativeUpdateApWithText(annotPtr, text, fontName, colors[0], colors[1], colors[2], rotation);
    }

    /**
     * Sets appearance for signature widget with a image.
     *
     * @param imagePath is the path of the image.
     * @param smaskPath is an optional alpha mask image path.
     * @param imageScaleType is a scaling factor that describes the ratio between the image and the window size.
     * @return {@code true} set image appearance successfully, {@code false} set image appearance failed.
     */
    public boolean updateApWithImage(String imagePath, String smaskPath, CPDFImageScaleType imageScaleType) {
        if (!isValid() || TextUtils.isEmpty(imagePath)) {
            return false;
        }
        File image = new File(imagePath);
        // The image file must exist and be readable, or nothing is changed.
        if (!image.exists() || !image.canRead()) {
            return false;
        }

        // A missing mask is sent as "", so native code never receives null.
        if (TextUtils.isEmpty(smaskPath)) {
            smaskPath = "";
        }

        // The old appearance is removed before the new one is built. If removal fails, the method
        // returns false without drawing anything.
        if (!removeAp()) {
            return false;
        }

        // Computed after removeAp(), so hasAp() sees the state after removal. It uses the same
        // quarter-turn rule as updateApWithText.
        int rotation = 0;
        if (isAllowCorrectAnnotationAp()) {
            if (hasAp()) {
                rotation = getApRotation() / 90;
            } else {
                if (pdfPage != null && pdfPage.isValid()) {
                    rotation = pdfPage.getRotation() / 90;
                }
            }
        }
        // imageScaleType must not be null, because its id is read without a check.
        return nativeUpdateApWithImage(annotPtr, imagePath, smaskPath, imageScaleType.id , rotation);
    }

    /**
     * Sets appearance for signature widget with a bitmap.
     *
     * @param pixels The colors in the bitmap.
     * @param width  The width of the bitmap.
     * @param height The height of the bitmap.
     * @param imageScaleType is a scaling factor that describes the ratio between the image and the window size.
     * @return {@code true} set bitmap appearance successfully, {@code false} set bitmap appearance failed.
     */
    public boolean updateApWithBitmap(int[] pixels, int width, int height, CPDFImageScaleType imageScaleType) {
        if (!isValid() || pixels == null) {
            return false;
        }
        // A zero width or height is rejected before any appearance is removed.
        if (0 == width || 0 == height) {
            return false;
        }
        if (!removeAp()) {
            return false;
        }
        int rotation = 0;
        if (isAllowCorrectAnnotationAp()) {
            if (hasAp()) {
                rotation = getApRotation() / 90;
            } else {
                if (pdfPage != null && pdfPage.isValid()) {
                    rotation = pdfPage.getRotation() / 90;
                }
            }
        }
        // imageScaleType must not be null, because its id is read without a check.
        return nativeUpdateApWithBitmapPixel(annotPtr, pixels, width, height, imageScaleType.id, rotation);
    }

    /**
     * Sets Ink appearance for signature widget with a set of points.
     *
     * @param path list of points
     * @param lineWidth line width
     * @param color color
     *
     * @return {@code true} set appearance successfully, {@code false} set appearance failed.
     */
    public boolean updateApWithInk(PointF[][] path, float lineWidth, int color) {
        // At least one stroke is required.
        if (!isValid() || path == null || path.length == 0) {
            return false;
        }
        // Unlike the other update methods, no rotation is sent for ink.
        float[] colors = ColorUtils.toFloatArray(color);
        return nativeUpdateApWithInk(annotPtr, path, lineWidth, colors[0], colors[1], colors[2]);
    }

    /**
     * Sets appearance for signature widget with a bitmap.
     *
     * @param pixels The colors in the bitmap.
     * @param width  The width of the bitmap.
     * @param height The height of the bitmap.
     * @return {@code true} set bitmap appearance successfully, {@code false} set bitmap appearance failed
     */
    @Override
    public boolean updateApWithBitmap(int[] pixels, int width, int height) {
        if (!isValid() || pixels == null) {
            return false;
        }
        if (0 == width || 0 == height) {
            return false;
        }
        if (!removeAp()) {
            return false;
        }
        // Drawing is delegated to CPDFWidget. On success the widget is also signed with name, but
        // that result does not change the return value.
        boolean res = super.updateApWithBitmap(pixels, width, height);
        if (res) {
            signWithName();
        }
        return res;
    }

    /**
     * Signed with name.
     *
     * @return {@code true} sign successfully, {@code false} sign failed.
     */
    public boolean signWithName() {
        if (!isValid()) {
            return false;
        }
        return nativeSignWithName(annotPtr);
    }

    /**
     * Reset form.
     *
     * @return {@code true} delete successfully, {@code false} delete failed.
     */
    @Override
    public boolean resetForm() {
        if (!isValid()) {
            return false;
        }
        boolean res = nativeResetForm(annotPtr);
        if (res) {
            // The appearance is redrawn only after a successful reset.
            updateAp();
        }
        return res;
    }
}
