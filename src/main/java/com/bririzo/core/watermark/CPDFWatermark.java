/*
 * Wraps a native watermark handle (a long) behind Java getters and setters for layout, text, image
 * and lifecycle operations. Each public method first checks that the handle is non-zero. On a zero
 * handle, setters and actions return false and getters return fixed defaults; otherwise the call
 * goes to the matching native method. Enum ids are passed to native code as ints, and the int
 * results are mapped back through the enums' valueOf(int). create, update and clear each call
 * CPDFLibrary.checkLicenseErrorCode after their native call. A successful clear, or an explicit
 * release, closes the handle and zeroes it, after which every method short-circuits.
 */
package com.bririzo.core.watermark;

import com.bririzo.core.library.CPDFLibrary;
import com.bririzo.core.utils.ColorUtils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

public abstract class CPDFWatermark
{

    /**
     * Fixed by the subclass constructor and never reassigned.
     */
    private Type type;
    /**
     * Zero means no native object, or one that is already closed. Only release() sets it back to
     * zero, and only after nativeClose succeeds.
     */
    private long watermarkPtr;

    /**
     * Stores both values without checks, so passing a zero pointer yields an object that isValid()
     * reports as invalid from the start.
     */
    public CPDFWatermark(final Type type, final long watermarkPtr) {
        this.type = type;
        this.watermarkPtr = watermarkPtr;
    }

    public Type getType() {
        return type;
    }

    public static enum Type {
        WATERMARK_TYPE_UNKWON(-1),
        WATERMARK_TYPE_TEXT(0),
        WATERMARK_TYPE_IMG(1);

        public int id;

        Type(int id) {
            this.id = id;
        }

        /**
         * This int overload sits beside the enum's implicit valueOf(String). It does a linear
         * scan, and any id without a match, such as 5, maps to WATERMARK_TYPE_UNKWON instead of
         * throwing.
         */
        public static Type valueOf(int id) {
            for (Type type : Type.values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return WATERMARK_TYPE_UNKWON;
        }
    }

    /**
     * Each id is sent as is to nativeSetVertalign. getVertalign maps native results back, with
     * unmatched ints becoming WATERMARK_VERTALIGN_UNKOWN.
     */
    public static enum Vertalign {
        WATERMARK_VERTALIGN_UNKOWN(-1),
        WATERMARK_VERTALIGN_TOP(0),
        WATERMARK_VERTALIGN_CENTER(1),
        WATERMARK_VERTALIGN_BOTTOM(2);

        public int id;

        Vertalign(int id) {
            this.id = id;
        }

        public static Vertalign valueOf(int id) {
            for (Vertalign vertalign : Vertalign.values()) {
                if (vertalign.id == id) {
                    return vertalign;
                }
            }
            return WATERMARK_VERTALIGN_UNKOWN;
        }
    }

    /**
     * Same scheme as Vertalign: ids go to nativeSetHorizalign, and unknown ints returned by native
     * code become WATERMARK_HORIZALIGN_UNKOWN.
     */
    public static enum Horizalign {
        WATERMARK_HORIZALIGN_UNKOWN(-1),
        WATERMARK_HORIZALIGN_LEFT(0),
        WATERMARK_HORIZALIGN_CENTER(1),
        WATERMARK_HORIZALIGN_RIGHT(2);

        public int id;

        Horizalign(int id) {
            this.id = id;
        }

        public static Horizalign valueOf(int id) {
            for (Horizalign horizalign : Horizalign.values()) {
                if (horizalign.id == id) {
                    return horizalign;
                }
            }
            return WATERMARK_HORIZALIGN_UNKOWN;
        }
    }

    /**
     * The native methods take the handle as an argument instead of reading the field. The public
     * wrappers below therefore do the zero check before passing watermarkPtr.
     */
    public native boolean nativeSetScale(long watermarkPtr, float scale);

    public native boolean nativeSetRotation(long watermarkPtr, float rotation);

    public native boolean nativeSetOpacity(long watermarkPtr, float opacity);

    public native boolean nativeSetVertalign(long watermarkPtr, int vertalign);

    public native boolean nativeSetHorizalign(long watermarkPtr, int horizalign);

    public native boolean nativeSetVertOffset(long watermarkPtr, float vertOffset);

    public native boolean nativeSetHorizOffset(long watermarkPtr, float horizOffset);

    public native boolean nativeSetPages(long watermarkPtr, String pages);

    public native boolean nativeSetFront(long watermarkPtr, boolean isFront);

    public native float nativeGetScale(long watermarkPtr);

    public native float nativeGetRotation(long watermarkPtr);

    public native float nativeGetOpacity(long watermarkPtr);

    public native int nativeGetVertalign(long watermarkPtr);

    public native int nativeGetHorizalign(long watermarkPtr);

    public native float nativeGetVertOffset(long watermarkPtr);

    public native float nativeGetHorizOffset(long watermarkPtr);

    public native String nativeGetPages(long watermarkPtr);

    public native boolean nativeIsFront(long watermarkPtr);

    public native boolean nativeSetText(long watermarkPtr, String text);

    public native boolean nativeSetFontName(long watermarkPtr, String fontName);

    public native boolean nativeSetFontSize(long watermarkPtr, float fontSize);

    public native boolean nativeSetTextRGBColor(long watermarkPtr, float r, float g, float b);

    public native String nativeGetText(long watermarkPtr);

    public native String nativeGetFontName(long watermarkPtr);

    public native float nativeGetFontSize(long watermarkPtr);

    public native float[] nativeGetTextRGBColor(long watermarkPtr);

    /**
     * The image is supplied as an image file path plus a separate smask path, together with a
     * target width and height.
     */
    public native boolean nativeSetImage(long watermarkPtr, String imgPath, String smaskPath, int width, int height);

    /**
     * pixels holds imageWidth*imageHeight ARGB ints in row-major order. width and height are the
     * requested size, passed through unchanged from setImage(Image, int, int).
     */
    public native boolean nativeSetImageByPixels(long watermarkPtr, int[] pixels, int imageWidth, int imageHeight, int width, int height);

    public native boolean nativeSaveImage(long watermarkPtr, String imgPath, String smaskPath);

    public native boolean nativeCreate(long watermarkPtr);

    public native boolean nativeClear(long watermarkPtr);

    public native boolean nativeUpdate(long watermarkPtr);

    public native boolean nativeIsFullScreen(long watermarkPtr);

    public native boolean nativeSetFullScreen(long watermarkPtr, boolean isFullScreen);

    public native boolean nativeSetHorizontalSpacing(long watermarkPtr, float horizontalSpacing);

    public native float nativeGetHorizontalSpacing(long watermarkPtr);

    public native boolean nativeSetVerticalSpacing(long watermarkPtr, float verticalSpacing);

    public native float nativeGetVerticalSpacing(long watermarkPtr);

    public native boolean nativeClose(long watermarkPtr);

    /**
     * Besides the handle check, a non-positive scale is rejected before reaching native code, so
     * setScale(0) returns false.
     */
    public boolean setScale(float scale) {
        if (this.watermarkPtr == 0 || scale <= 0) {
            return false;
        }
        return nativeSetScale(this.watermarkPtr, scale);
    }

    public boolean setRotation(float rotation) {
        if (this.watermarkPtr == 0) {
            return false;
        }
        return nativeSetRotation(this.watermarkPtr, rotation);
    }

    public boolean setOpacity(float opacity) {
        if (0 == this.watermarkPtr) {
            return false;
        }
        return nativeSetOpacity(this.watermarkPtr, opacity);
    }

    /**
     * Sends vertalign.id, so a null argument throws a NullPointerException when the handle is
     * valid.
     */
    public boolean setVertalign(Vertalign vertalign) {
        if (0 == this.watermarkPtr) {
            return false;
        }
        return nativeSetVertalign(this.watermarkPtr, vertalign.id);
    }

    public boolean setHorizalign(Horizalign horizalign) {
        if (0 == this.watermarkPtr) {
            return false;
        }
        return nativeSetHorizalign(this.watermarkPtr, horizalign.id);
    }

    public boolean setVertOffset(float vertOffset) {
        if (0 == this.watermarkPtr) {
            return false;
        }
        return nativeSetVertOffset(this.watermarkPtr, vertOffset);
    }

    public boolean setHorizOffset(float horizOffset) {
        if (0 == this.watermarkPtr) {
            return false;
        }
        return nativeSetHorizOffset(this.watermarkPtr, horizOffset);
    }

    public boolean setPages(String pages) {
        if (0 == this.watermarkPtr) {
            return false;
        }
        return nativeSetPages(this.watermarkPtr, pages);
    }

    public boolean setFront(boolean isFront) {
        if (0 == this.watermarkPtr) {
            return false;
        }
        return nativeSetFront(this.watermarkPtr, isFront);
    }

    public boolean setFullScreen(boolean isFullScreen) {
        if (0 == this.watermarkPtr) {
            return false;
        }
        return nativeSetFullScreen(this.watermarkPtr, isFullScreen);
    }

    public boolean setHorizontalSpacing(float horizontalSpacing) {
        if (0 == this.watermarkPtr) {
            return false;
        }
        return nativeSetHorizontalSpacing(this.watermarkPtr, horizontalSpacing);
    }

    public boolean setVerticalSpacing(float verticalSpacing) {
        if (0 == this.watermarkPtr) {
            return false;
        }
        return nativeSetVerticalSpacing(this.watermarkPtr, verticalSpacing);
    }

    /**
     * With no handle it reports 1.0f, while getRotation and the offset and spacing getters report
     * 0.
     */
    public float getScale() {
        if (0 == this.watermarkPtr) {
            return 1.0f;
        }
        return nativeGetScale(this.watermarkPtr);
    }

    public float getRotation() {
        if (0 == this.watermarkPtr) {
            return 0;
        }
        return nativeGetRotation(this.watermarkPtr);
    }

    public float getOpacity() {
        if (0 == this.watermarkPtr) {
            return 1.0f;
        }
        return nativeGetOpacity(this.watermarkPtr);
    }

    /**
     * Converts the native int through Vertalign.valueOf(int), so an unrecognised value still
     * yields a constant.
     */
    public Vertalign getVertalign() {
        if (0 == this.watermarkPtr) {
            return Vertalign.WATERMARK_VERTALIGN_UNKOWN;
        }
        return Vertalign.valueOf(nativeGetVertalign(this.watermarkPtr));
    }

    public Horizalign getHorizalign() {
        if (0 == this.watermarkPtr) {
            return Horizalign.WATERMARK_HORIZALIGN_UNKOWN;
        }
        return Horizalign.valueOf(nativeGetHorizalign(this.watermarkPtr));
    }

    public float getVertOffset() {
        if (0 == this.watermarkPtr) {
            return 0;
        }
        return nativeGetVertOffset(this.watermarkPtr);
    }

    public float getHorizOffset() {
        if (0 == this.watermarkPtr) {
            return 0;
        }
        return nativeGetHorizOffset(this.watermarkPtr);
    }

    /**
     * An invalid handle yields an empty string, not null.
     */
    public String getPages() {
        if (0 == this.watermarkPtr) {
            return "";
        }
        return nativeGetPages(this.watermarkPtr);
    }

    public boolean isFront() {
        if (0 == this.watermarkPtr) {
            return false;
        }
        return nativeIsFront(this.watermarkPtr);
    }

    public boolean isFullScreen() {
        if (0 == this.watermarkPtr) {
            return false;
        }
        return nativeIsFullScreen(this.watermarkPtr);
    }

    public float getHorizontalSpacing() {
        if (0 == this.watermarkPtr) {
            return 0.0f;
        }
        return nativeGetHorizontalSpacing(this.watermarkPtr);
    }

    public float getVerticalSpacing() {
        if (0 == this.watermarkPtr) {
            return 0.0f;
        }
        return nativeGetVerticalSpacing(this.watermarkPtr);
    }

    public boolean setText(String text) {
        if (0 == this.watermarkPtr) {
            return false;
        }
        return nativeSetText(this.watermarkPtr, text);
    }

    public boolean setFontName(String fontName) {
        if (this.watermarkPtr == 0) {
            return false;
        }
        return nativeSetFontName(watermarkPtr, fontName);
    }

    public boolean setFontSize(float fontSize) {
        if (0 == this.watermarkPtr) {
            return false;
        }
        return nativeSetFontSize(this.watermarkPtr, fontSize);
    }

    /**
     * Only the low 24 bits are used, and alpha is ignored. For example, 0xFF336699 becomes
     * 0x33/255=0.2, 0x66/255=0.4 and 0x99/255=0.6.
     */
    public boolean setTextRGBColor(int rgbColor) {

        if (0 == this.watermarkPtr) {
            return false;
        }
        float[] textRGBColor = ColorUtils.toFloatArray(rgbColor);
        return nativeSetTextRGBColor(this.watermarkPtr, textRGBColor[0], textRGBColor[1], textRGBColor[2]);
    }

    public String getText() {
        if (0 == watermarkPtr) {
            return "";
        }
        return nativeGetText(this.watermarkPtr);
    }

    public String getFontName() {
        if (0 == watermarkPtr) {
            return "";
        }
        return nativeGetFontName(this.watermarkPtr);
    }

    /**
     * -1.0f signals that there is no handle.
     */
    public float getFontSize() {
        if (0 == watermarkPtr) {
            return -1.0f;
        }
        return nativeGetFontSize(this.watermarkPtr);
    }

    /**
     * ColorUtils.parseColor adds full alpha to a three-element array, so {0.2, 0.4, 0.6} becomes
     * 0xFF336699. It returns 0 (TRANSPARENT) for a null array, a length other than 3 or 4, or any
     * component outside 0..1. That 0 is the same value returned when there is no handle.
     */
    public int getTextRGBColor() {
        if (0 == watermarkPtr) {
            return 0;
        }
        return ColorUtils.parseColor(nativeGetTextRGBColor(this.watermarkPtr));
    }

    public boolean setImage(String imgPath, String smaskPath, int width, int height) {
        if (0 == watermarkPtr) {
            return false;
        }
        return nativeSetImage(this.watermarkPtr, imgPath, smaskPath, width, height);
    }

    /**
     * Returns false for a null image. Otherwise the image is redrawn into a TYPE_INT_ARGB buffer
     * so that getRGB yields ARGB ints whatever the source format.
     */
    public boolean setImage(Image image, int width, int height) {
        if (this.watermarkPtr == 0) {
            return false;
        }
        if (image != null) {
            int w = image.getWidth(null);
            int h = image.getHeight(null);

            BufferedImage bufferedImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = bufferedImage.createGraphics();
            graphics.drawImage(image, 0, 0, null);
            // Disposing the graphics finishes the drawing before the pixels are read back.
            graphics.dispose();

            int[] pixels = new int[w * h];
            // A scansize of w with offset 0 fills pixels row by row, so pixel (x, y) sits at index
            // y*w + x.
            bufferedImage.getRGB(0, 0, w, h, pixels, 0, w);
            // Sends the source size (w, h) and the caller's requested width and height separately.
            return nativeSetImageByPixels(this.watermarkPtr, pixels, w, h, width, height);
        }
        return false;
    }

    public boolean saveImage(String imgPath, String smaskPath) {
        if (0 == watermarkPtr) {
            return false;
        }

        return nativeSaveImage(this.watermarkPtr, imgPath, smaskPath);
    }

    /**
     * The license check runs after the native call whatever its result, and the native result is
     * returned unchanged.
     */
    public boolean create() {
        if (0 == watermarkPtr) {
            return false;
        }
        boolean result = nativeCreate(this.watermarkPtr);
        CPDFLibrary.checkLicenseErrorCode();
        return result;
    }

    /**
     * On success this also calls release(), which closes the handle; later calls then return false
     * or defaults. On failure the handle stays open.
     */
    public boolean clear() {
        if (0 == watermarkPtr) {
            return false;
        }
        boolean result = nativeClear(this.watermarkPtr);
        CPDFLibrary.checkLicenseErrorCode();
        if (result) {
            release();
        }
        return result;
    }

    /**
     * Follows the same pattern as create: the native call, then the license check, then the native
     * result returned.
     */
    public boolean update() {
        if (0 == watermarkPtr) {
            return false;
        }
        boolean result = nativeUpdate(this.watermarkPtr);
        CPDFLibrary.checkLicenseErrorCode();
        return result;
    }

    /**
     * watermarkPtr is zeroed only if nativeClose succeeds, so a failed close leaves the object
     * usable and release can be tried again. A second release after a successful one returns
     * false.
     */
    public boolean release() {
        if (0 == watermarkPtr) {
            return false;
        }
        boolean result = nativeClose(this.watermarkPtr);
        if(result){
            this.watermarkPtr = 0;
        }
        return result;
    }

    /**
     * Becomes false once release() succeeds, including the release done by a successful clear().
     */
    public boolean isValid() {
        return this.watermarkPtr != 0;
    }

}
