/*
 * Stand-in for the native PDF engine: the natives of the form widget classes, through PDFBox.
 * A widget's values and styles live in its form field (/V, /Ff, /DA, /Q, /Opt) and in the widget
 * (/AS, /MK, /BS). After each change of a value or a style the widget's appearance is built
 * again, and the form's /NeedAppearances is set to false, so that a reader shows it as it is.
 */
package com.bririzo.engine;

import com.bririzo.core.android.graphics.PointF;
import com.bririzo.core.annotation.CPDFTextAttribute;
import com.bririzo.core.annotation.form.CPDFCheckboxWidget;
import com.bririzo.core.annotation.form.CPDFComboboxWidget;
import com.bririzo.core.annotation.form.CPDFPushbuttonWidget;
import com.bririzo.core.annotation.form.CPDFRadiobuttonWidget;
import com.bririzo.core.annotation.form.CPDFSignatureWidget;
import com.bririzo.core.annotation.form.CPDFTextWidget;
import com.bririzo.core.annotation.form.CPDFWidget;
import com.bririzo.core.annotation.form.CPDFWidgetItem;
import com.bririzo.core.annotation.form.CPDFWidgetItems;
import com.bririzo.core.utils.ColorUtils;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDListBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDPushButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.pdmodel.interactive.form.PDVariableText;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;

final class FormNatives {
    /**
     * The /MK /CA characters (ZapfDingbats) of the check styles, by CPDFWidget.CheckStyle id:
     * check, circle, cross, diamond, square, star.
     */
    private static final String CHECK_MARKS = "4l8unH";
    private static final int FLAG_MULTILINE = 1 << 12;
    private static final String DATE_FORMAT = "AFDate_FormatEx(\"mm/dd/yyyy\");";
    private static final String DATE_KEYSTROKE = "AFDate_KeystrokeEx(\"mm/dd/yyyy\");";
    private static final COSName ZADB = COSName.getPDFName("ZaDb");
    private static final COSName FONT = COSName.getPDFName("F0");
    private static final COSName IMAGE = COSName.getPDFName("Im0");

    private FormNatives() {
    }

    // CPDFWidget

    static boolean nativeSetFieldName(CPDFWidget self, long annotPtr, String fieldName) {
        Widget w = Widget.of(annotPtr);
        if (w == null || fieldName == null || fieldName.contains(".")) {
            return false;
        }
        w.f.setPartialName(fieldName);
        return w.changed();
    }

    /**
     * The fully qualified name of the widget's field (the partial names of its ancestors and its
     * own, joined by periods).
     */
    static String nativeGetFieldName(CPDFWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w == null ? null : w.f.getFullyQualifiedName();
    }

    static boolean nativeSetFieldFlag(CPDFWidget self, long annotPtr, int flag) {
        Widget w = Widget.of(annotPtr);
        if (w == null) {
            return false;
        }
        w.f.setFieldFlags(flag);
        return w.rebuild();
    }

    static int nativeGetFieldFlag(CPDFWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w == null ? 0 : w.f.getFieldFlags();
    }

    /**
     * Sets the field's /FT: Btn, Tx, Ch or Sig.
     */
    static boolean nativeSetFieldType(CPDFWidget self, long annotPtr, String fieldType) {
        Widget w = Widget.of(annotPtr);
        if (w == null || !List.of("Btn", "Tx", "Ch", "Sig").contains(fieldType)) {
            return false;
        }
        w.f.getCOSObject().setName(COSName.FT, fieldType);
        return w.changed();
    }

    static String nativeGetFieldType(CPDFWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w == null ? null : w.f.getFieldType();
    }

    static boolean nativeSetWidgetBgRGBColor(CPDFWidget self, long annotPtr, float r, float g, float b) {
        return setMkColor(annotPtr, COSName.BG, new float[]{r, g, b});
    }

    static float[] nativeGetWidgetBgRGBColor(CPDFWidget self, long annotPtr) {
        return mkColor(annotPtr, COSName.BG);
    }

    static boolean nativeClearWidgetBgRGBColor(CPDFWidget self, long annotPtr) {
        return setMkColor(annotPtr, COSName.BG, null);
    }

    static boolean nativeSetWidgetBorderRGBColor(CPDFWidget self, long annotPtr, float r, float g, float b) {
        return setMkColor(annotPtr, COSName.BC, new float[]{r, g, b});
    }

    static float[] nativeGetWidgetBorderRGBColor(CPDFWidget self, long annotPtr) {
        return mkColor(annotPtr, COSName.BC);
    }

    static boolean nativeClearWidgetBorderRGBColor(CPDFWidget self, long annotPtr) {
        return setMkColor(annotPtr, COSName.BC, null);
    }

    static boolean nativeSetWidgetBorderStyle(CPDFWidget self, long annotPtr, int borderStyle) {
        Widget w = Widget.of(annotPtr);
        if (w == null || borderStyle < 0 || borderStyle >= AnnotationNatives.BORDER_STYLES.size()) {
            return false;
        }
        subDictionary(w.dict, COSName.BS).setName(COSName.S, AnnotationNatives.BORDER_STYLES.get(borderStyle));
        return w.rebuild();
    }

    static int nativeGetWidgetBorderStyle(CPDFWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        COSDictionary bs = w == null ? null : w.dict.getCOSDictionary(COSName.BS);
        return bs == null ? 0
                : Math.max(0, AnnotationNatives.BORDER_STYLES.indexOf(bs.getNameAsString(COSName.S, "S")));
    }

    /**
     * Sets the check mark of a check box or radio button (/MK /CA).
     */
    static boolean nativeSetWidgetCheckStyle(CPDFWidget self, long annotPtr, int checkStyle) {
        return setCheckMark(Widget.of(annotPtr), checkStyle, CHECK_MARKS);
    }

    static int nativeGetWidgetCheckStyle(CPDFWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w == null ? 0 : CHECK_MARKS.indexOf(checkMark(w.dict, w.f));
    }

    /**
     * Sets the colour of the check mark, the colour of the widget's /DA.
     */
    static boolean nativeSetWidgetCheckColor(CPDFWidget self, long annotPtr, float r, float g, float b) {
        Widget w = Widget.of(annotPtr);
        if (!isCheck(w)) {
            return false;
        }
        Da da = Da.parse(w.dict.getString(COSName.DA, "/ZaDb 0 Tf 0 g"));
        da.rgb = new float[]{r, g, b};
        w.dict.setString(COSName.DA, da.toString());
        return w.rebuild();
    }

    static float[] nativeGetWidgetCheckColor(CPDFWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w == null ? null : Da.parse(w.dict.getString(COSName.DA, "")).rgb;
    }

    /**
     * Builds the widget's appearance again, turned by the rotation (quarter turns, kept in
     * /MK /R). With supportTransparency the widget's opacities (/CA, /ca) go into the appearance.
     */
    static boolean nativeUpdateFormCustomAp(CPDFWidget self, long annotPtr, boolean supportTransparency, int rotation,
                                            String normalText, String type) {
        Widget w = Widget.of(annotPtr);
        if (w == null) {
            return false;
        }
        subDictionary(w.dict, COSName.MK).setInt(COSName.R, Math.floorMod(rotation, 4) * 90);
        if (w.f instanceof PDVariableText) {
            w.dict.removeItem(COSName.AP);
        }
        if (!w.rebuild()) {
            return false;
        }
        return !supportTransparency || opacity(w);
    }

    // CPDFTextWidget

    static boolean nativeSetText(CPDFTextWidget self, long annotPtr, String text) {
        Widget w = Widget.of(annotPtr);
        if (w == null || !(w.f instanceof PDTextField field) || text == null) {
            return false;
        }
        return setText(w, field, text);
    }

    private static boolean setText(Widget w, PDTextField field, String text) {
        try {
            w.prepare();
            field.setValue(text);
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
        return w.changed();
    }

    static String nativeGetText(CPDFTextWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w != null && w.f instanceof PDTextField field ? field.getValue() : null;
    }

    static boolean nativeIsMultiLine(CPDFTextWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w != null && w.f instanceof PDTextField field && field.isMultiline();
    }

    static boolean nativeSetMultiLine(CPDFTextWidget self, long annotPtr, boolean isMultiLine) {
        Widget w = Widget.of(annotPtr);
        if (w == null || !(w.f instanceof PDTextField)) {
            return false;
        }
        int flags = w.f.getFieldFlags();
        w.f.setFieldFlags(isMultiLine ? flags | FLAG_MULTILINE : flags & ~FLAG_MULTILINE);
        return w.rebuild();
    }

    static boolean nativeIsPassword(CPDFTextWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w != null && w.f instanceof PDTextField field && field.isPassword();
    }

    static boolean nativeSetFontName(CPDFTextWidget self, long annotPtr, String fontName) {
        return setFont(Widget.of(annotPtr), fontName, Float.NaN, null);
    }

    static String nativeGetFontName(CPDFTextWidget self, long annotPtr) {
        return fontName(Widget.of(annotPtr));
    }

    static boolean nativeSetFontSize(CPDFTextWidget self, long annotPtr, float fontSize) {
        return setFont(Widget.of(annotPtr), null, fontSize, null);
    }

    static float nativeGetFontSize(CPDFTextWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w == null ? 0 : w.da().size;
    }

    static boolean nativeSetFontRGBColor(CPDFTextWidget self, long annotPtr, float red, float green, float blue) {
        return setFont(Widget.of(annotPtr), null, Float.NaN, new float[]{red, green, blue});
    }

    static float[] nativeGetFontRGBColor(CPDFTextWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w == null ? null : w.da().rgb;
    }

    /**
     * Sets the field's /Q: 0 left, 1 centre, 2 right, the ids of CPDFTextAlignment.
     */
    static boolean nativeSetJustification(CPDFTextWidget self, long annotPtr, int alignment) {
        Widget w = Widget.of(annotPtr);
        if (w == null || !(w.f instanceof PDTextField field) || alignment < 0 || alignment > 2) {
            return false;
        }
        field.setQ(alignment);
        return w.rebuild();
    }

    static int nativeGetJustification(CPDFTextWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w != null && w.f instanceof PDTextField field ? field.getQ() : -1;
    }

    /**
     * Marks the field as a date field, as readers do: the format and keystroke actions of its
     * /AA call AFDate_FormatEx and AFDate_KeystrokeEx; false takes them away.
     */
    static boolean nativeSetTextFieldSpecial(CPDFTextWidget self, long annotPtr, boolean isDateSpecial) {
        Widget w = Widget.of(annotPtr);
        if (w == null || !(w.f instanceof PDTextField)) {
            return false;
        }
        COSDictionary aa = subDictionary(w.f.getCOSObject(), COSName.AA);
        if (isDateSpecial) {
            aa.setItem(COSName.F, new PDActionJavaScript(DATE_FORMAT));
            aa.setItem(COSName.K, new PDActionJavaScript(DATE_KEYSTROKE));
        } else {
            aa.removeItem(COSName.F);
            aa.removeItem(COSName.K);
        }
        return w.changed();
    }

    /**
     * @return 1 for a date field, else 0
     */
    static int nativeGetTextFieldSpecail(CPDFTextWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        COSDictionary aa = w == null ? null : w.f.getCOSObject().getCOSDictionary(COSName.AA);
        COSDictionary format = aa == null ? null : aa.getCOSDictionary(COSName.F);
        String js = format == null ? null : new PDActionJavaScript(format).getAction();
        return js != null && js.contains("AFDate_Format") ? 1 : 0;
    }

    /**
     * Gives the field its default value (/DV), or empties it.
     */
    static boolean nativeResetForm(CPDFTextWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        if (w == null || !(w.f instanceof PDTextField field)) {
            return false;
        }
        String value = field.getDefaultValue();
        return setText(w, field, value == null ? "" : value);
    }

    // CPDFCheckboxWidget and CPDFRadiobuttonWidget

    static boolean nativeSetChecked(CPDFCheckboxWidget self, long annotHandle, boolean isChecked) {
        return setChecked(Widget.of(annotHandle), isChecked);
    }

    static boolean nativeIsChecked(CPDFCheckboxWidget self, long annotPtr) {
        return isOn(Widget.of(annotPtr));
    }

    /**
     * Sets the check mark: 0 a tick, 1 a circle (the ids of CheckboxStyle).
     */
    static boolean nativeSetCheckBoxStyle(CPDFCheckboxWidget self, long annotPtr, int checkboxStyleId) {
        return setCheckMark(Widget.of(annotPtr), checkboxStyleId, "4l");
    }

    static int nativeGetCheckBoxStyle(CPDFCheckboxWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w != null && "l".equals(checkMark(w.dict, w.f)) ? 1 : 0;
    }

    static boolean nativeResetForm(CPDFCheckboxWidget self, long annotPtr) {
        return resetButton(Widget.of(annotPtr));
    }

    static boolean nativeSetChecked(CPDFRadiobuttonWidget self, long annotPtr, boolean isChecked) {
        return setChecked(Widget.of(annotPtr), isChecked);
    }

    static boolean nativeIsChecked(CPDFRadiobuttonWidget self, long annotPtr) {
        return isOn(Widget.of(annotPtr));
    }

    static boolean nativeResetForm(CPDFRadiobuttonWidget self, long annotPtr) {
        return resetButton(Widget.of(annotPtr));
    }

    // CPDFPushbuttonWidget (its action natives are ActionNatives')

    /**
     * Sets the button's caption (/MK /CA).
     */
    static boolean nativeSetButtonTitle(CPDFPushbuttonWidget self, long annotPtr, String title) {
        Widget w = Widget.of(annotPtr);
        if (w == null || !(w.f instanceof PDPushButton) || title == null) {
            return false;
        }
        subDictionary(w.dict, COSName.MK).setString(COSName.CA, title);
        return w.rebuild();
    }

    static String nativeGetButtonTitle(CPDFPushbuttonWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        COSDictionary mk = w == null ? null : w.dict.getCOSDictionary(COSName.MK);
        return mk == null ? null : mk.getString(COSName.CA);
    }

    static boolean nativeSetFontName(CPDFPushbuttonWidget self, long annotPtr, String fontName) {
        return setFont(Widget.of(annotPtr), fontName, Float.NaN, null);
    }

    static String nativeGetFontName(CPDFPushbuttonWidget self, long annotPtr) {
        return fontName(Widget.of(annotPtr));
    }

    static boolean nativeSetFontSize(CPDFPushbuttonWidget self, long annotPtr, float fontSize) {
        return setFont(Widget.of(annotPtr), null, fontSize, null);
    }

    static float nativeGetFontSize(CPDFPushbuttonWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w == null ? 0 : w.da().size;
    }

    static boolean nativeSetFontRGBColor(CPDFPushbuttonWidget self, long annotPtr, float red, float green, float blue) {
        return setFont(Widget.of(annotPtr), null, Float.NaN, new float[]{red, green, blue});
    }

    static float[] nativeGetFontRGBColor(CPDFPushbuttonWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w == null ? null : w.da().rgb;
    }

    /**
     * A push button holds no value: its appearance is built again.
     */
    static boolean nativeResetForm(CPDFPushbuttonWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w != null && w.f instanceof PDPushButton && w.rebuild();
    }

    // CPDFWidgetItems and CPDFComboboxWidget

    static CPDFWidgetItem[] nativeLoadWidgetItems(CPDFWidgetItems self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        if (w == null || !(w.f instanceof PDChoice choice)) {
            return null;
        }
        List<String> shown = choice.getOptionsDisplayValues();
        List<String> values = choice.getOptionsExportValues();
        CPDFWidgetItem[] items = new CPDFWidgetItem[shown.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new CPDFWidgetItem(shown.get(i), values.get(i));
        }
        return items;
    }

    /**
     * The option whose export value is the field's value; for a value that is no option (an
     * edited combo box), an item of that text. Null when nothing is selected.
     */
    static CPDFWidgetItem nativeGetSelectedItem(CPDFWidgetItems self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        if (w == null || !(w.f instanceof PDChoice choice) || choice.getValue().isEmpty()) {
            return null;
        }
        String value = choice.getValue().get(0);
        int index = choice.getOptionsExportValues().indexOf(value);
        return index < 0 ? new CPDFWidgetItem(value, value) : nativeGetItemByIndex(self, annotPtr, index);
    }

    static CPDFWidgetItem nativeGetItemByIndex(CPDFWidgetItems self, long annotPtr, int index) {
        CPDFWidgetItem[] items = nativeLoadWidgetItems(self, annotPtr);
        return items == null || index < 0 || index >= items.length ? null : items[index];
    }

    static boolean nativeSelectItem(CPDFWidgetItems self, long annotPtr, int index) {
        Widget w = Widget.of(annotPtr);
        if (w == null || !(w.f instanceof PDChoice choice) || index < 0 || index >= choice.getOptions().size()) {
            return false;
        }
        select(choice, choice.getOptionsExportValues().get(index));
        return w.rebuild();
    }

    static int nativeGetItemCount(CPDFWidgetItems self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w != null && w.f instanceof PDChoice choice ? choice.getOptions().size() : 0;
    }

    static boolean nativeIsMultiSelectListBox(CPDFWidgetItems self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w != null && w.f instanceof PDChoice choice && choice.isMultiSelect();
    }

    /**
     * Gives the field its default value (/DV), or takes its value away.
     */
    static boolean nativeResetForm(CPDFWidgetItems self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        if (w == null || !(w.f instanceof PDChoice choice)) {
            return false;
        }
        List<String> value = choice.getDefaultValue();
        select(choice, value.isEmpty() ? null : value.get(0));
        return w.rebuild();
    }

    /**
     * Inserts an option at the index, or at the end past it; a null value exports the text.
     * False for a value that an option already exports.
     */
    static boolean nativeAddOptionItem(CPDFWidgetItems self, long annotPtr, int index, String value, String text) {
        Widget w = Widget.of(annotPtr);
        if (w == null || !(w.f instanceof PDChoice choice) || index < 0 || text == null) {
            return false;
        }
        String export = value == null ? text : value;
        if (choice.getOptionsExportValues().contains(export)) {
            return false;
        }
        COSArray options = choice.getCOSObject().getCOSArray(COSName.OPT);
        if (options == null) {
            options = new COSArray();
            choice.getCOSObject().setItem(COSName.OPT, options);
        }
        options.add(Math.min(index, options.size()),
                export.equals(text) ? new COSString(text) : COSArray.ofCOSStrings(List.of(export, text)));
        select(choice, choice.getValue().isEmpty() ? null : choice.getValue().get(0));
        return w.rebuild();
    }

    /**
     * Removes the option at the index; the field loses its value when it was that option's.
     */
    static boolean nativeRemoveOptionItem(CPDFWidgetItems self, long annotPtr, int index) {
        Widget w = Widget.of(annotPtr);
        COSArray options = w != null && w.f instanceof PDChoice ? w.f.getCOSObject().getCOSArray(COSName.OPT) : null;
        if (options == null || index < 0 || index >= options.size()) {
            return false;
        }
        PDChoice choice = (PDChoice) w.f;
        String removed = choice.getOptionsExportValues().get(index);
        options.remove(index);
        List<String> value = choice.getValue();
        select(choice, value.isEmpty() || value.get(0).equals(removed) ? null : value.get(0));
        return w.rebuild();
    }

    /**
     * Sets the font name, size and colour (ARGB, its alpha dropped) of the field's /DA.
     */
    static boolean nativeSetFreetextDa(CPDFWidgetItems self, long annotPtr, CPDFTextAttribute freetextDa) {
        return setFont(Widget.of(annotPtr), freetextDa.getFontName(), freetextDa.getFontSize(),
                Appearances.rgb(freetextDa.getColor()));
    }

    static CPDFTextAttribute nativeGetFreetextDa(CPDFWidgetItems self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        if (w == null) {
            return null;
        }
        Da da = w.da();
        return new CPDFTextAttribute(fontName(w), da.size, ColorUtils.parseColor(da.rgb));
    }

    static boolean nativeIsEditable(CPDFComboboxWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w != null && w.f instanceof PDComboBox combo && combo.isEdit();
    }

    // CPDFSignatureWidget

    /**
     * Signed: the field's value is a signature dictionary.
     */
    static boolean nativeIsSigned(CPDFSignatureWidget self, long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w != null && w.f instanceof PDSignatureField
                && w.f.getCOSObject().getDictionaryObject(COSName.V) instanceof COSDictionary;
    }

    /**
     * An appearance of one line of text, centred and as large as the widget allows, in a
     * standard 14 font.
     */
    static boolean nativeUpdateApWithText(CPDFSignatureWidget self, long annotPtr, String text, String fontName,
                                          float red, float green, float blue, int rotation) {
        Widget w = signature(annotPtr);
        Standard14Fonts.FontName name = fontName == null ? null : Standard14Fonts.getMappedFontName(fontName);
        if (w == null || name == null || text == null) {
            return false;
        }
        PDType1Font font = new PDType1Font(name);
        PDResources res = new PDResources();
        res.put(FONT, font);
        int quarters = Math.floorMod(rotation, 4);
        float[] size = w.size(quarters);
        try {
            String content = frame(w.dict, size) + text(font, 0, new float[]{red, green, blue}, text, size);
            w.dict.setItem(COSName.AP, normal(w.stream(quarters, content, res)));
        } catch (IOException e) {
            return false;
        }
        return w.changed();
    }

    /**
     * An appearance of an image file, its alpha taken from the gray of the mask file when there
     * is one, placed by the scale type (the ids of CPDFImageScaleType).
     */
    static boolean nativeUpdateApWithImage(CPDFSignatureWidget self, long annotPtr, String imagePath, String smaskPath,
                                           int imageScaleType, int rotation) {
        Widget w = signature(annotPtr);
        try {
            BufferedImage image = w == null ? null : Appearances.image(imagePath, smaskPath);
            return image != null && image(w, image, imageScaleType, rotation);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * An appearance of ARGB pixels (rows from the top), placed by the scale type.
     */
    static boolean nativeUpdateApWithBitmapPixel(CPDFSignatureWidget self, long annotPtr, int[] pixels, int width,
                                                 int height, int imageScaleType, int rotation) {
        Widget w = signature(annotPtr);
        if (w == null || pixels == null || width <= 0 || height <= 0 || (long) width * height > pixels.length) {
            return false;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        try {
            return image(w, image, imageScaleType, rotation);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * An appearance of ink strokes, their points in page coordinates, with round caps and joins.
     */
    static boolean nativeUpdateApWithInk(CPDFSignatureWidget self, long annotPtr, PointF[][] path, float width,
                                         float red, float green, float blue) {
        Widget w = signature(annotPtr);
        if (w == null || path == null || width < 0) {
            return false;
        }
        PDRectangle rect = w.a.annot.getRectangle();
        StringBuilder sb = new StringBuilder(frame(w.dict, w.size(0)));
        sb.append(color(new float[]{red, green, blue}, true)).append(" 1 J 1 j ").append(n(width)).append(" w\n");
        for (PointF[] stroke : path) {
            for (int i = 0; stroke != null && i < stroke.length; i++) {
                String point = n(w.a.page.pdfX(stroke[i].x) - rect.getLowerLeftX()) + " "
                        + n(w.a.page.pdfY(stroke[i].y) - rect.getLowerLeftY());
                sb.append(point).append(i > 0 ? " l " : stroke.length > 1 ? " m " : " m " + point + " l ");
            }
            sb.append(stroke != null && stroke.length > 0 ? "S\n" : "");
        }
        try {
            w.dict.setItem(COSName.AP, normal(w.stream(0, sb.toString(), new PDResources())));
        } catch (IOException e) {
            return false;
        }
        return w.changed();
    }

    /**
     * Signs the field with the name drawn in its appearance: its value becomes a signature
     * dictionary with the signing time and no cryptographic contents. False without an
     * appearance.
     */
    static boolean nativeSignWithName(CPDFSignatureWidget self, long annotPtr) {
        Widget w = signature(annotPtr);
        if (w == null || w.a.annot.getNormalAppearanceStream() == null) {
            return false;
        }
        COSDictionary signature = new COSDictionary();
        signature.setItem(COSName.TYPE, COSName.SIG);
        signature.setItem(COSName.FILTER, COSName.ADOBE_PPKLITE);
        signature.setDate(COSName.M, Calendar.getInstance());
        w.f.getCOSObject().setItem(COSName.V, signature);
        w.form.setSignaturesExist(true);
        return w.changed();
    }

    /**
     * Takes the signature and the appearance away (the caller then builds a blank one).
     */
    static boolean nativeResetForm(CPDFSignatureWidget self, long annotPtr) {
        Widget w = signature(annotPtr);
        if (w == null) {
            return false;
        }
        w.f.getCOSObject().removeItem(COSName.V);
        w.dict.removeItem(COSName.AP);
        return w.changed();
    }

    // The widget and its field

    /**
     * A widget with its form and its terminal field, the field whose widgets hold it.
     */
    private static final class Widget {
        final Annot a;
        final COSDictionary dict;
        final PDAcroForm form;
        final PDTerminalField f;

        private Widget(Annot a, PDAcroForm form, PDTerminalField f) {
            this.a = a;
            this.dict = a.annot.getCOSObject();
            this.form = form;
            this.f = f;
        }

        /**
         * @return the widget behind the handle, or null when there is none or it has no field
         */
        static Widget of(long annotPtr) {
            Annot a = Annot.of(annotPtr);
            PDAcroForm form = a == null ? null : a.page.doc.pd.getDocumentCatalog().getAcroForm();
            if (form == null) {
                return null;
            }
            for (PDField field : form.getFieldTree()) {
                if (field instanceof PDTerminalField t && t.getWidgets().stream()
                        .anyMatch(widget -> widget.getCOSObject() == a.annot.getCOSObject())) {
                    return new Widget(a, form, t);
                }
            }
            return null;
        }

        PDDocument doc() {
            return a.page.doc.pd;
        }

        /**
         * Marks the document changed; its widgets' appearances are all built, so a reader needs
         * to build none (/NeedAppearances false).
         */
        boolean changed() {
            form.setNeedAppearances(false);
            a.changed();
            return true;
        }

        /**
         * The default appearance: the widget's /DA, else its field's, else the form's.
         */
        Da da() {
            String da = dict.getString(COSName.DA);
            if (da == null && Annotations.inherited(f.getCOSObject(), COSName.DA) instanceof COSString s) {
                da = s.getString();
            }
            return Da.parse(da != null ? da : form.getDefaultAppearance());
        }

        /**
         * Readies a text or choice field for PDFBox's appearance building: a /DA on the field
         * whose font is in the form's /DR, and /NeedAppearances false.
         */
        void prepare() throws IOException {
            form.setNeedAppearances(false);
            Da da = da();
            if (dr(form).getFont(COSName.getPDFName(da.font)) == null) {
                da.font = fontResource(form, "Helvetica").getName();
            }
            f.getCOSObject().setString(COSName.DA, da.toString());
        }

        /**
         * Builds the appearance of the widget again (of its field's widgets for a text or choice
         * field) and marks the document changed.
         *
         * @return false when the appearance can't be built
         */
        boolean rebuild() {
            try {
                if (f instanceof PDVariableText) {
                    prepare();
                    form.refreshAppearances(List.of(f));
                } else if (f instanceof PDPushButton) {
                    Da da = da();
                    PDFont font = font(form, da.font);
                    PDResources res = new PDResources();
                    res.put(FONT, font);
                    COSDictionary mk = dict.getCOSDictionary(COSName.MK);
                    String title = mk == null ? null : mk.getString(COSName.CA);
                    float[] size = size(-1);
                    String content = frame(dict, size) + (title == null ? "" : text(font, da.size, da.rgb, title, size));
                    dict.setItem(COSName.AP, normal(stream(-1, content, res)));
                } else if (f instanceof PDButton button) {
                    List<PDAnnotationWidget> widgets = f.getWidgets();
                    for (int i = 0; i < widgets.size(); i++) {
                        if (widgets.get(i).getCOSObject() == dict || widgets.get(i).getAppearance() == null) {
                            check(doc(), widgets.get(i), button, i);
                        }
                    }
                } else if (a.annot.getAppearance() == null) {
                    dict.setItem(COSName.AP, normal(stream(-1, frame(dict, size(-1)), new PDResources())));
                }
            } catch (IOException | IllegalArgumentException e) {
                return false;
            }
            return changed();
        }

        /**
         * The size of the appearance's box: the widget's, turned by the quarter turns (-1: those
         * of /MK /R).
         */
        float[] size(int quarters) {
            return boxSize(a.annot, quarters < 0 ? quarters(dict) : quarters);
        }

        PDAppearanceStream stream(int quarters, String content, PDResources res) throws IOException {
            return appearance(doc(), a.annot, quarters < 0 ? quarters(dict) : quarters, content, res);
        }
    }

    private static Widget signature(long annotPtr) {
        Widget w = Widget.of(annotPtr);
        return w != null && w.f instanceof PDSignatureField ? w : null;
    }

    // Colours and styles

    private static boolean setMkColor(long annotPtr, COSName key, float[] rgb) {
        Widget w = Widget.of(annotPtr);
        if (w == null) {
            return false;
        }
        if (rgb == null) {
            subDictionary(w.dict, COSName.MK).removeItem(key);
        } else {
            COSArray array = new COSArray();
            array.setFloatArray(rgb);
            subDictionary(w.dict, COSName.MK).setItem(key, array);
        }
        return w.rebuild();
    }

    private static float[] mkColor(long annotPtr, COSName key) {
        Widget w = Widget.of(annotPtr);
        return w == null ? null : AnnotationNatives.color(w.dict, key);
    }

    private static boolean isCheck(Widget w) {
        return w != null && w.f instanceof PDButton && !(w.f instanceof PDPushButton);
    }

    /**
     * The dictionary under the key (a widget's /MK or /BS, a field's /AA), made when there is none.
     */
    private static COSDictionary subDictionary(COSDictionary parent, COSName key) {
        COSDictionary dict = parent.getCOSDictionary(key);
        if (dict == null) {
            dict = new COSDictionary();
            parent.setItem(key, dict);
        }
        return dict;
    }

    /**
     * The check mark of a check box or radio button: /MK /CA, else a tick, or a circle for a
     * radio button.
     */
    private static String checkMark(COSDictionary widget, PDTerminalField field) {
        COSDictionary mk = widget.getCOSDictionary(COSName.MK);
        String mark = mk == null ? null : mk.getString(COSName.CA);
        return mark != null && mark.length() == 1 ? mark : field instanceof PDRadioButton ? "l" : "4";
    }

    private static boolean setCheckMark(Widget w, int id, String marks) {
        if (!isCheck(w) || id < 0 || id >= marks.length()) {
            return false;
        }
        subDictionary(w.dict, COSName.MK).setString(COSName.CA, marks.substring(id, id + 1));
        return w.rebuild();
    }

    // Check boxes and radio buttons

    /**
     * The name of a check box's or radio button's on state: the one of its normal appearance
     * other than Off; else Yes for a check box, and the widget's index for a radio button.
     */
    private static String onState(COSDictionary widget, PDButton field, int index) {
        COSDictionary ap = widget.getCOSDictionary(COSName.AP);
        COSDictionary normal = ap == null ? null : ap.getCOSDictionary(COSName.N);
        for (COSName state : normal == null ? List.<COSName>of() : normal.keySet()) {
            if (!COSName.Off.equals(state)) {
                return state.getName();
            }
        }
        return field.isRadioButton() ? String.valueOf(index) : "Yes";
    }

    private static boolean isOn(Widget w) {
        COSName state = isCheck(w) ? w.dict.getCOSName(COSName.AS) : null;
        return state != null && !COSName.Off.equals(state);
    }

    /**
     * Checks the widget (for a radio button: unchecks the others of its field) or unchecks it.
     */
    private static boolean setChecked(Widget w, boolean checked) {
        if (!isCheck(w) || !w.rebuild()) {
            return false;
        }
        if (checked || isOn(w)) {
            PDButton button = (PDButton) w.f;
            List<PDAnnotationWidget> widgets = button.getWidgets();
            int index = 0;
            while (widgets.get(index).getCOSObject() != w.dict) {
                index++;
            }
            setButtonValue(button, checked ? onState(w.dict, button, index) : COSName.Off.getName());
        }
        return w.changed();
    }

    /**
     * Gives the field its default value (/DV), else Off.
     */
    private static boolean resetButton(Widget w) {
        if (!isCheck(w) || !w.rebuild()) {
            return false;
        }
        COSName value = w.f.getCOSObject().getCOSName(COSName.DV);
        setButtonValue((PDButton) w.f, value == null ? COSName.Off.getName() : value.getName());
        return w.changed();
    }

    /**
     * Sets the field's /V, and the /AS of each of its widgets: the value where it is the widget's
     * on state, else Off.
     */
    private static void setButtonValue(PDButton field, String value) {
        field.getCOSObject().setName(COSName.V, value);
        List<PDAnnotationWidget> widgets = field.getWidgets();
        for (int i = 0; i < widgets.size(); i++) {
            COSDictionary widget = widgets.get(i).getCOSObject();
            widget.setName(COSName.AS, onState(widget, field, i).equals(value) ? value : COSName.Off.getName());
        }
    }

    /**
     * Builds a check box's or radio button's normal appearance: the on state shows the check
     * mark in the colour of the widget's /DA over the frame, Off the frame alone.
     */
    private static void check(PDDocument doc, PDAnnotationWidget widget, PDButton field, int index) throws IOException {
        COSDictionary dict = widget.getCOSObject();
        String on = onState(dict, field, index);
        int quarters = quarters(dict);
        float[] size = boxSize(widget, quarters);
        String frame = frame(dict, size);
        PDType1Font zapf = new PDType1Font(Standard14Fonts.FontName.ZAPF_DINGBATS);
        PDResources res = new PDResources();
        res.put(ZADB, zapf);
        int mark = checkMark(dict, field).charAt(0);
        float border = borderWidth(dict);
        float glyph = zapf.getWidth(mark) / 1000;
        float fontSize = Math.max(0, Math.min((size[0] - 2 * border) / glyph, size[1] - 2 * border) * 0.8f);
        String markOps = "q " + color(Da.parse(dict.getString(COSName.DA, "")).rgb, false) + " BT /ZaDb " + n(fontSize)
                + " Tf " + n((size[0] - glyph * fontSize) / 2) + " " + n((size[1] - fontSize * 0.7f) / 2) + " Td <"
                + HexFormat.of().toHexDigits((byte) mark) + "> Tj ET Q\n";
        COSDictionary normal = new COSDictionary();
        normal.setItem(on, appearance(doc, widget, quarters, frame + markOps, res));
        normal.setItem(COSName.Off, appearance(doc, widget, quarters, frame, new PDResources()));
        dict.setItem(COSName.AP, normal(normal));
        if (dict.getCOSName(COSName.AS) == null) {
            dict.setName(COSName.AS, on.equals(field.getValue()) ? on : COSName.Off.getName());
        }
    }

    // Choice fields

    /**
     * Sets the field's value (null: none) and, for a list box, /I to the index of its option.
     */
    private static void select(PDChoice choice, String value) {
        COSDictionary field = choice.getCOSObject();
        int index = choice.getOptionsExportValues().indexOf(value);
        if (value == null) {
            field.removeItem(COSName.V);
        } else {
            field.setString(COSName.V, value);
        }
        if (choice instanceof PDListBox && index >= 0) {
            COSArray indexes = new COSArray();
            indexes.add(COSInteger.get(index));
            field.setItem(COSName.I, indexes);
        } else {
            field.removeItem(COSName.I);
        }
    }

    // Fonts and the default appearance

    /**
     * A default appearance string: font resource name, size and colour.
     */
    private static final class Da {
        String font = "Helv";
        float size;
        float[] rgb = {0, 0, 0};

        static Da parse(String da) {
            Da result = new Da();
            String[] t = da == null ? new String[0] : da.trim().split("\\s+");
            for (int i = 0; i < t.length; i++) {
                int count = switch (t[i]) {
                    case "Tf" -> 2;
                    case "g" -> 1;
                    case "rg" -> 3;
                    case "k" -> 4;
                    default -> 0;
                };
                if (count == 0 || i < count) {
                    continue;
                }
                if (count == 2) {
                    result.font = t[i - 2].substring(t[i - 2].startsWith("/") ? 1 : 0);
                    result.size = number(t[i - 1]);
                } else {
                    float[] c = new float[count];
                    for (int j = 0; j < count; j++) {
                        c[j] = number(t[i - count + j]);
                    }
                    result.rgb = AnnotationNatives.rgb(c);
                }
            }
            return result;
        }

        private static float number(String s) {
            try {
                return Float.parseFloat(s);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        @Override
        public String toString() {
            return "/" + font + " " + n(size) + " Tf " + color(rgb, false);
        }
    }

    /**
     * Sets what is given (not null, not NaN) of the font name (standard 14 fonts), size (0 for
     * auto) and colour of
     * the field's /DA, which its widgets then share.
     */
    private static boolean setFont(Widget w, String fontName, float size, float[] rgb) {
        if (w == null || !(w.f instanceof PDVariableText || w.f instanceof PDPushButton) || size < 0) {
            return false;
        }
        Da da = w.da();
        try {
            COSName font = fontName == null ? null : fontResource(w.form, fontName);
            if (fontName != null && font == null) {
                return false;
            }
            da.font = font == null ? da.font : font.getName();
        } catch (IOException e) {
            return false;
        }
        da.size = Float.isNaN(size) ? da.size : size;
        da.rgb = rgb == null ? da.rgb : rgb;
        w.f.getCOSObject().setString(COSName.DA, da.toString());
        for (PDAnnotationWidget widget : w.f.getWidgets()) {
            if (widget.getCOSObject() != w.f.getCOSObject()) {
                widget.getCOSObject().removeItem(COSName.DA);
            }
        }
        return w.rebuild();
    }

    /**
     * The name of the font of the widget's /DA: its /BaseFont in the form's /DR, else the
     * resource name.
     */
    private static String fontName(Widget w) {
        if (w == null) {
            return null;
        }
        String name = w.da().font;
        try {
            PDFont font = dr(w.form).getFont(COSName.getPDFName(name));
            return font == null ? name : font.getName();
        } catch (IOException e) {
            return name;
        }
    }

    private static PDResources dr(PDAcroForm form) {
        if (form.getDefaultResources() == null) {
            form.setDefaultResources(new PDResources());
        }
        return form.getDefaultResources();
    }

    /**
     * The resource name in the form's /DR of a standard 14 font, which is added when missing;
     * null for a name that is none of them.
     */
    private static COSName fontResource(PDAcroForm form, String fontName) throws IOException {
        Standard14Fonts.FontName name = Standard14Fonts.getMappedFontName(fontName);
        if (name == null) {
            return null;
        }
        PDResources dr = dr(form);
        for (COSName key : dr.getFontNames()) {
            PDFont font = dr.getFont(key);
            if (font != null && name.getName().equals(font.getName())) {
                return key;
            }
        }
        COSName key = COSName.getPDFName(name.getName().replace("-", ""));
        dr.put(key, new PDType1Font(name));
        return key;
    }

    /**
     * The font of a resource of the form's /DR, else Helvetica.
     */
    private static PDFont font(PDAcroForm form, String resource) throws IOException {
        PDFont font = dr(form).getFont(COSName.getPDFName(resource));
        return font != null ? font : new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    }

    // Appearance streams

    private static int quarters(COSDictionary widget) {
        COSDictionary mk = widget.getCOSDictionary(COSName.MK);
        return mk == null ? 0 : Math.floorMod(mk.getInt(COSName.R, 0) / 90, 4);
    }

    private static float[] boxSize(PDAnnotation annot, int quarters) {
        PDRectangle r = annot.getRectangle();
        return quarters % 2 == 0 ? new float[]{r.getWidth(), r.getHeight()} : new float[]{r.getHeight(), r.getWidth()};
    }

    /**
     * An appearance stream of the content, its box the widget's, turned counter-clockwise by the
     * quarter turns through its /Matrix.
     */
    private static PDAppearanceStream appearance(PDDocument doc, PDAnnotation annot, int quarters, String content,
                                                 PDResources res) throws IOException {
        float[] size = boxSize(annot, quarters);
        PDAppearanceStream stream = new PDAppearanceStream(doc);
        stream.setBBox(new PDRectangle(size[0], size[1]));
        stream.setMatrix(AffineTransform.getQuadrantRotateInstance(quarters));
        stream.setResources(res);
        try (OutputStream out = stream.getContentStream().createOutputStream()) {
            out.write(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return stream;
    }

    /**
     * An appearance dictionary whose normal appearance is the stream or the dictionary of states.
     */
    private static COSDictionary normal(Object normal) {
        COSDictionary ap = new COSDictionary();
        ap.setItem(COSName.N, normal instanceof PDAppearanceStream s ? s.getCOSObject() : (COSBase) normal);
        return ap;
    }

    private static float borderWidth(COSDictionary widget) {
        COSDictionary bs = widget.getCOSDictionary(COSName.BS);
        return bs != null && bs.getDictionaryObject(COSName.W) instanceof COSNumber w ? w.floatValue() : 1;
    }

    /**
     * The operators that paint the widget's background (/MK /BG) and border (/MK /BC, with the
     * width and style of /BS) in a box of the size.
     */
    private static String frame(COSDictionary widget, float[] size) {
        COSDictionary mk = widget.getCOSDictionary(COSName.MK);
        COSArray bg = mk == null ? null : mk.getCOSArray(COSName.BG);
        COSArray bc = mk == null ? null : mk.getCOSArray(COSName.BC);
        StringBuilder sb = new StringBuilder();
        String w = n(size[0]);
        String h = n(size[1]);
        if (bg != null && bg.size() > 0) {
            sb.append(color(bg.toFloatArray(), false)).append(" 0 0 ").append(w).append(' ').append(h).append(" re f\n");
        }
        float border = borderWidth(widget);
        if (bc != null && bc.size() > 0 && border > 0) {
            COSDictionary bs = widget.getCOSDictionary(COSName.BS);
            String style = bs == null ? "S" : bs.getNameAsString(COSName.S, "S");
            COSArray dash = bs == null ? null : bs.getCOSArray(COSName.D);
            String half = n(border / 2);
            sb.append(color(bc.toFloatArray(), true)).append(' ').append(n(border)).append(" w ");
            if ("D".equals(style)) {
                sb.append('[');
                for (float d : dash == null ? new float[]{3} : dash.toFloatArray()) {
                    sb.append(n(d)).append(' ');
                }
                sb.append("] 0 d ");
            }
            sb.append("U".equals(style) ? "0 " + half + " m " + w + " " + half + " l S\n"
                    : half + " " + half + " " + n(size[0] - border) + " " + n(size[1] - border) + " re S\n");
        }
        return sb.toString();
    }

    /**
     * The operator that sets the colour (1, 3 or 4 components) for filling or stroking.
     */
    private static String color(float[] c, boolean stroke) {
        StringBuilder sb = new StringBuilder();
        for (float v : c) {
            sb.append(n(v)).append(' ');
        }
        String op = c.length == 1 ? "g" : c.length == 4 ? "k" : "rg";
        return sb.append(stroke ? op.toUpperCase(Locale.ROOT) : op).toString();
    }

    private static String n(float v) {
        String s = String.format(Locale.ROOT, "%.3f", v);
        return s.contains(".") ? s.replaceAll("0+$", "").replaceAll("\\.$", "") : s;
    }

    /**
     * The operators that show one line of text centred in a box of the size, in the font of the
     * resource F0 at the size (0: as large as the box allows). Characters the font can't encode
     * are left out.
     */
    private static String text(PDFont font, float fontSize, float[] rgb, String text, float[] size) throws IOException {
        StringBuilder kept = new StringBuilder();
        for (int c : text.codePoints().toArray()) {
            try {
                font.encode(Character.toString(c));
                kept.appendCodePoint(c);
            } catch (IllegalArgumentException e) {
                // not in the font's encoding
            }
        }
        float width = font.getStringWidth(kept.toString()) / 1000;
        if (fontSize <= 0) {
            fontSize = Math.min(size[1] * 0.7f, width > 0 ? size[0] * 0.9f / width : size[1]);
        }
        return "q " + color(rgb, false) + " BT /F0 " + n(fontSize) + " Tf " + n((size[0] - width * fontSize) / 2) + " "
                + n((size[1] - fontSize * 0.7f) / 2) + " Td <" + HexFormat.of().formatHex(font.encode(kept.toString()))
                + "> Tj ET Q\n";
    }

    /**
     * Sets the widget's appearance to the image over its frame, placed by the scale type and
     * clipped to the box.
     */
    private static boolean image(Widget w, BufferedImage image, int scaleType, int rotation) throws IOException {
        PDResources res = new PDResources();
        res.put(IMAGE, LosslessFactory.createFromImage(w.doc(), image));
        float[] size = w.size(Math.floorMod(rotation, 4));
        float[] place = place(scaleType, image.getWidth(), image.getHeight(), size[0], size[1]);
        String content = frame(w.dict, size) + "q 0 0 " + n(size[0]) + " " + n(size[1]) + " re W n " + n(place[2])
                + " 0 0 " + n(place[3]) + " " + n(place[0]) + " " + n(place[1]) + " cm /Im0 Do Q\n";
        w.dict.setItem(COSName.AP, normal(w.stream(Math.floorMod(rotation, 4), content, res)));
        return w.changed();
    }

    /**
     * Where an image of iw x ih pixels goes in a box of w x h points (x, y from the lower left,
     * width, height), as Android's scale types place it; one pixel is one point unscaled.
     */
    static float[] place(int scaleType, float iw, float ih, float w, float h) {
        if (scaleType == 0) {
            return new float[]{0, 0, w, h};
        }
        float fit = Math.min(w / iw, h / ih);
        float scale = switch (scaleType) {
            case 4, 7 -> 1;
            case 5 -> Math.max(w / iw, h / ih);
            case 6 -> Math.min(1, fit);
            default -> fit;
        };
        float sw = iw * scale;
        float sh = ih * scale;
        boolean start = scaleType == 2 || scaleType == 7;
        float x = start ? 0 : scaleType == 3 ? w - sw : (w - sw) / 2;
        float y = start ? h - sh : scaleType == 3 ? 0 : (h - sh) / 2;
        return new float[]{x, y, sw, sh};
    }

    /**
     * Applies the widget's opacities (/CA stroking, /ca filling) to each of its normal
     * appearance streams through a graphics state.
     */
    private static boolean opacity(Widget w) {
        COSBase stroke = w.dict.getDictionaryObject(COSName.CA);
        COSBase fill = w.dict.getDictionaryObject(COSName.CA_NS);
        COSDictionary ap = w.dict.getCOSDictionary(COSName.AP);
        COSBase normal = ap == null ? null : ap.getDictionaryObject(COSName.N);
        if (!(stroke instanceof COSNumber) && !(fill instanceof COSNumber) || normal == null) {
            return true;
        }
        PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
        if (stroke instanceof COSNumber s) {
            gs.setStrokingAlphaConstant(s.floatValue());
        }
        if (fill instanceof COSNumber f) {
            gs.setNonStrokingAlphaConstant(f.floatValue());
        }
        COSDictionary states = normal instanceof COSDictionary d && !(normal instanceof COSStream) ? d : null;
        try {
            for (COSBase item : states == null ? List.of(normal)
                    : states.keySet().stream().map(states::getDictionaryObject).toList()) {
                if (item instanceof COSStream s) {
                    PDAppearanceStream stream = new PDAppearanceStream(s);
                    PDResources res = stream.getResources() == null ? new PDResources() : stream.getResources();
                    res.put(COSName.getPDFName("GSo"), gs);
                    stream.setResources(res);
                    byte[] content;
                    try (java.io.InputStream in = s.createInputStream()) {
                        content = in.readAllBytes();
                    }
                    try (OutputStream out = s.createOutputStream()) {
                        out.write("/GSo gs\n".getBytes(StandardCharsets.ISO_8859_1));
                        out.write(content);
                    }
                }
            }
        } catch (IOException e) {
            return false;
        }
        return w.changed();
    }
}
