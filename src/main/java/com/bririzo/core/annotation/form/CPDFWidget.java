package com.bririzo.core.annotation.form;

import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.android.text.TextUtils;
import com.bririzo.core.annotation.CPDFAnnotation;
import com.bririzo.core.utils.ColorUtils;

/**
 * Base class for interactive form field widget annotations.
 * 
 * <p>Each widget represents one visible/interactive form field on a page (e.g.,
 * a checkbox or text field).
 * 
 * <p>This class provides common properties shared across all form field types
 * such as name, type, flags, appearance styles, and readonly status.
 * 
 * <p>Subclasses may override {@link #resetForm()} to reset the field to its
 * default value.
 * 
 */
public abstract class CPDFWidget extends CPDFAnnotation {
    protected CPDFWidget(long annotPtr, WidgetType widgetType) {
        super(annotPtr, Type.WIDGET);
        this.widgetType = widgetType;
        // Border width and rectangle are read from the native annotation once, here, and cached.
        // getBorderWidth and getRect serve these caches from then on, so they track only changes
        // made through this class's setters.
        this.borderWidth = super.getBorderWidth();
        this.area = super.getRect();
    }

    /**
     * Widget type.
     */
    public enum WidgetType {
        /**
         * Push Button type
         */
        Widget_PushButton(0),

        /**
         * CheckBox type
         */
        Widget_CheckBox(1),

        /**
         * Radio Button Type
         */
        Widget_RadioButton(2),

        /**
         * Text Field Type
         */
        Widget_TextField(3),

        /**
         * Combo Box Type
         */
        Widget_ComboBox(4),

        /**
         * List Box Type
         */
        Widget_ListBox(5),

        /**
         * Signature Field Type
         */
        Widget_SignatureFields(6),

        /**
         * Unknown
         */
        Widget_Unknown(255);

        public final int id;

        WidgetType(int id) {
            this.id = id;
        }

        /**
         * Unlisted ids map to Widget_Unknown instead of throwing. This int overload sits beside
         * the enum's built-in valueOf(String).
         */
        static WidgetType valueOf(int id) {
            for (WidgetType item : WidgetType.values()) {
                if (item.id == id) {
                    return item;
                }
            }
            return Widget_Unknown;
        }
    }

    /**
     * Widget annotation border line style
     */
    public enum BorderStyle {
        /**
         * Solid line
         */
        BS_Solid(0),
        /**
         * Dashed line
         */
        BS_Dashded(1),
        /**
         * Beveled edge
         */
        BS_Beveled(2),
        /**
         * Inset edge
         */
        BS_Inset(3),
        /**
         * Underlined
         */
        BS_Underline(4);

        public final int id;

        BorderStyle(int id) {
            this.id = id;
        }

        public static BorderStyle valueOf(int id) {
            for (BorderStyle item : BorderStyle.values()) {
                if (item.id == id) {
                    return item;
                }
            }
            // Unknown ids fall back to BS_Solid, so a BS_Solid result does not prove the stored
            // style is solid.
            return BS_Solid;
        }
    }

    /**
     * Check mark style (check box, radio button check mark style)
     */
    public enum CheckStyle {
        /**
         * check sign
         */
        CK_Check(0),
        /**
         * circle
         */
        CK_Circle(1),
        /**
         * X sign
         */
        CK_Cross(2),
        /**
         * diamond
         */
        CK_Diamond(3),
        /**
         * square
         */
        CK_Square(4),
        /**
         * star
         */
        CK_Star(5);

        public final int id;

        CheckStyle(int id) {
            this.id = id;
        }

        public static CheckStyle valueOf(int id) {
            for (CheckStyle item : CheckStyle.values()) {
                if (item.id == id) {
                    return item;
                }
            }
            // Unknown ids fall back to CK_Check, the same value getCheckStyle returns for an
            // invalid annotation.
            return CK_Check;
        }
    }

    /**
     * Widget annotation type
     */
    private WidgetType widgetType = WidgetType.Widget_Unknown;

    public WidgetType getWidgetType() {
        return widgetType;
    }

    /**
     * Set the name of the current annotation control
     */
    public boolean setFieldName(String fieldName) {
        if (!isValid() || TextUtils.isEmpty(fieldName)) {
            return false;
        }
        return nativeSetFieldName(annotPtr, fieldName);
    }

    /**
     * Get the name of the current annotation control
     */
    public String getFieldName() {
        if (!isValid()) {
            return null;
        }
        return nativeGetFieldName(annotPtr);
    }

    /**
     * Set the field property identifier of the current annotation control. The value of flags can be multiple values or'ed
     */
    public boolean setFieldFlag(int flag) {
        if (!isValid()) {
            return false;
        }
        return nativeSetFieldFlag(annotPtr, flag);
    }

    /**
     * Get the field attribute identifier of the current annotation control
     */
    public int getFieldFlag() {
        if (!isValid()) {
            return 0;
        }
        return nativeGetFieldFlag(annotPtr);
    }

    @Override
    public boolean isReadOnly() {
        // On an invalid annotation getFieldFlag returns 0, so this reports false rather than
        // failing.
        return (getFieldFlag() & Flags.ReadOnly) != 0;
    }

    @Override
    public boolean setReadOnly(boolean isReadOnly) {
        if (!isValid()) {
            return false;
        }
        // Read-modify-write keeps every other field flag bit intact. With flags 0b110, setting
        // gives 0b111 and clearing gives back 0b110.
        int flags = getFieldFlag();
        boolean res;
        if (isReadOnly) {
            res = setFieldFlag(flags | Flags.ReadOnly);
        } else {
            res = setFieldFlag(flags & ~Flags.ReadOnly);
        }

        return res;
    }

    /**
     * Set interactive form field type
     */
    public boolean setFieldType(String fieldType) {
        if (!isValid() || TextUtils.isEmpty(fieldType)) {
            return false;
        }
        return nativeSetFieldType(annotPtr, fieldType);
    }

    /**
     * Get interactive form field type
     */
    public String getFieldType() {
        if (!isValid()) {
            return null;
        }
        return nativeGetFieldType(annotPtr);
    }

    /**
     * Set the background (filling) color
     *
     * @param color background color,if color is 0 to remove background color
     * @return
     */
    public boolean setFillColor(int color) {
        if (!isValid()) {
            return false;
        }
        boolean res;
        // A color of 0 means no fill and clears the entry instead of setting black, so a fully
        // transparent black can never be stored through this setter.
        if (color == 0) {
            res = clearFillColor();
        } else {
            float[] colors = ColorUtils.toFloatArray(color);
            // Only the first three converted components reach native code, so any alpha in color
            // is dropped here. Fill opacity is set separately through setFillAlpha.
            res = nativeSetWidgetBgRGBColor(annotPtr, colors[0], colors[1], colors[2]);
        }
        return res;
    }

    /**
     * Get the background (filling) color
     *
     * @return background color
     */
    public int getFillColor() {
        float[] color = nativeGetWidgetBgRGBColor(annotPtr);
        if (color == null) {
            // A missing native color gives this fixed fallback, not 0. Unlike getBorderColor, a 0
            // result is not how this getter reports an absent fill.
            return 0x0A000000;
        }
        return ColorUtils.parseColor(color);
    }

    /**
     * Remove background (fill) color
     *
     * @return
     */
    public boolean clearFillColor() {
        if (!isValid()) {
            return false;
        }
        return nativeClearWidgetBgRGBColor(annotPtr);
    }

    /**
     * Set the border color
     *
     * @param color border color,if color is 0 to remove border color
     * @return
     */
    public boolean setBorderColor(int color) {
        if (!isValid()) {
            return false;
        }
        boolean res;
        if (color == 0) {
            res = clearBorderColor();
        } else {
            float[] colors = ColorUtils.toFloatArray(color);
            res = nativeSetWidgetBorderRGBColor(annotPtr, colors[0], colors[1], colors[2]);
        }
        return res;
    }

    /**
     * Get the border color
     *
     * @return Border Color
     */
    public int getBorderColor() {
        float[] color = nativeGetWidgetBorderRGBColor(annotPtr);
        if (color == null) {
            return 0;
        }
        return ColorUtils.parseColor(color);
    }

    /**
     * Remove border color
     *
     * @return
     */
    public boolean clearBorderColor() {
        if (!isValid()) {
            return false;
        }
        return nativeClearWidgetBorderRGBColor(annotPtr);
    }

    /**
     * Set the border line style of the annotation control
     *
     * @param borderStyle border line style
     * @return
     */
    public boolean setBorderStyles(BorderStyle borderStyle) {
        if (!isValid()) {
            return false;
        }
        // borderStyle must be non-null, because its id is read directly.
        return nativeSetWidgetBorderStyle(annotPtr, borderStyle.id);

    }

    /**
     * Get the border line style of the annotation control
     *
     * @return Border line style
     */
    public BorderStyle getBorderStyles() {
        if (!isValid()) {
            return BorderStyle.BS_Solid;
        }
        return BorderStyle.valueOf(nativeGetWidgetBorderStyle(annotPtr));
    }

    /**
     * 设置注释控件构造检查标记样式
     * Set Check Style Of the CPDF Annotation.
     *
     * @param checkStyle The CheckStyle
     * @return
     */
    public boolean setCheckStyle(CheckStyle checkStyle) {
        if (!isValid()) {
            return false;
        }
        return nativeSetWidgetCheckStyle(annotPtr, checkStyle.id);
    }

    /**
     * 获取注释控件构造检查标记样式
     * Get Check Style Of the CPDF Annotation.
     *
     * @return CheckStyle
     */
    public CheckStyle getCheckStyle() {
        if (!isValid()) {
            return CheckStyle.CK_Check;
        }
        return CheckStyle.valueOf(nativeGetWidgetCheckStyle(annotPtr));
    }

    /**
     * 设置注释控件构造检查标记颜色
     * Set CHeck Color Of the CPDF Annotation
     *
     * @param color The Check Color
     * @return
     */
    protected boolean setCheckColor(int color) {
        if (!isValid()) {
            return false;
        }
        float[] colors = ColorUtils.toFloatArray(color);
        return nativeSetWidgetCheckColor(annotPtr, colors[0], colors[1], colors[2]);
    }

    /**
     * 获取注释控件构造检查标记颜色
     * Get CHeck Color Of the CPDF Annotation
     *
     * @return Check Color
     */
    protected int getCheckColor() {
        if (!isValid()) {
            return 0;
        }
        return ColorUtils.parseColor(nativeGetWidgetCheckColor(annotPtr));
    }

    private RectF area;
    private float borderWidth;
    @Override
    public float getBorderWidth() {
        return borderWidth;
    }

    @Override
    public boolean setBorderWidth(float width) {
        boolean res;
        // The cached width changes only after the native set succeeds, so a failed call leaves
        // getBorderWidth unchanged.
        if (res = super.setBorderWidth(width)) {
            borderWidth = width;
        }
        return res;
    }

    /**
     * 设置注释填充不透明度
     * Set the fill opacity for the annotation.
     *
     * @param filledTransparency Fill opacity
     * @return
     */
    public boolean setFillAlpha(float filledTransparency) {
        return super.setFilledTransparency(filledTransparency);
    }

    /**
     * 获取注释填充不透明度
     * Get the fill opacity for the annotation.
     *
     * @return Fill opacity
     */
    public float getFillAlpha() {
        return super.getFilledTransparency();
    }


    @Override
    public boolean updateAp() {
        return updateAp(false);
    }

    public boolean updateAp(boolean supportTransparency) {
        if (!isValid()) {
            return false;
        }
        int rotation = 0;
        if (isAllowCorrectAnnotationAp()) {
            if (hasAp()) {
                // Rotation is passed in quarter turns, so an AP rotation of 270 becomes 3. Integer
                // division drops any remainder, so 45 becomes 0. When correction is not allowed
                // the value stays 0.
                rotation = getApRotation() / 90;
            } else {
                // 如果是新建的注释，则不存在AP，使用页面的旋转角度
                if (pdfPage != null && pdfPage.isValid()) {
                    rotation = pdfPage.getRotation() / 90;
                }
            }
        }
        return nativeUpdateFormCustomAp(annotPtr, supportTransparency, rotation, null, null);
    }

    /**
     * 每个表单类型各自实现。用来重置表单默认值。
     * Each form type implements it by itself. is used to reset the form default value.
     *
     * @return true: success
     */
    public boolean resetForm() {
        // The base version changes nothing and reports success. Field types that hold a value
        // override it.
        return true;
    }

    /**
     * 设置注释的位置
     * Set the location of an annotation on the PDF page.
     *
     * @param rect rect
     * @return
     */
    @Override
    public boolean setRect(RectF rect) {
        if (rect == null) {
            return false;
        }
        boolean res = super.setRect(rect);
        if (res) {
            // The cached object is overwritten in place, so a RectF returned earlier by getRect
            // shows the new bounds.
            this.area.set(rect);
        }
        return res;
    }

    @Override
    public RectF getRect() {
        // This returns the cached instance itself. Changing it alters what later getRect calls
        // return without touching the native rectangle.
        return this.area;
    }

    private native boolean nativeSetFieldName(long annotPtr, String fieldName);

    private native String nativeGetFieldName(long annotPtr);

    private native boolean nativeSetFieldFlag(long annotPtr, int flag);

    private native int nativeGetFieldFlag(long annotPtr);

    private native boolean nativeSetFieldType(long annotPtr, String fieldType);

    private native String nativeGetFieldType(long annotPtr);

    private native boolean nativeSetWidgetBgRGBColor(long annotPtr, float r, float g, float b);

    private native float[] nativeGetWidgetBgRGBColor(long annotPtr);

    private native boolean nativeClearWidgetBgRGBColor(long annotPtr);

    private native boolean nativeSetWidgetBorderRGBColor(long annotPtr, float r, float g, float b);

    private native float[] nativeGetWidgetBorderRGBColor(long annotPtr);

    private native boolean nativeClearWidgetBorderRGBColor(long annotPtr);

    private native boolean nativeSetWidgetBorderStyle(long annotPtr, int borderStyle);

    private native int nativeGetWidgetBorderStyle(long annotPtr);

    private native boolean nativeSetWidgetCheckStyle(long annotPtr, int checkStyle);

    private native int nativeGetWidgetCheckStyle(long annotPtr);

    private native boolean nativeSetWidgetCheckColor(long annotPtr, float r, float g, float b);

    private native float[] nativeGetWidgetCheckColor(long annotPtr);

    private native boolean nativeUpdateFormAp(long annotPtr, int rotation, String normalText, String type);
    private native boolean nativeUpdateFormCustomAp(long annotPtr, boolean supportTransparency, int rotation, String normalText, String type);

    /**
     * Field flag bits use 1-based numbering, so "bit N" is 1 << (N - 1); bit 13 Multiline is 1 <<
     * 12 = 4096. RichText and RadioInUnison share 1 << 25, so a bit's meaning depends on the field
     * type.
     */
    private interface Flags {
        /**
         *  bit 1  ReadOnly
         */
        int ReadOnly = 1;

        /**
         * bit 2  Required
         */
        int Required = 1 << 1;

        /**
         * bit 3  NoExport
         */
        int NoExport = 1 << 2;

        /**
         * bit 13  Multiline
         */
        int Multiline = 1 << 12;

        /**
         * bit 14  Password
         */
        int Password = 1 << 13;

        /**
         * text box, bit 21  FileSelect
         */
        int FileSelect = 1 << 20;

        /**
         * text box,bit 23  DoNotSpellCheck
         */
        int DoNotSpellCheck = 1 << 22;

        /**
         * text box,bit 24  DoNotScroll
         */
        int DoNotScroll = 1 << 23;

        /**
         * text box, bit 25 Comb
         */
        int Comb = 1 << 24;

        /**
         * text box, bit 26  RichText
         */
        int RichText = 1 << 25;

        /**
         * Selection box, radio button, bit 15  NoToggleToOff
         */
        int NoToggleToOff = 1 << 14;

        /**
         * Radio button, bit 16  Radio
         */
        int Radio = 1 << 15;

        /**
         * Buttons, bit 17  PushButton
         */
        int Pushbutton = 1 << 16;

        /**
         * Radio button, bit 26  RadioInUnison
         */
        int RadioInUnison = 1 << 25;

        /**
         * Combo/list box, bit 18  Combo
         */
        int Combo = 1 << 17;

        /**
         * Combo box, bit 19  Edit
         */
        int Edit = 1 << 18;

        /**
         * Combo/list box, bit 20  Sort
         */
        int Sort = 1 << 19;

        /**
         * List box, bit 22  MultiSelect
         */
        int MultiSelect = 1 << 21;

        /**
         * Combo/list box, bit 27  CommitOnSelChange
         */
        int CommitOnSelCHange = 1 << 26;
    }
}
