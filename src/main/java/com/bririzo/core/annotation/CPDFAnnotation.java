package com.bririzo.core.annotation;

import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.android.text.TextUtils;
import com.bririzo.core.annotation.form.CPDFWidget;
import com.bririzo.core.common.CPDFDate;
import com.bririzo.core.document.CPDFSDKConfig;
import com.bririzo.core.library.CPDFLibrary;
import com.bririzo.core.page.CPDFPage;

import java.io.File;

/**
 * Base class of all annotations, backed by a native annotation object.
 */
public abstract class CPDFAnnotation {

    /**
     * Annotation Type.
     */
    public enum Type {
        UNKNOWN(0),
        TEXT(1),
        LINK(2),
        FREETEXT(3),
        LINE(4),
        SQUARE(5),
        CIRCLE(6),
        POLYGON(7),
        POLYLINE(8),
        HIGHLIGHT(9),
        UNDERLINE(10),
        SQUIGGLY(11),
        STRIKEOUT(12),
        STAMP(13),
        CARET(14),
        INK(15),
        POPUP(16),
        FILEATTACHMENT(17),
        SOUND(18),
        MOVIE(19),
        WIDGET(20),
        SCREEN(21),
        PRINTERMARK(22),
        TRAPNET(23),
        WATERMARK(24),
        _3D(25),
        RICHMEDIA(26),
        REDACT(27),
        INTERCHANGE(28);

        public final int id;

        Type(int id) {
            this.id = id;
        }
    }

    /**
     * Appearance Type.
     */
    public enum AppearanceType {
        /**
         * Normal appearance type.
         */
        Normal,

        /**
         * Rollover appearance type.
         */
        Rollover,

        /**
         * Down appearance type.
         */
        Down
    }

    /**
     * Zero means there is no native object. Every accessor checks this through isValid() before
     * calling native code, and close() zeroes it once the native close succeeds.
     */
    protected long annotPtr; //The underlying native annotation object reference used by the SDK
    private Type type; //Annotation Type
    protected CPDFPage pdfPage;

    /**
     * Cached copy of the native flag word. It is null until first read, and setFlags updates it
     * only after the native write succeeds.
     */
    private Integer flag;

    /**
     * Rotation in degrees, filled lazily by getApRotation while holding CPDFPage.lockObj.
     */
    protected Integer apRotation;

    /**
     * Copied from CPDFSDKConfig in the constructor. Changing the global setting later does not
     * affect existing instances; use setAllowCorrectAnnotationAp instead.
     */
    private boolean allowCorrectAnnotationAp = false;

    //native annotation method
    private native boolean nativeSetFlag(long annotPtr, int flag);

    private native int nativeGetFlag(long annotPtr);

    private native boolean nativeSetBorderWidth(long annotPtr, float width);

    private native float nativeGetBorderWidth(long annotPtr);

    private native boolean nativeSetRGBColor(long annotPtr, float r, float g, float b);

    private native float[] nativeGetRGBColor(long annotPtr);

    private native boolean nativeSetContent(long annotPtr, String content);

    private native String nativeGetContent(long annotPtr);

    private native boolean nativeSetCreationDate(long annotPtr, String date);

    private native String nativeGetCreationDate(long annotPtr);

    private native boolean nativeSetRecentlyModifyDate(long annotPtr, String date);

    private native String nativeGetRecentlyModifyDate(long annotPtr);

    private native boolean nativeSetTitle(long annotPtr, String title);

    private native String nativeGetTitle(long annotPtr);

    private native boolean nativeSetName(long annotPtr, String name);

    private native String nativeGetName(long annotPtr);

    private native boolean nativeSetTransparency(long annotPtr, float transparency);

    private native float nativeGetTransparency(long annotPtr);

    private native boolean nativeSetFilledRGBColor(long annotPtr, float r, float g, float b);

    private native float[] nativeGetFilledRGBColor(long annotPtr);

    private native boolean nativeClearFilledRGBColor(long annotPtr);

    private native boolean nativeSetFilledTransparency(long annotPtr, float transparency);

    private native float nativeGetFilledTransparency(long annotPtr);

    private native boolean nativeClearFilledTransparency(long annotPtr);

    private native boolean nativeSetOverLayText(long annotPtr, String overlayText);

    private native String nativeGetOverLayText(long annotPtr);

    private native boolean nativeSetBordorRGBColor(long annotPtr, float r, float g, float b);

    private native float[] nativeGetBordorRGBColor(long annotPtr);

    private native boolean nativeSetBgRGBColor(long annotPtr, float r, float g, float b);

    private native float[] nativeGetBgRGBColor(long annotPtr);

    private native boolean nativeSetBorderStyle(long annotPtr, CPDFBorderStyle borderStyle);

    private native CPDFBorderStyle nativeGetBorderStyle(long annotPtr);

    private native boolean nativeSetRect(long annotPtr, float left, float top, float right, float bottom);

    private native RectF nativeGetRect(long annotPtr);

    private native boolean nativeAddToPage(long annotPtr, long pagePtr);

    private native boolean nativeRemoveFromPage(long annotPtr);

    private native boolean nativeHasAp(long annotPtr);

    private native boolean nativeRemoveAp(long annotPtr);

    private native boolean nativeUpdateAp(long annotPtr, int rotation);

    private native boolean nativeUpdateApWithImage(long annotPtr, String imgPath, String smaskImgPath,
                                                   int rotation);

    private native boolean nativeUpdateApWithBitmapPixel(long annotPtr, int[] pixels, int width, int height,
                                                         int rotation);

    private native int[] nativeGetAppearancePixel(long annotPtr, int width, int height, int apType);

    private native int nativeGetAPRotation(long annotPtr);

    private native boolean nativeClose(long annotPtr);


    /**
     * Constructor method.
     *
     * @param annotPtr annotation object pointer
     * @param type annotation type
     */
    protected CPDFAnnotation(long annotPtr, Type type) {
        this.annotPtr = annotPtr;
        this.type = type;
        // Flags are read eagerly only for a non-zero pointer. With a zero pointer the cache stays
        // null and getFlags returns 0 without touching native code.
        if (isValid()) {
            flag = nativeGetFlag(annotPtr);
        }
        this.allowCorrectAnnotationAp = CPDFSDKConfig.allowCorrectAnnotationAp;

    }

    public Type getType() {
        return type;
    }


    /**
     * <p>
     * Check if the underlying native annotation object referenced by the SDK is still valid
     * </p>
     *
     * @return If the native object is valid and has not been destroyed, returns true;
     *         otherwise, returns false.
     */
    public boolean isValid() {
        return annotPtr != 0;
    }


    /**
     * <p>
     * Each annotation is associated with a rectangular area on the page.
     * This function allows you to set the position and size of the annotation.
     * </p >
     *
     * @param rect rectangular area
     * @return whether the setting is successful. returns true if successful, otherwise false.
     */
    public boolean setRect(RectF rect) {
        if (!isValid()) {
            return false;
        }
        // rect is dereferenced directly, so callers must pass a non-null rectangle.
        return nativeSetRect(annotPtr, rect.left, rect.top, rect.right, rect.bottom);
    }


    /**
     * <p>
     * Get the rectangular area of the annotation.
     * </p >
     *
     * @return rectangular area
     */
    public RectF getRect() {
        if (!isValid()) {
            return null;
        }
        return nativeGetRect(annotPtr);
    }


    /**
     * Set annotation flag, one annotation may support multiple flags, this method will
     * completely overwrite all the original flags, if you need to add an additional flag
     * you need to call {@link #getFlags()} first to get all the current flags,
     * and then set a new value.
     *
     * @param flags annotation flag
     * @return whether the setting is successful.
     */
    public boolean setFlags(int flags) {
        if (!isValid()) {
            return false;
        }

        boolean res;
        // The cache changes only when the native write succeeds, so after a failed write getFlags
        // still reports the previous value.
        if ((res = nativeSetFlag(annotPtr, flags))) {
            this.flag = flags;
        }
        return res;

    }


    /**
     * Get the annotation flag.
     *
     * @return annotation flag
     */
    public int getFlags() {
        if (!isValid()) {
            return 0;
        }

        // Read once from native code and then served from the cache. Flag changes must go through
        // setFlags to keep the cache in step.
        if (flag == null) {
            flag = nativeGetFlag(annotPtr);
        }
        return flag;
    }


    /**
     * Make annotations hidden/visible.
     *
     * @param isHidden Whether to hide the annotation, true means hide the annotation, false means
     *         make it visible.
     * @return whether the setting is successful.
     */
    public boolean setHidden(boolean isHidden) {
        // Read-modify-write that changes only the Hidden bit. For example, flags 4 (Print) become
        // 4 | 2 = 6 when hiding, and 6 & ~2 = 4 when showing. On an invalid annotation getFlags
        // gives 0 and the method returns false before writing.
        int flags = getFlags();
        if (!isValid()) {
            return false;
        }
        boolean res;
        if (isHidden) {
            res = setFlags(flags | CPDFAnnotation.Flags.PDFAnnotationFlagHidden);
        } else {
            res = setFlags(flags & ~CPDFAnnotation.Flags.PDFAnnotationFlagHidden);
        }
        return res;
    }

    /**
     * Get annotations hidden.
     *
     * @return Is hidden.
     */
    public boolean isHidden() {
        return (getFlags() & CPDFAnnotation.Flags.PDFAnnotationFlagHidden) != 0;
    }

    /**
     * <p>
     * Set annotation to lock.
     * </p >
     *
     * @param isLocked lock the annotation. Lock/unlock.
     * @return whether the setting is successful.
     */
    public boolean setLocked(boolean isLocked) {
        // Same read-modify-write as setHidden, but on the Locked bit (128). Every other bit keeps
        // its value.
        int flags = getFlags();
        if (!isValid()) {
            return false;
        }
        boolean res;
        if (isLocked) {
            res = setFlags(flags | CPDFAnnotation.Flags.PDFAnnotationFlagLocked);
        } else {
            res = setFlags(flags & ~CPDFAnnotation.Flags.PDFAnnotationFlagLocked);
        }
        return res;
    }


    /**
     * <p>
     * Get the annotation locked state.
     * </p >
     *
     * @return Whether it is locked.
     */
    public boolean isLocked() {
        return (getFlags() & CPDFAnnotation.Flags.PDFAnnotationFlagLocked) != 0;
    }


    /**
     * <p>
     * Set Annotation readOnly.
     * </p >
     *
     * @param isReadOnly is read only
     * @return whether the setting is successful.
     */
    protected boolean setReadOnly(boolean isReadOnly) {
        int flags = getFlags();
        if (!isValid()) {
            return false;
        }
        // For widgets the call is delegated to CPDFWidget.setReadOnly instead of toggling the
        // ReadOnly annotation flag. A WIDGET-typed object of another class returns false without
        // writing.
        if (type == CPDFAnnotation.Type.WIDGET) {
            if (this instanceof CPDFWidget) {
                CPDFWidget widget = (CPDFWidget) this;
                return widget.setReadOnly(isReadOnly);
            }
            return false;
        }
        boolean res;
        if (isReadOnly) {
            res = setFlags(flags | CPDFAnnotation.Flags.PDFAnnotationFlagReadOnly);
        } else {
            res = setFlags(flags & ~CPDFAnnotation.Flags.PDFAnnotationFlagReadOnly);
        }
        return res;
    }


    /**
     * <p>
     * Is Annotation readOnly.
     * </p >
     *
     * @return is readOnly .
     */
    protected boolean isReadOnly() {
        // Widgets answer through CPDFWidget.isReadOnly. Any other object, including a WIDGET-typed
        // one of another class, reads the ReadOnly bit (64) from the flag word.
        if (type == CPDFAnnotation.Type.WIDGET) {
            if (this instanceof CPDFWidget) {
                CPDFWidget widget = (CPDFWidget) this;
                return widget.isReadOnly();
            }
            return (getFlags() & CPDFAnnotation.Flags.PDFAnnotationFlagReadOnly) != 0;

        } else {
            return (getFlags() & CPDFAnnotation.Flags.PDFAnnotationFlagReadOnly) != 0;
        }
    }


    /**
     * <p>
     * Set the overall thickness of the border of the annotation.
     * </p >
     *
     * @param width thickness
     * @return whether the setting is successful. returns true if successful, returns false
     *         otherwise.
     */
    protected boolean setBorderWidth(float width) {
        if (isValid()) {
            return nativeSetBorderWidth(annotPtr, width);
        }
        return false;
    }


    /**
     * <p>
     * Get the overall thickness of the border of the annotation.
     * </p >
     *
     * @return annotation border thickness
     */
    protected float getBorderWidth() {
        if (isValid()) {
            return nativeGetBorderWidth(annotPtr);
        }
        // Fallback width of 1 when there is no native object.
        return 1;
    }


    /**
     * <p>
     * Set the color of the annotation content components (such as underline, strikethrough, and
     * highlight).
     * </p >
     *
     * @param r red
     * @param g green
     * @param b blue
     * @return whether the setting is successful. returns true if successful, otherwise false.
     */
    protected boolean setRGBColor(float r, float g, float b) {
        if (!isValid()) {
            return false;
        }
        // Components use the 0–1 scale, not 0–255. Any single out-of-range component rejects the
        // whole call and nothing is written.
        if (r < 0 || r > 1) {
            return false;
        }
        if (g < 0 || g > 1) {
            return false;
        }
        if (b < 0 || b > 1) {
            return false;
        }
        return nativeSetRGBColor(annotPtr, r, g, b);
    }


    /**
     * The color of the frame component of the annotation.
     *
     * @return color. Format {r,g,b}.
     */
    protected float[] getRGBColor() {
        if (isValid()) {
            return nativeGetRGBColor(annotPtr);
        }
        return null;
    }


    /**
     * Annotation content.
     *
     * @param content content string
     * @return whether the setting is successful. returns true if successful, otherwise false.
     */
    public boolean setContent(String content) {
        if (!isValid()) {
            return false;
        }
        return nativeSetContent(annotPtr, content);
    }


    /**
     * Annotation content.
     *
     * @return The content string of the annotation.
     */
    public String getContent() {
        // Returns an empty string rather than null when invalid, unlike getTitle and getName.
        if (!isValid()) {
            return "";
        }
        return nativeGetContent(annotPtr);
    }


    /**
     * Annotation creation date.
     *
     * @param date {@link CPDFDate}
     * @return whether the setting is successful. returns true if successful, otherwise false.
     */
    public boolean setCreationDate(CPDFDate date) {
        // A null or invalid date is refused before it is converted to the standard date string.
        if (!isValid() || date == null || !date.isValid()) {
            return false;
        }
        return nativeSetCreationDate(annotPtr, CPDFDate.toStandardDate(date));
    }


    /**
     * <p>
     * Annotation creation date.
     * </p >
     *
     * @return if the annotation does not have an annotation creation time, returns the
     *         modification time.
     *         otherwise, returns creation time.
     * {@link CPDFDate}
     */
    public CPDFDate getCreationDate() {
        if (!isValid()) {
            return null;
        }
        String creationDate = nativeGetCreationDate(annotPtr);
        // A missing or empty creation date falls back to the modification date, so both getters
        // can return the same value.
        if (TextUtils.isEmpty(creationDate)) {
            return getRecentlyModifyDate();
        }
        return CPDFDate.standardDateStr2Date(creationDate);
    }


    /**
     * Annotation last modification time.
     *
     * @param date {@link CPDFDate}
     * @return whether the setting is successful. returns true if successful, otherwise false.
     */
    public boolean setRecentlyModifyDate(CPDFDate date) {
        if (!isValid() || date == null || !date.isValid()) {
            return false;
        }
        return nativeSetRecentlyModifyDate(annotPtr, CPDFDate.toStandardDate(date));

    }


    /**
     * <p>
     * Annotation last modification time.
     * </p >
     *
     * @return Annotation last modification time.
     *         {@link CPDFDate}
     */
    public CPDFDate getRecentlyModifyDate() {
        if (!isValid()) {
            return null;
        }
        String modifyDate = nativeGetRecentlyModifyDate(annotPtr);
        return CPDFDate.standardDateStr2Date(modifyDate);
    }


    /**
     * <p>
     * Set the title of the annotation.
     * </p >
     *
     * @param title is the title that the annotation needs to set.
     * @return whether the setting is successful. returns true if successful, otherwise false.
     */
    public boolean setTitle(String title) {
        // Null or empty titles are refused, so this method cannot clear a title.
        if (!isValid() || TextUtils.isEmpty(title)) {
            return false;
        }
        return nativeSetTitle(annotPtr, title);
    }


    /**
     * <p>
     * Get the title of the annotation.
     * </p >
     *
     * @return annotation title
     */
    public String getTitle() {
        if (!isValid()) {
            return null;
        }
        return nativeGetTitle(annotPtr);
    }


    /**
     * <p>
     * Set the unique identifier of the annotation.
     * </p >
     *
     * @param name is the identifier that the annotation needs to set.
     * @return whether the setting is successful. returns true if successful, otherwise false.
     */
    public boolean setName(String name) {
        if (!isValid() || TextUtils.isEmpty(name)) {
            return false;
        }
        return nativeSetName(annotPtr, name);
    }


    /**
     * <p>
     * Get the unique identifier of the annotation.
     * </p >
     *
     * @return annotation unique identifier
     */
    public String getName() {
        if (!isValid()) {
            return null;
        }
        return nativeGetName(annotPtr);
    }


    /**
     * <p>
     * Set the transparency of the annotation.
     * </p >
     *
     * @param transparency Opacity [0,1]
     * @return whether the setting is successful.
     */
    protected boolean setTransparency(float transparency) {
        if (!isValid()) {
            return false;
        }
        // Values outside [0,1] are refused rather than clamped; for example, 1.2 returns false.
        if (transparency < 0 || transparency > 1) {
            return false;
        }
        return nativeSetTransparency(annotPtr, transparency);
    }


    /**
     * <p>
     * Get the transparency of the annotation.
     * </p >
     *
     * @return transparency
     */
    protected float getTransparency() {
        if (!isValid()) {
            // Fallback opacity when there is no native object.
            return 0.6f;
        }
        float tran = nativeGetTransparency(annotPtr);
        // Native values above 1 are clamped to 1, so callers multiplying by 255 stay within 0–255.
        if (tran > 1) {
            tran = 1;
        }
        return tran;
    }


    /**
     * <p>
     * Set the fill color of the annotation.
     * </p >
     *
     * @param r red
     * @param g green
     * @param b blue
     * @return whether the setting is successful. returns true if successful, returns false
     *         otherwise.
     */
    protected boolean setFilledRGBColor(float r, float g, float b) {
        if (!isValid()) {
            return false;
        }
        if (r < 0 || r > 1) {
            return false;
        }
        if (g < 0 || g > 1) {
            return false;
        }
        if (b < 0 || b > 1) {
            return false;
        }
        return nativeSetFilledRGBColor(annotPtr, r, g, b);
    }


    /**
     * <p>
     * Get the fill color of the annotation.
     * </p >
     *
     * @return color. Format {r,g,b}.
     */
    protected float[] getFilledRGBColor() {
        if (isValid()) {
            return nativeGetFilledRGBColor(annotPtr);
        }
        return null;
    }


    /**
     * <p>
     * Clear the fill color of the annotation.
     * </p >
     *
     * @return whether the fill color was cleared.
     */
    protected boolean clearFilledRGBColor() {
        if (isValid()) {
            return nativeClearFilledRGBColor(annotPtr);
        }
        return false;
    }


    /**
     * <p>
     * Set the fill transparency of the annotation.
     * </p >
     *
     * @param transparency Opacity [0,1]
     * @return whether the setting is successful.
     */
    protected boolean setFilledTransparency(float transparency) {
        if (!isValid()) {
            return false;
        }
        if (transparency < 0 || transparency > 1) {
            return false;
        }
        return nativeSetFilledTransparency(annotPtr, transparency);
    }


    /**
     * <p>
     * Get the fill transparency of the annotation.
     * </p >
     *
     * @return Opacity [0,1]
     */
    protected float getFilledTransparency() {
        if (!isValid()) {
            // Fallback fill opacity of 1 when there is no native object.
            return 1.f;
        }
        float tran = nativeGetFilledTransparency(annotPtr);
        // Same clamp as getTransparency.
        if (tran > 1) {
            tran = 1;
        }
        return tran;
    }


    /**
     * <p>
     * Clear the fill transparency of the annotation.
     * </p >
     *
     * @return whether the fill transparency was cleared.
     */
    protected boolean clearFilledTransparency() {
        if (isValid()) {
            return nativeClearFilledTransparency(annotPtr);
        }
        return false;
    }


    /**
     * <p>
     * Set the text of the annotation overlay.
     * </p >
     *
     * @param overlayText overlay text
     * @return whether the setting is successful.
     */
    protected boolean setOverLayText(String overlayText) {
        // Null or empty overlay text is refused, so the text cannot be cleared here.
        if (!isValid() || TextUtils.isEmpty(overlayText)) {
            return false;
        }
        return nativeSetOverLayText(annotPtr, overlayText);
    }


    /**
     * Get the text of the annotation overlay.
     *
     * @return overlay text
     */
    protected String getOverLayText() {
        if (!isValid()) {
            return null;
        }
        return nativeGetOverLayText(annotPtr);
    }


    /**
     * Set the border color of the annotation.
     *
     * @param r red
     * @param g green
     * @param b blue
     * @return whether the setting is successful.
     */
    protected boolean setBorderRGBColor(float r, float g, float b) {
        if (!isValid()) {
            return false;
        }
        if (r < 0 || r > 1) {
            return false;
        }
        if (g < 0 || g > 1) {
            return false;
        }
        if (b < 0 || b > 1) {
            return false;
        }
        return nativeSetBordorRGBColor(annotPtr, r, g, b);
    }


    /**
     * Get the border color of the annotation.
     *
     * @return color. Format {r,g,b}
     */
    protected float[] getBorderRGBColor() {
        if (isValid()) {
            return nativeGetBordorRGBColor(annotPtr);
        }
        return null;
    }


    /**
     * Set the background color of the annotation.
     *
     * @param r red
     * @param g green
     * @param b blue
     * @return whether the setting is successful.
     */
    protected boolean setBgRGBColor(float r, float g, float b) {
        if (!isValid()) {
            return false;
        }
        if (r < 0 || r > 1) {
            return false;
        }
        if (g < 0 || g > 1) {
            return false;
        }
        if (b < 0 || b > 1) {
            return false;
        }
        return nativeSetBgRGBColor(annotPtr, r, g, b);
    }


    /**
     * Get the background color of the annotation.
     *
     * @return color. Format {r,g,b}
     */
    protected float[] getBgRGBColor() {
        if (isValid()) {
            return nativeGetBgRGBColor(annotPtr);
        }
        return null;
    }


    /**
     * Set the border style of an annotation.
     *
     * @param borderStyle {@link CPDFBorderStyle}
     * @return whether the setting is successful.
     */
    protected boolean setBorderStyle(CPDFBorderStyle borderStyle) {
        if (!isValid()) {
            return false;
        }
        return nativeSetBorderStyle(annotPtr, borderStyle);
    }


    /**
     * Get the border style of the annotation.
     *
     * @return {@link CPDFBorderStyle}
     */
    protected CPDFBorderStyle getBorderStyle() {
        if (!isValid()) {
            return null;
        }
        return nativeGetBorderStyle(annotPtr);
    }


    /**
     * <p>
     * Remove the annotation from the page.
     * </p >
     *
     * @return whether the setting is successful. returns true if successful, otherwise false.
     */
    public boolean removeFromPage() {
        if (!isValid()) {
            return false;
        }
        // CPDFLibrary.checkLicenseErrorCode runs after the native call whatever its result.
        boolean res = nativeRemoveFromPage(annotPtr);
        CPDFLibrary.checkLicenseErrorCode();
        if (res) {
            return true;
        }
        return false;
    }


    /**
     * Add annotations to the page.
     *
     * @return whether the setting is successful. returns true if successful, otherwise false.
     */
    public boolean addToPage() {
        if(!isValid()){
            return false;
        }
        // pdfPage is dereferenced directly, so it must be set before this is called.
        boolean res = nativeAddToPage(annotPtr, pdfPage.getPagePtr());
        CPDFLibrary.checkLicenseErrorCode();
        return res;
    }


    /**
     * <p>
     * Determine if the annotation contains an AP (Appearance Description Dictionary).
     * </p >
     *
     * @return whether there is a AP. returns true if present, otherwise false.
     */
    public boolean hasAp() {
        if (!isValid()) {
            return false;
        }
        // Native appearance queries are serialized on the shared CPDFPage.lockObj.
        synchronized (CPDFPage.lockObj) {
            return nativeHasAp(annotPtr);
        }
    }


    /**
     * <p>
     * Remove AP for annotations.
     * </p >
     *
     * @return whether to delete the AP.
     */
    protected boolean removeAp() {
        if (!isValid()) {
            return false;
        }
        synchronized (CPDFPage.lockObj) {
            return nativeRemoveAp(annotPtr);
        }
    }

    /**
     * <p>
     * Get the rotation of the annotation's appearance in degrees (a multiple of 90).
     * The value is cached after the first query. Returns 0 if the annotation is invalid.
     * </p >
     *
     * @return annotation rotation angle.
     */
    protected int getApRotation() {
        if (!isValid()) {
            return 0;
        }
        synchronized (CPDFPage.lockObj) {
            if (apRotation == null) {
                // The native value is treated as quarter turns: % 4 wraps it and * 90 converts it
                // to degrees, so 5 gives 1 and then 90. The result is computed once and cached.
                apRotation = nativeGetAPRotation(annotPtr) % 4 * 90;
            }
        }
        return apRotation;
    }


    /**
     * <p>
     * After modifying the properties of an annotation, the appearance description information
     * has to be re-generated in the following cases:
     * </p >
     * <ol>
     *     <li>
     *          The original appearance of the modified annotation has insufficient information
     *          to render on other PDF readers, resulting in the annotation not being rendered
     *          properly on other PDF readers.
     *     </li >
     *     <li>
     *          The annotation has no appearance description information.
     *     </li>
     * </ol >
     *
     * @return Is the setting successful?
     */
    protected boolean updateAp() {
        if (!isValid()) {
            return false;
        }
        // Rotation is passed in quarter turns and stays 0 unless correction is allowed. With
        // correction on, an existing AP keeps its own rotation; otherwise the page rotation is
        // used, so a page at 270 degrees gives 3.
        int rotation = 0;
        //if allowCorrectAnnotationAp true, need to correct annotation AP to keep the annotation
        // And the page is rotated in the same position
        if (allowCorrectAnnotationAp) {
            if (nativeHasAp(annotPtr)) {
                rotation = nativeGetAPRotation(annotPtr);
            } else if (this.pdfPage != null && this.pdfPage.isValid()) {
                rotation = this.pdfPage.getRotation() / 90;
            }
        }

        return nativeUpdateAp(annotPtr, rotation);
    }


    /**
     * <p>
     * Update the annotation AP via an image.
     * </p >
     *
     * @param jpegPath Path to the image.
     * @param smaskJpegPath Path to the alpha mask image.
     * @return whether all has been performed successfully.
     */
    protected boolean updateApWithImage(String jpegPath, String smaskJpegPath) {
        // Both the image and its mask are required. Either path being empty or not existing on
        // disk returns false before native code runs.
        if (!isValid() || TextUtils.isEmpty(jpegPath) || TextUtils.isEmpty(smaskJpegPath)) {
            return false;
        }
        //check path is exists
        File jpegFile = new File(jpegPath);
        File smaskJpegFile = new File(smaskJpegPath);
        if (!jpegFile.exists() || !smaskJpegFile.exists()) {
            return false;
        }

        // Same rotation rule as updateAp.
        int rotation = 0;
        //if allowCorrectAnnotationAp true, need to correct annotation AP to keep the annotation
        // And the page is rotated in the same position
        if (allowCorrectAnnotationAp) {
            if (nativeHasAp(annotPtr)) {
                rotation = nativeGetAPRotation(annotPtr);
            } else if (this.pdfPage != null && this.pdfPage.isValid() ) {
                rotation = this.pdfPage.getRotation() / 90;
            }
        }
        return nativeUpdateApWithImage(annotPtr, jpegPath, smaskJpegPath, rotation);
    }


    /**
     * <p>
     * Update annotation AP via the Bitmap object.
     * </p >
     *
     * @param pixels pixel array of the image.
     * @param pixelWidth Image width (in pixels)
     * @param pixelHeight Image height (in pixels)
     * @return whether all has been performed successfully.
     */
    protected boolean updateApWithBitmap(int[] pixels, int pixelWidth, int pixelHeight) {
        if (!isValid()) {
            return false;
        }
        // Zero dimensions, or a null or empty pixel array, return false before native code runs.
        if (0 == pixelWidth || 0 == pixelHeight) {
            return false;
        }

        if (null == pixels || 0 == pixels.length) {
            return false;
        }


        // Same rotation rule as updateAp.
        int rotation = 0;
        //if allowCorrectAnnotationAp true, need to correct annotation AP to keep the annotation
        // And the page is rotated in the same position
        if (allowCorrectAnnotationAp) {
            if (nativeHasAp(annotPtr)) {
                rotation = nativeGetAPRotation(annotPtr);
            } else if (this.pdfPage != null && this.pdfPage.isValid() ) {
                rotation = this.pdfPage.getRotation() / 90;
            }
        }
        return nativeUpdateApWithBitmapPixel(annotPtr, pixels, pixelWidth, pixelHeight, rotation);
    }


    /**
     * Render the annotation appearance of the given type into a pixel array.
     *
     * @param pixelWidth width in pixels
     * @param pixelHeight height in pixels
     * @param type appearance type
     * @return pixel array, or null if the annotation is invalid or a size is 0
     */
    protected int[] getAppearanceByPixel(int pixelWidth, int pixelHeight,
                                          AppearanceType type) {
        // The validity and size checks run inside the lock, together with the native render.
        synchronized (CPDFPage.lockObj) {
            if(!isValid()){
                return null;
            }
            if (0 == pixelWidth || 0 == pixelHeight) {
                return null;
            }
            // Normal maps to 0, Rollover to 1 and Down to 2. A null type also maps to 0.
            int ap_type = 0;
            if (type == AppearanceType.Rollover) {
                ap_type = 1;
            } else if (type == AppearanceType.Down) {
                ap_type = 2;
            }
            return nativeGetAppearancePixel(annotPtr, pixelWidth, pixelHeight, ap_type);
        }

    }

    /**
     * whether annotation ap correction is allowed.
     *
     * @return true if annotation ap correction is allowed.
     */
    public boolean isAllowCorrectAnnotationAp() {
        return allowCorrectAnnotationAp;
    }
    /**
     * set whether annotation ap correction is allowed.
     */
    public void setAllowCorrectAnnotationAp(boolean allowCorrectAnnotationAp) {
        this.allowCorrectAnnotationAp = allowCorrectAnnotationAp;
    }

    /**
     * The pointer is zeroed only when the native close succeeds, so after a failed close the
     * object stays valid. A second call after success does nothing native.
     */
    public void close() {
        if (annotPtr != 0){
            if(nativeClose(annotPtr)){
                annotPtr = 0L;
            }
        }
        // Reset whatever the outcome of the native close, so the next getApRotation reads it again.
        apRotation = null;
    }

    /**
     * Each constant is a single bit in the flag word: Hidden is 2, ReadOnly is 64 and Locked is
     * 128. The setters OR them in and AND-NOT them out, so each must stay a single bit.
     */
    public interface Flags{

        /**
         * If set, do not display the annotation if it does not belong to one of the standard
         * annotation types and no annotation handler is available.
         */
        int PDFAnnotationFlagInvisible = 1;
        /**
         * If set, do not display the annotation or allow it to be acted upon(interactive).
         */
        int PDFAnnotationFlagHidden = 1 << 1;
        /**
         * If set, print the annotation when the page is printed.
         */
        int PDFAnnotationFlagPrint = 1 << 2;
        /**
         * If set, do not scale the annotation's appearance to match the magnification of the page.
         */
        int PDFAnnotationFlagNoZoom = 1 << 3;
        /**
         * If set, do not rotate the annotation's appearance to match the rotation of the page.
         */
        int PDFAnnotationFlagNoRotate = 1 << 4;
        /**
         * If set, do not display the annotation on the screen or allow it to be acted upon
         * interactively.
         */
        int PDFAnnotationFlagNoView = 1 << 5;
        /**
         * If set, do not allow the annotation to be deleted or its properties (including position
         * and size) to be modified by the user.
         */
        int PDFAnnotationFlagReadOnly = 1 << 6;
        /**
         * lock the annotation
         */
        int PDFAnnotationFlagLocked = 1 << 7;
        /**
         * toggle NoView
         */
        int PDFAnnotationFlagToggleNoView = 1 << 8;
        /**
         * If set, do not allow the contents of the annotation to be modified by the user.
         */
        int PDFAnnotationFlagLockedContents = 1 << 9;
    }

}
