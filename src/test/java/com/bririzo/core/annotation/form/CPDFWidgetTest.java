/*
 * Builds a form with PDFBox before each test and opens it with the engine: one A4 page with a text
 * field, a check box, a two-button radio group, a combo box, a list box, a push button and a
 * signature field, each at its own height. Each test finds widgets by field name, changes them
 * through the engine, then saves to a fresh numbered file with saved and checks values, flags,
 * default appearances and appearance streams with PDFBox. Many tests also read the widget back
 * from the engine afterwards to check its getters. Each lookup through field asserts that
 * NeedAppearances is false, so the checks see the appearances the engine wrote itself.
 */
package com.bririzo.core.annotation.form;

import com.bririzo.core.EngineLoader;
import com.bririzo.core.android.graphics.PointF;
import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.annotation.CPDFImageScaleType;
import com.bririzo.core.annotation.CPDFTextAlignment;
import com.bririzo.core.annotation.CPDFTextAttribute;
import com.bririzo.core.document.CPDFDocument;
import com.bririzo.core.document.action.CPDFNamedAction;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Fills and styles the widgets of a form that the test makes with PDFBox, and reads the saved
 * file back with PDFBox.
 */
class CPDFWidgetTest {
    @TempDir
    Path dir;
    private CPDFDocument document;
    /**
     * Counts saves, so each saved call writes a new file: out0.pdf, out1.pdf and so on.
     */
    private int saves;

    @BeforeAll
    static void load() {
        EngineLoader.load();
    }

    /**
     * Makes the form and opens it.
     */
    @BeforeEach
    void open() throws IOException {
        File file = dir.resolve("form.pdf").toFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            pd.addPage(page);
            PDAcroForm form = new PDAcroForm(pd);
            pd.getDocumentCatalog().setAcroForm(form);
            PDResources dr = new PDResources();
            // Helv in the default resources backs the form-wide default appearance /Helv 10 Tf 0
            // g.
            dr.put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
            form.setDefaultResources(dr);
            form.setDefaultAppearance("/Helv 10 Tf 0 g");
            PDTextField text = new PDTextField(form);
            // The default value, which resetForm restores, as resetGivesTheDefaultValues checks.
            text.setDefaultValue("none");
            add(form, page, text, "name", 700, 1);
            add(form, page, new PDCheckBox(form), "agree", 660, 1);
            // Two widgets, so the radio group has two buttons.
            add(form, page, new PDRadioButton(form), "size", 620, 2);
            add(form, page, new PDComboBox(form), "colour", 580, 1);
            add(form, page, new PDListBox(form), "fruit", 540, 1);
            add(form, page, new PDPushButton(form), "send", 500, 1);
            add(form, page, new PDSignatureField(form), "sign", 400, 1);
            ((PDComboBox) form.getField("colour")).setDefaultValue("b");
            pd.save(file);
        }
        document = EngineLoader.open(file.getPath());
    }

    /**
     * Places widgets 30 high at height y, stepping 100 to the right from x = 50. A lone widget is
     * 200 wide; with more than one, each is 20 wide, so the radio buttons sit at x 50 and 150.
     */
    private static void add(PDAcroForm form, PDPage page, PDTerminalField field, String name, float y, int widgets)
            throws IOException {
        field.setPartialName(name);
        List<PDAnnotationWidget> list = new java.util.ArrayList<>();
        for (int i = 0; i < widgets; i++) {
            PDAnnotationWidget widget = new PDAnnotationWidget();
            widget.setRectangle(new PDRectangle(50 + 100 * i, y, i > 0 || widgets > 1 ? 20 : 200, 30));
            widget.setPage(page);
            // Each widget goes both into the page's annotation list, where widget() later finds
            // it, and into the field's widget list.
            page.getAnnotations().add(widget);
            list.add(widget);
        }
        field.setWidgets(list);
        form.getFields().add(field);
    }

    @AfterEach
    void close() {
        document.close();
    }

    private <T extends CPDFWidget> T widget(String name, Class<T> type, int index) {
        // Walks page 0's annotations in order and keeps widgets whose field name matches, then
        // returns the index-th one, so radio index 0 is the left button. Every match is cast
        // before skipping, so a wrong type fails even for a skipped widget, and orElseThrow fails
        // the test when there are too few matches.
        return document.pageAtIndex(0).getAnnotations().stream()
                .filter(a -> a instanceof CPDFWidget w && name.equals(w.getFieldName()))
                .map(type::cast).skip(index).findFirst().orElseThrow();
    }

    private <T extends CPDFWidget> T widget(String name, Class<T> type) {
        return widget(name, type, 0);
    }

    /**
     * Saves the document to a new file and loads that with PDFBox.
     */
    private PDDocument saved() throws IOException {
        File out = dir.resolve("out" + saves++ + ".pdf").toFile();
        // A non-incremental save rewrites the whole file instead of appending changes to the
        // original.
        assertTrue(document.save(out.getPath(), CPDFDocument.PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        return Loader.loadPDF(out);
    }

    private static PDTerminalField field(PDDocument pd, String name) {
        // Passing null skips PDFBox's fix-ups on loading, so the form is read as the engine saved
        // it.
        PDAcroForm form = pd.getDocumentCatalog().getAcroForm(null);
        assertFalse(form.getNeedAppearances());
        return (PDTerminalField) form.getField(name);
    }

    /**
     * The raw dictionary, for keys such as /AS, /A and /MK.
     */
    private static COSDictionary widget(PDTerminalField field, int index) {
        return field.getWidgets().get(index).getCOSObject();
    }

    private static String content(PDAppearanceStream stream) throws IOException {
        return new String(stream.getContents().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    private static PDAppearanceStream normal(PDTerminalField field) {
        return field.getWidgets().get(0).getNormalAppearanceStream();
    }

    @Test
    void textField() throws IOException {
        CPDFTextWidget text = widget("name", CPDFTextWidget.class);
        assertTrue(text.setFontName("Courier"));
        assertTrue(text.setFontSize(14));
        assertTrue(text.setFontColor(0xFFFF0000));
        assertTrue(text.setTextAlignment(CPDFTextAlignment.ALIGNMENT_RIGHT));
        // The flag 1 << 13 is the one the saved field reports through isPassword.
        assertTrue(text.setFieldFlag(1 << 13));
        assertTrue(text.setMultiLine(true));
        // The special mode is saved as a format action whose JavaScript starts with
        // AFDate_FormatEx, and it reads back as TextField_Date.
        assertTrue(text.setTextFieldSpecial(true));
        assertTrue(text.setText("Hello"));
        try (PDDocument pd = saved()) {
            PDTextField field = (PDTextField) field(pd, "name");
            assertEquals("Hello", field.getValue());
            assertTrue(field.isMultiline());
            assertTrue(field.isPassword());
            // Right alignment is stored as /Q 2.
            assertEquals(2, field.getQ());
            // Colour 0xFFFF0000 becomes 1 0 0 rg, each 0 to 255 channel divided by 255; the font
            // is added to the default resources under its own name.
            assertEquals("/Courier 14 Tf 1 0 0 rg", field.getDefaultAppearance());
            assertEquals("Courier", pd.getDocumentCatalog().getAcroForm(null).getDefaultResources()
                    .getFont(COSName.getPDFName("Courier")).getName());
            assertTrue(((PDActionJavaScript) field.getActions().getF()).getAction().startsWith("AFDate_FormatEx"));
            assertTrue(content(normal(field)).contains("(Hello) Tj"));
        }
        CPDFTextWidget again = widget("name", CPDFTextWidget.class);
        assertEquals("Courier", again.getFontName());
        assertEquals(0xFFFF0000, again.getFontColor());
        assertEquals(CPDFTextAlignment.ALIGNMENT_RIGHT, again.getTextAlignment());
        assertEquals(CPDFTextWidget.TextFiledSpecial.TextField_Date, again.getTextFieldSpecial());
        assertTrue(again.isPassword());
    }

    @Test
    void checkBox() throws IOException {
        CPDFCheckboxWidget box = widget("agree", CPDFCheckboxWidget.class);
        assertFalse(box.isChecked());
        assertTrue(box.setCheckBoxStyle(CPDFCheckboxWidget.CheckboxStyle.CHECKBOX_CIRCLE));
        assertTrue(box.setColor(0xFF0000FF));
        assertTrue(box.setChecked(true));
        try (PDDocument pd = saved()) {
            PDCheckBox field = (PDCheckBox) field(pd, "agree");
            assertEquals("Yes", field.getValue());
            assertEquals(COSName.getPDFName("Yes"), widget(field, 0).getCOSName(COSName.AS));
            // The circle style is kept as the caption character l.
            assertEquals("l", field.getWidgets().get(0).getAppearanceCharacteristics().getNormalCaption());
            assertEquals(java.util.Set.of("Yes"), field.getOnValues());
            // The colour 0xFF0000FF is written as 0 0 1 rg, ahead of the ZaDb font.
            assertTrue(content(normal(field)).contains("0 0 1 rg BT /ZaDb"));
        }
        CPDFCheckboxWidget again = widget("agree", CPDFCheckboxWidget.class);
        assertTrue(again.isChecked());
        assertEquals(CPDFCheckboxWidget.CheckboxStyle.CHECKBOX_CIRCLE, again.getCheckBoxStyle());
        assertEquals(0xFF0000FF, again.getColor());
    }

    @Test
    void radioButtons() throws IOException {
        CPDFRadiobuttonWidget first = widget("size", CPDFRadiobuttonWidget.class, 0);
        CPDFRadiobuttonWidget second = widget("size", CPDFRadiobuttonWidget.class, 1);
        assertTrue(second.setChecked(true));
        // Checking the first button after the second one unchecks the second.
        assertTrue(first.setChecked(true));
        assertTrue(first.isChecked());
        assertFalse(second.isChecked());
        try (PDDocument pd = saved()) {
            PDRadioButton field = (PDRadioButton) field(pd, "size");
            // Each button's on state is its index as a name, 0 and 1, and the field's value is the
            // on state of the checked button.
            assertEquals("0", field.getValue());
            assertEquals(COSName.getPDFName("0"), widget(field, 0).getCOSName(COSName.AS));
            assertEquals(COSName.Off, widget(field, 1).getCOSName(COSName.AS));
            assertEquals(java.util.Set.of("0", "1"), field.getOnValues());
        }
    }

    @Test
    void comboAndListBoxes() throws IOException {
        CPDFComboboxWidget combo = widget("colour", CPDFComboboxWidget.class);
        CPDFWidgetItem[] items = {new CPDFWidgetItem("Red", "r"), new CPDFWidgetItem("Green", "g"),
                new CPDFWidgetItem("Blue", null)};
        // The second argument selects index 1, Green.
        assertTrue(combo.setOptionItems(items, new int[]{1}));
        assertEquals(3, combo.getItemCount());
        assertArrayEquals(new int[]{1}, combo.getSelectedIndexes());
        assertEquals("g", combo.getOptionByIndex(1).value);
        assertFalse(combo.isEditable());
        // ORs 1 << 18 into the existing flags, which turns isEditable on.
        assertTrue(combo.setFieldFlag(combo.getFieldFlag() | 1 << 18));
        assertTrue(combo.isEditable());
        assertTrue(combo.setTextProperty(new CPDFTextAttribute("Times-Roman", 9, 0xFF00FF00)));
        CPDFListboxWidget list = widget("fruit", CPDFListboxWidget.class);
        assertTrue(list.setOptionItems(new CPDFWidgetItem[]{new CPDFWidgetItem("Apple", "a"),
                new CPDFWidgetItem("Pear", "p")}));
        assertTrue(list.setSelectedIndexes(new int[]{1}));
        assertFalse(list.isMultiSelectListBox());
        // Here the flags are replaced outright by 1 << 21, which makes the list multi-select.
        assertTrue(list.setFieldFlag(1 << 21));
        assertTrue(list.isMultiSelectListBox());
        try (PDDocument pd = saved()) {
            PDComboBox colour = (PDComboBox) field(pd, "colour");
            assertEquals(List.of("r", "g", "Blue"), colour.getOptionsExportValues());
            assertEquals(List.of("Red", "Green", "Blue"), colour.getOptionsDisplayValues());
            assertEquals(List.of("g"), colour.getValue());
            // Times-Roman is written as /TimesRoman and 0xFF00FF00 as 0 1 0 rg, yet it reads back
            // from the engine as Times-Roman.
            assertEquals("/TimesRoman 9 Tf 0 1 0 rg", colour.getDefaultAppearance());
            // The combo's appearance shows the selected text, Green.
            assertTrue(content(normal(colour)).contains("(Green) Tj"));
            PDListBox fruit = (PDListBox) field(pd, "fruit");
            assertEquals(List.of("p"), fruit.getValue());
            assertEquals(List.of(1), fruit.getSelectedOptionsIndex());
        }
        CPDFTextAttribute attribute = widget("colour", CPDFComboboxWidget.class).getTextProperty();
        assertEquals("Times-Roman", attribute.getFontName());
        assertEquals(9, attribute.getFontSize());
        assertEquals(0xFF00FF00, attribute.getColor());
    }

    @Test
    void pushButton() throws IOException {
        CPDFPushbuttonWidget button = widget("send", CPDFPushbuttonWidget.class);
        assertTrue(button.setButtonTitle("Send"));
        assertTrue(button.setFontName("Helvetica-Bold"));
        assertTrue(button.setFontSize(12));
        // Each channel is 0x80 = 128, and 128 / 255 ≈ 0.502, which gives 0.502 0.502 0.502 rg
        // below.
        assertTrue(button.setFontColor(0xFF808080));
        CPDFNamedAction print = new CPDFNamedAction();
        assertTrue(print.setNamedAction("Print"));
        assertTrue(button.setButtonAction(print));
        try (PDDocument pd = saved()) {
            PDTerminalField field = field(pd, "send");
            assertEquals("Print", widget(field, 0).getCOSDictionary(COSName.A).getNameAsString(COSName.N));
            assertEquals("Send", field.getWidgets().get(0).getAppearanceCharacteristics().getNormalCaption());
            // The default appearance is on the field dictionary, with Helvetica-Bold written as
            // /HelveticaBold.
            assertEquals("/HelveticaBold 12 Tf 0.502 0.502 0.502 rg", ((PDPushButton) field).getCOSObject()
                    .getString(COSName.DA));
            // The appearance draws the title with font F0 at size 12 from 85.33, 10.8, with the
            // text given as hex bytes.
            assertTrue(content(normal(field)).contains("/F0 12 Tf 85.33 10.8 Td <53656e64> Tj"));
        }
        CPDFPushbuttonWidget again = widget("send", CPDFPushbuttonWidget.class);
        assertEquals("Send", again.getButtonTitle());
        assertEquals("Helvetica-Bold", again.getFontName());
        assertEquals("Print", ((CPDFNamedAction) again.getButtonAction()).getNamedAction());
    }

    @Test
    void widgetFieldAndStyle() throws IOException {
        CPDFTextWidget text = widget("name", CPDFTextWidget.class);
        assertEquals("Tx", text.getFieldType());
        // The field is renamed, so the PDFBox checks look it up as fullName.
        assertTrue(text.setFieldName("fullName"));
        assertTrue(text.setReadOnly(true));
        assertTrue(text.setFillColor(0xFFFFFF00));
        assertTrue(text.setBorderColor(0xFF0000FF));
        assertTrue(text.setBorderStyles(CPDFWidget.BorderStyle.BS_Dashded));
        assertTrue(text.setBorderWidth(2));
        // Fill alpha 0.5 is applied through a graphics state, so the appearance starts with /GSo
        // gs.
        assertTrue(text.setFillAlpha(0.5f));
        // The rectangle's y runs down from the page top: 100 to 130 is saved with its bottom at A4
        // height - 130 and a height of 30, and x 60 to 260 gives a width of 200.
        assertTrue(text.setRect(new RectF(60, 100, 260, 130)));
        assertTrue(text.updateAp(true));
        CPDFCheckboxWidget box = widget("agree", CPDFCheckboxWidget.class);
        assertTrue(box.setFillColor(0xFF00FF00));
        assertTrue(box.setBorderColor(0xFF000000));
        // A fill colour of 0 and clearBorderColor take the background and border out of /MK,
        // leaving the check style's caption CA as its first key.
        assertTrue(box.setFillColor(0));
        assertTrue(box.clearBorderColor());
        assertTrue(box.setCheckStyle(CPDFWidget.CheckStyle.CK_Star));
        try (PDDocument pd = saved()) {
            PDTextField field = (PDTextField) field(pd, "fullName");
            assertTrue(field.isReadOnly());
            PDAnnotationWidget widget = field.getWidgets().get(0);
            // Yellow 0xFFFFFF00 becomes the background 1 1 0, which the appearance paints with 1 1
            // 0 sc.
            assertArrayEquals(new float[]{1, 1, 0}, widget.getAppearanceCharacteristics().getBackground().getComponents());
            // The dashed style is saved as D, with width 2.
            assertEquals("D", widget.getBorderStyle().getStyle());
            assertEquals(2, widget.getBorderStyle().getWidth());
            assertEquals(new PDRectangle(60, PDRectangle.A4.getHeight() - 130, 200, 30).toString(), widget.getRectangle().toString());
            String ap = content(widget.getNormalAppearanceStream());
            assertTrue(ap.startsWith("/GSo gs\n"), ap);
            assertTrue(ap.contains("1 1 0 sc"), ap);
            COSDictionary mk = widget(field(pd, "agree"), 0).getCOSDictionary(COSName.MK);
            assertEquals(COSName.CA, mk.keySet().iterator().next());
            // The star check style is kept as the caption character H.
            assertEquals("H", mk.getString(COSName.CA));
        }
        CPDFCheckboxWidget again = widget("agree", CPDFCheckboxWidget.class);
        assertEquals(CPDFWidget.CheckStyle.CK_Star, again.getCheckStyle());
        // The cleared border colour reads as 0.
        assertEquals(0, again.getBorderColor());
        assertEquals(CPDFWidget.BorderStyle.BS_Dashded, widget("fullName", CPDFTextWidget.class).getBorderStyles());
    }

    @Test
    void signatureField() throws IOException {
        CPDFSignatureWidget sign = widget("sign", CPDFSignatureWidget.class);
        // The text appearance uses Times-Italic, and 0xFF000080 becomes 0 0 0.502 rg.
        assertTrue(sign.updateApWithText("Jane Doe", "Times-Italic", 0xFF000080));
        try (PDDocument pd = saved()) {
            PDAppearanceStream ap = normal(field(pd, "sign"));
            assertEquals("Times-Italic", ap.getResources().getFont(COSName.getPDFName("F0")).getName());
            assertTrue(content(ap).contains("0 0 0.502 rg BT /F0"));
            assertTrue(content(ap).contains("<4a616e6520446f65> Tj"));
        }
        // A 2 by 2 ARGB bitmap: opaque red, half-clear red with alpha 0x80, opaque blue, and fully
        // clear blue.
        int[] pixels = {0xFFFF0000, 0x80FF0000, 0xFF0000FF, 0x000000FF};
        assertTrue(sign.updateApWithBitmap(pixels, 2, 2, CPDFImageScaleType.SCALETYPE_fitCenter));
        try (PDDocument pd = saved()) {
            PDAppearanceStream ap = normal(field(pd, "sign"));
            PDImageXObject image = (PDImageXObject) ap.getResources().getXObject(COSName.getPDFName("Im0"));
            // Pixel (1, 0), the second one, keeps its alpha 0x80 in the saved image.
            assertEquals(0x80FF0000, image.getImage().getRGB(1, 0));
            // fitCenter makes the square image a 30 by 30 square, the widget's height, centred in
            // the 200-wide widget at x (200 - 30) / 2 = 85.
            assertTrue(content(ap).contains("30 0 0 30 85 0 cm /Im0 Do"));
        }
        File picture = dir.resolve("sign.png").toFile();
        File mask = dir.resolve("mask.png").toFile();
        // A 4 by 2 picture with a green top-left pixel, and a 2 by 1 grey mask that is white on
        // the left and black on the right.
        BufferedImage rgb = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        rgb.setRGB(0, 0, 0x00FF00);
        ImageIO.write(rgb, "png", picture);
        BufferedImage gray = new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_GRAY);
        gray.setRGB(0, 0, 0xFFFFFF);
        ImageIO.write(gray, "png", mask);
        assertTrue(sign.updateApWithImage(picture.getPath(), mask.getPath(), CPDFImageScaleType.SCALETYPE_fitXY));
        try (PDDocument pd = saved()) {
            PDImageXObject image = (PDImageXObject) normal(field(pd, "sign")).getResources()
                    .getXObject(COSName.getPDFName("Im0"));
            // Under the white half of the mask, the green stays opaque.
            assertEquals(0xFF00FF00, image.getImage().getRGB(0, 0));
            // fitXY stretches the mask over the picture, so pixel (3, 1) falls under the black
            // half and is clear.
            assertEquals(0, image.getImage().getRGB(3, 1) >>> 24);
        }
        // Two strokes: one of two points, and one of a single point, which is drawn as a
        // zero-length line.
        PointF[][] ink = {{new PointF(60, 412), new PointF(100, 430)}, {new PointF(120, 420)}};
        assertTrue(sign.updateApWithInk(ink, 2, 0xFF000000));
        assertFalse(sign.isSigned());
        assertTrue(sign.signWithName());
        assertTrue(sign.isSigned());
        try (PDDocument pd = saved()) {
            PDSignatureField field = (PDSignatureField) field(pd, "sign");
            // Ink y is measured from the page top: 412 is 841.89 - 412 = 429.89 on the PDF page,
            // and 429.89 - 400 = 29.89 in the widget, which sits at y 400; x 60 becomes 60 - 50 =
            // 10.
            assertTrue(content(normal(field)).contains("10 29.89 m 50 11.89 l S\n70 21.89 m 70 21.89 l S"));
            // signWithName saves a signature dictionary of type /Sig.
            assertEquals(COSName.SIG, field.getSignature().getCOSObject().getCOSName(COSName.TYPE));
        }
        // Reset removes the signature and leaves an empty appearance.
        assertTrue(sign.resetForm());
        assertFalse(sign.isSigned());
        try (PDDocument pd = saved()) {
            PDSignatureField field = (PDSignatureField) field(pd, "sign");
            assertNull(field.getSignature());
            assertEquals("", content(normal(field)));
        }
    }

    @Test
    void optionIndexesAndRanges() throws IOException {
        CPDFComboboxWidget combo = widget("colour", CPDFComboboxWidget.class);
        CPDFWidgetItem[] items = {new CPDFWidgetItem("Red", "r"), new CPDFWidgetItem("Blue", "b")};
        assertTrue(combo.setOptionItems(items));
        // With no selection, the result is null, not an empty array.
        assertNull(combo.getSelectedIndexes());
        assertNull(combo.getOptionByIndex(-1));
        assertNull(combo.getOptionByIndex(2));
        assertFalse(combo.setSelectedIndexes(new int[]{2}));
        assertFalse(combo.setSelectedIndexes(new int[]{-1}));
        // Two items with the same text are refused, and the old two items stay.
        assertFalse(combo.setOptionItems(new CPDFWidgetItem[]{new CPDFWidgetItem("A", "1"), new CPDFWidgetItem("A", "2")}));
        assertEquals(2, combo.getItemCount());
        // Index 1 does not exist among one item, so the call reports false, yet Pink is still
        // stored as the only item.
        assertFalse(combo.setOptionItems(new CPDFWidgetItem[]{new CPDFWidgetItem("Pink", "p")}, new int[]{1}));
        assertEquals("Pink", combo.getOptions()[0].text);
        assertEquals(1, combo.getItemCount());
        try (PDDocument pd = saved()) {
            // getOptions gives the export value, p.
            assertEquals(List.of("p"), ((PDComboBox) field(pd, "colour")).getOptions());
        }
    }

    @Test
    void resetGivesTheDefaultValues() throws IOException {
        CPDFTextWidget text = widget("name", CPDFTextWidget.class);
        assertTrue(text.setText("typed"));
        assertTrue(text.resetForm());
        // Reset restores the default value none.
        assertEquals("none", text.getText());
        CPDFCheckboxWidget box = widget("agree", CPDFCheckboxWidget.class);
        assertTrue(box.setChecked(true));
        assertTrue(box.resetForm());
        assertFalse(box.isChecked());
        CPDFRadiobuttonWidget radio = widget("size", CPDFRadiobuttonWidget.class, 1);
        assertTrue(radio.setChecked(true));
        assertTrue(radio.resetForm());
        assertFalse(radio.isChecked());
        CPDFComboboxWidget combo = widget("colour", CPDFComboboxWidget.class);
        assertTrue(combo.setOptionItems(new CPDFWidgetItem[]{new CPDFWidgetItem("Red", "r"),
                new CPDFWidgetItem("Blue", "b")}, new int[]{0}));
        assertTrue(combo.resetForm());
        // Reset selects the default b, which is index 1 of the new list.
        assertArrayEquals(new int[]{1}, combo.getSelectedIndexes());
        try (PDDocument pd = saved()) {
            assertEquals("none", ((PDTextField) field(pd, "name")).getValue());
            assertTrue(content(normal(field(pd, "name"))).contains("(none) Tj"));
            assertEquals(COSName.Off, widget(field(pd, "agree"), 0).getCOSName(COSName.AS));
            assertEquals("Off", ((PDRadioButton) field(pd, "size")).getValue());
            assertEquals(List.of("b"), ((PDComboBox) field(pd, "colour")).getValue());
        }
    }

    @Test
    void refusedValuesAndInvalidWidgets() {
        CPDFTextWidget text = widget("name", CPDFTextWidget.class);
        // An unknown font, an unknown alignment, a check style on a text field, a field name with
        // a dot, and an unknown field type are all refused.
        assertFalse(text.setFontName("NoSuchFont"));
        assertFalse(text.setTextAlignment(CPDFTextAlignment.ALIGNMENT_UNKNOWN));
        assertFalse(text.setCheckStyle(CPDFWidget.CheckStyle.CK_Cross));
        assertFalse(text.setFieldName("a.b"));
        assertFalse(text.setFieldType("Xx"));
        assertFalse(widget("sign", CPDFSignatureWidget.class).signWithName());
        assertFalse(widget("sign", CPDFSignatureWidget.class).updateApWithText("x", "NoSuchFont", 0));
        CPDFCheckboxWidget box = widget("agree", CPDFCheckboxWidget.class);
        // Once closed, widgets report invalid, setters fail and getters give null or false.
        text.close();
        box.close();
        assertFalse(text.isValid());
        assertFalse(text.setText("x"));
        assertNull(text.getText());
        assertNull(text.getFieldName());
        assertFalse(text.resetForm());
        assertFalse(box.setChecked(true));
        assertFalse(box.isChecked());
        assertNull(box.getCheckBoxStyle());
    }
}
