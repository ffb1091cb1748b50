/*
 * Tests the annotation API end to end against the native engine. Each test builds a document
 * either through the API (createDocument plus one blank page) or with PDFBox, then changes its
 * annotations. It saves without incremental update and checks the result by reading it back
 * through the API, through PDFBox's object model, or by rendering pixels. The API uses top-down
 * page coordinates while PDF uses bottom-up ones, so many assertions convert with HEIGHT - y.
 */
package com.bririzo.core.annotation;

import com.bririzo.core.EngineLoader;
import com.bririzo.core.android.graphics.PointF;
import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.common.CPDFDate;
import com.bririzo.core.document.CPDFDocument;
import com.bririzo.core.page.CPDFPage;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLine;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPopup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class AnnotationTest {
    /**
     * Height in points of every page the tests make (612 by 792). The coordinate flips below
     * subtract from it.
     */
    private static final float HEIGHT = 792;

    /**
     * JUnit gives each test method a fresh temporary folder for the PDFs it writes.
     */
    @TempDir
    Path dir;

    /**
     * The native library must be loaded before any test calls the API. EngineLoader.load throws
     * IllegalStateException if it cannot be found, which fails the whole class.
     */
    @BeforeAll
    static void load() {
        EngineLoader.load();
    }

    /**
     * In a new document the inserted page is the only one, so later pageAtIndex(0) calls reach the
     * same page.
     */
    private static CPDFPage newPage(CPDFDocument doc) {
        assertNotNull(doc.insertBlankPage(0, 612, HEIGHT));
        return doc.pageAtIndex(0);
    }

    /**
     * Compares all four edges at once with a tolerance of 0.01, so small float rounding on the way
     * through saving does not fail a test.
     */
    private static void assertRect(RectF expected, RectF actual) {
        assertArrayEquals(new float[]{expected.left, expected.top, expected.right, expected.bottom},
                new float[]{actual.left, actual.top, actual.right, actual.bottom}, 0.01f);
    }

    @Test
    void commonPropertiesAreSavedAndReadBack() throws IOException {
        CPDFDocument doc = CPDFDocument.createDocument();
        CPDFSquareAnnotation square = (CPDFSquareAnnotation) newPage(doc).addAnnot(CPDFAnnotation.Type.SQUARE);
        CPDFDate created = new CPDFDate(2024, 3, 5, 7, 8, 9);
        CPDFDate modified = new CPDFDate(2024, 4, 6, 10, 11, 12);
        // The && chain stops at the first setter that returns false, so this single assertion
        // fails if any property is refused, though it does not say which one.
        assertTrue(square.setRect(new RectF(10, 20, 110, 70)) && square.setBorderColor(0xFF336699)
                && square.setBorderAlpha(128) && square.setFillColor(0xFFFF0000) && square.setFillAlpha(51)
                && square.setBorderStyle(new CPDFBorderStyle(CPDFBorderStyle.Style.Border_Dashed, 2, new float[]{3, 1}))
                && square.setContent("note") && square.setTitle("Ann") && square.setName("id-1")
                && square.setCreationDate(created) && square.setRecentlyModifyDate(modified)
                && square.setLocked(true) && square.setHidden(true));
        Path file = dir.resolve("common.pdf");
        // saveAndReopen closes doc, so from here on only back is used and closed.
        CPDFDocument back = EngineLoader.saveAndReopen(doc, file);
        List<CPDFAnnotation> list = back.pageAtIndex(0).getAnnotations();
        assertEquals(1, list.size());
        CPDFSquareAnnotation read = (CPDFSquareAnnotation) list.get(0);
        assertRect(new RectF(10, 20, 110, 70), read.getRect());
        // The alphas come back as the same 0 to 255 integers written (128 and 51), separate from
        // the alpha byte inside each colour.
        assertEquals(List.of(0xFF336699, 128, 0xFFFF0000, 51), List.of(read.getBorderColor(), read.getBorderAlpha(),
                read.getFillColor(), read.getFillAlpha()));
        assertEquals(new CPDFBorderStyle(CPDFBorderStyle.Style.Border_Dashed, 2, new float[]{3, 1}), read.getBorderStyle());
        assertEquals(List.of("note", "Ann", "id-1"), List.of(read.getContent(), read.getTitle(), read.getName()));
        // Dates are compared as their D: strings because CPDFDate defines no equals; created gives
        // "D:20240305070809".
        assertEquals(CPDFDate.toStandardDate(created), CPDFDate.toStandardDate(read.getCreationDate()));
        assertEquals(CPDFDate.toStandardDate(modified), CPDFDate.toStandardDate(read.getRecentlyModifyDate()));
        assertTrue(read.isLocked() && read.isHidden());
        back.close();
        // PDFBox reads the raw file to prove the top-down rect was stored bottom-up: top 20 and
        // bottom 70 become y 772 and 722 on a page 792 high.
        try (PDDocument pd = Loader.loadPDF(file.toFile())) {
            PDRectangle rect = pd.getPage(0).getAnnotations().get(0).getRectangle();
            assertArrayEquals(new float[]{10, HEIGHT - 70, 110, HEIGHT - 20}, new float[]{rect.getLowerLeftX(),
                    rect.getLowerLeftY(), rect.getUpperRightX(), rect.getUpperRightY()}, 0.01f);
        }
    }

    @Test
    void markupKindsAreSavedAndReadBack() {
        CPDFDocument doc = CPDFDocument.createDocument();
        CPDFPage page = newPage(doc);
        // Four kinds are added in order and later read back by list position, so the test relies
        // on getAnnotations keeping the order of addition.
        CPDFLineAnnotation line = (CPDFLineAnnotation) page.addAnnot(CPDFAnnotation.Type.LINE);
        assertTrue(line.setLinePoints(new PointF(10, 20), new PointF(200, 300))
                && line.setLineType(CPDFLineAnnotation.LineType.LINETYPE_CIRCLE, CPDFLineAnnotation.LineType.LINETYPE_SLASH));
        CPDFInkAnnotation ink = (CPDFInkAnnotation) page.addAnnot(CPDFAnnotation.Type.INK);
        // Two strokes, one of two points and one of a single point, check that each stroke keeps
        // its own length.
        assertTrue(ink.setInkPath(new PointF[][]{{new PointF(1, 2), new PointF(3, 4)}, {new PointF(5, 6)}}));
        CPDFHighlightAnnotation highlight = (CPDFHighlightAnnotation) page.addAnnot(CPDFAnnotation.Type.HIGHLIGHT);
        assertTrue(highlight.setQuadRects(new RectF[]{new RectF(72, 80, 150, 95), new RectF(72, 100, 120, 115)})
                && highlight.setMarkedText("marked words"));
        CPDFFreetextAnnotation freeText = (CPDFFreetextAnnotation) page.addAnnot(CPDFAnnotation.Type.FREETEXT);
        assertTrue(freeText.setFreetextDa(new CPDFTextAttribute("Courier", 14, 0xFF0000FF))
                && freeText.setFreetextAlignment(CPDFFreetextAnnotation.Alignment.ALIGNMENT_RIGHT)
                && freeText.setContentAndRect("Hello", new RectF(300, 300, 400, 340)));
        CPDFDocument back = EngineLoader.saveAndReopen(doc, dir.resolve("markup.pdf"));
        List<CPDFAnnotation> list = back.pageAtIndex(0).getAnnotations();
        PointF[] points = ((CPDFLineAnnotation) list.get(0)).getLinePoints();
        assertArrayEquals(new float[]{10, 20, 200, 300}, new float[]{points[0].x, points[0].y, points[1].x, points[1].y});
        assertEquals(CPDFLineAnnotation.LineType.LINETYPE_CIRCLE, ((CPDFLineAnnotation) list.get(0)).getLineHeadType());
        assertEquals(CPDFLineAnnotation.LineType.LINETYPE_SLASH, ((CPDFLineAnnotation) list.get(0)).getLineTailType());
        PointF[][] path = ((CPDFInkAnnotation) list.get(1)).getInkPath();
        assertEquals(List.of(2, 1), List.of(path[0].length, path[1].length));
        assertEquals(List.of(3f, 4f, 5f, 6f), List.of(path[0][1].x, path[0][1].y, path[1][0].x, path[1][0].y));
        CPDFHighlightAnnotation readHighlight = (CPDFHighlightAnnotation) list.get(2);
        RectF[] quads = readHighlight.getQuadRects();
        assertEquals(2, quads.length);
        assertRect(new RectF(72, 100, 120, 115), quads[1]);
        // No rect was set on the highlight, yet it must read back as the union of its quads: left
        // 72, top 80 and right 150 from the first quad, bottom 115 from the second.
        assertRect(new RectF(72, 80, 150, 115), readHighlight.getRect());
        assertEquals("marked words", readHighlight.getMarkedText());
        CPDFFreetextAnnotation readFreeText = (CPDFFreetextAnnotation) list.get(3);
        CPDFTextAttribute da = readFreeText.getFreetextDa();
        // Font name, size and colour must come back exactly, with no tolerance.
        assertEquals(List.of("Courier", 14f, 0xFF0000FF), List.of(da.getFontName(), da.getFontSize(), da.getColor()));
        assertEquals(CPDFFreetextAnnotation.Alignment.ALIGNMENT_RIGHT, readFreeText.getFreetextAlignment());
        assertEquals("Hello", readFreeText.getContent());
        back.close();
    }

    @Test
    void annotationsOfAPdfMadeElsewhereAreListedAsTheirClasses() throws IOException {
        // Builds a one-page PDF with PDFBox alone, with visible text so that the highlight has
        // words under it.
        String path = dir.resolve("elsewhere.pdf").toString();
        try (PDDocument pd = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(612, HEIGHT));
            pd.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(pd, page)) {
                cs.beginText();
                cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                cs.newLineAtOffset(72, 700);
                cs.showText("Hello world");
                cs.endText();
            }
            PDAnnotationText note = new PDAnnotationText();
            // PDRectangle takes x, y, width and height in bottom-up space, so the note spans 300
            // to 320 by 600 to 620.
            note.setRectangle(new PDRectangle(300, 600, 20, 20));
            note.setContents("a note");
            PDAnnotationTextMarkup highlight = new PDAnnotationHighlight();
            highlight.setRectangle(new PDRectangle(70, 696, 32, 14));
            // The quad spans x 70 to 101 and y 696 to 710. That covers "Hello", which starts at x
            // 72 on baseline 700, but not "world", which is why the marked text read back is just
            // "Hello".
            highlight.setQuadPoints(new float[]{70, 710, 101, 710, 70, 696, 101, 696});
            PDAnnotationLine line = new PDAnnotationLine();
            line.setRectangle(new PDRectangle(100, 100, 100, 100));
            line.setLine(new float[]{100, 100, 200, 200});
            // The popup is on the page too, but it must be missing from the class list below,
            // since types without a class are left out. Four annotations therefore yield three
            // objects.
            page.getAnnotations().addAll(List.of(note, new PDAnnotationPopup(), highlight, line));
            pd.save(path);
        }
        CPDFDocument doc = EngineLoader.open(path);
        List<CPDFAnnotation> list = doc.pageAtIndex(0).getAnnotations();
        assertEquals(List.of(CPDFTextAnnotation.class, CPDFHighlightAnnotation.class, CPDFLineAnnotation.class),
                list.stream().map(Object::getClass).toList());
        assertEquals("a note", list.get(0).getContent());
        CPDFHighlightAnnotation highlight = (CPDFHighlightAnnotation) list.get(1);
        // PDF y 710 and 696 become API top 82 and bottom 96 after subtraction from 792.
        assertRect(new RectF(70, HEIGHT - 710, 101, HEIGHT - 696), highlight.getQuadRects()[0]);
        assertEquals("Hello", highlight.getMarkedText());
        PointF end = ((CPDFLineAnnotation) list.get(2)).getLinePoints()[1];
        // The line's end, (200, 200) in PDF space, reads back as (200, 592) top-down.
        assertEquals(List.of(200f, HEIGHT - 200), List.of(end.x, end.y));
        doc.close();
    }

    @Test
    void updateApGivesEachKindAVisibleAppearance() throws IOException {
        CPDFDocument doc = CPDFDocument.createDocument();
        CPDFPage page = newPage(doc);
        // Nine types, each in its own 50 by 50 square along y 100 to 150, set 60 points apart; for
        // i = 2 the square is x 140 to 190.
        CPDFAnnotation.Type[] types = {CPDFAnnotation.Type.TEXT, CPDFAnnotation.Type.FREETEXT, CPDFAnnotation.Type.LINE,
                CPDFAnnotation.Type.SQUARE, CPDFAnnotation.Type.CIRCLE, CPDFAnnotation.Type.HIGHLIGHT,
                CPDFAnnotation.Type.UNDERLINE, CPDFAnnotation.Type.INK, CPDFAnnotation.Type.REDACT};
        for (int i = 0; i < types.length; i++) {
            RectF rect = new RectF(20 + 60 * i, 100, 70 + 60 * i, 150);
            CPDFAnnotation annot = page.addAnnot(types[i]);
            assertTrue(annot.setRect(rect) && annot.setContent("Text") && annot.setRGBColor(1, 0, 0));
            // Gives the line its end points, CPDFMarkupAnnotation subclasses a quad and ink a
            // stroke, all matching the square; the rest get only rect, content and colour.
            if (annot instanceof CPDFLineAnnotation line) {
                line.setLinePoints(new PointF(rect.left, rect.top), new PointF(rect.right, rect.bottom));
            } else if (annot instanceof CPDFMarkupAnnotation markup) {
                markup.setQuadRects(new RectF[]{rect});
            } else if (annot instanceof CPDFInkAnnotation ink) {
                ink.setInkPath(new PointF[][]{{new PointF(rect.left, rect.top), new PointF(rect.right, rect.bottom)}});
            }
            // A new annotation starts without an appearance, so hasAp turning true shows that
            // updateAp built one; the type name labels any failure.
            assertFalse(annot.hasAp());
            assertTrue(annot.updateAp(), types[i].name());
            assertTrue(annot.hasAp());
        }
        String path = dir.resolve("ap.pdf").toString();
        assertTrue(doc.save(path, CPDFDocument.PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        doc.close();
        // At 72 dpi one point is one pixel and image rows run top-down like API coordinates, so
        // each type's square is checked for at least one non-white pixel.
        BufferedImage image = EngineLoader.render(path, 0);
        for (int i = 0; i < types.length; i++) {
            assertTrue(EngineLoader.inked(image, 20 + 60 * i, 100, 70 + 60 * i, 150) > 0, types[i].name());
        }
    }

    @Test
    void updateApCounterRotatesOnATurnedPage() throws IOException {
        // PDFBox writes a page rotated by 90 degrees, which the engine then opens.
        String path = dir.resolve("turned.pdf").toString();
        try (PDDocument pd = new PDDocument()) {
            PDPage turned = new PDPage(new PDRectangle(612, HEIGHT));
            turned.setRotation(90);
            pd.addPage(turned);
            pd.save(path);
        }
        CPDFDocument doc = EngineLoader.open(path);
        CPDFPage page = doc.pageAtIndex(0);
        CPDFFreetextAnnotation freeText = (CPDFFreetextAnnotation) page.addAnnot(CPDFAnnotation.Type.FREETEXT);
        CPDFLineAnnotation line = (CPDFLineAnnotation) page.addAnnot(CPDFAnnotation.Type.LINE);
        assertTrue(freeText.setContentAndRect("Upright", new RectF(100, 100, 300, 140)));
        assertTrue(line.setLinePoints(new PointF(100, 200), new PointF(300, 200)));
        for (CPDFAnnotation annot : List.of(freeText, line)) {
            // With this switch on, updateAp is expected to build the appearance with the page's
            // rotation. Calling it twice checks that a second rebuild still leaves the rotation at
            // 90 rather than turning it further.
            annot.setAllowCorrectAnnotationAp(true);
            assertTrue(annot.updateAp() && annot.updateAp());
        }
        // Reads the annotations fresh from the page instead of using the two objects already held.
        for (CPDFAnnotation annot : page.getAnnotations()) {
            assertEquals(90, annot.getApRotation());
        }
        String saved = dir.resolve("turned-ap.pdf").toString();
        assertTrue(doc.save(saved, CPDFDocument.PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        doc.close();
        try (PDDocument pd = Loader.loadPDF(new File(saved))) {
            List<PDAnnotation> annots = pd.getPage(0).getAnnotations();
            PDRectangle box = annots.get(0).getNormalAppearanceStream().getBBox();
            // The free text's rect is 200 wide and 40 high, but its appearance is drawn turned, so
            // the box comes out swapped at 40 by 200.
            assertEquals(List.of(40f, 200f), List.of(box.getWidth(), box.getHeight()));
            PDRectangle lineRect = annots.get(1).getRectangle();
            // The horizontal line at API y 200 must be centred at PDF y 592. Its rect's lower-left
            // y plus half its height is checked to within 0.01.
            assertEquals(HEIGHT - 200, lineRect.getLowerLeftY() + lineRect.getHeight() / 2, 0.01f);
        }
    }

    @Test
    void flattenDrawsThePrintedAppearancesAndRemovesTheAnnotations() throws IOException {
        CPDFDocument doc = CPDFDocument.createDocument();
        CPDFPage page = newPage(doc);
        CPDFSquareAnnotation printed = (CPDFSquareAnnotation) page.addAnnot(CPDFAnnotation.Type.SQUARE);
        // The first square keeps its default flags, which must include Print. The second has its
        // flags cleared to 0, so it lacks Print.
        CPDFSquareAnnotation screenOnly = (CPDFSquareAnnotation) page.addAnnot(CPDFAnnotation.Type.SQUARE);
        assertTrue(printed.setRect(new RectF(100, 100, 200, 200)) && printed.setFillColor(0xFFFF0000));
        assertTrue(screenOnly.setRect(new RectF(300, 100, 400, 200)) && screenOnly.setFillColor(0xFF0000FF)
                && screenOnly.setFlags(0) && screenOnly.updateAp());
        assertTrue(page.flatten(CPDFPage.PDFFlattenOption.PDFFlattenOptionPrint));
        // A successful flatten releases every annotation object the page handed out, so even the
        // held printed object is now invalid.
        assertFalse(printed.isValid());
        assertTrue(page.getAnnotations().isEmpty());
        String path = dir.resolve("flat.pdf").toString();
        assertTrue(doc.save(path, CPDFDocument.PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        doc.close();
        try (PDDocument pd = Loader.loadPDF(new File(path))) {
            assertTrue(pd.getPage(0).getAnnotations().isEmpty());
            BufferedImage image = new PDFRenderer(pd).renderImage(0);
            // (150, 150) is the centre of the printed square and must be red. (350, 150) is the
            // centre of the screen-only square and must stay white because that square was
            // dropped.
            assertEquals(0xFF0000, image.getRGB(150, 150) & 0xFFFFFF);
            assertEquals(0xFFFFFF, image.getRGB(350, 150) & 0xFFFFFF);
        }
    }

    @Test
    void flattenAllPagesTakesWidgetsOutOfTheForm() throws IOException {
        // PDFBox builds an AcroForm with one text field whose widget is on the page. A Helvetica
        // resource named Helv is added so the value can be drawn from the default appearance.
        String path = dir.resolve("form.pdf").toString();
        try (PDDocument pd = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(612, HEIGHT));
            pd.addPage(page);
            PDAcroForm form = new PDAcroForm(pd);
            pd.getDocumentCatalog().setAcroForm(form);
            PDResources resources = new PDResources();
            resources.put(org.apache.pdfbox.cos.COSName.getPDFName("Helv"),
                    new PDType1Font(Standard14Fonts.FontName.HELVETICA));
            form.setDefaultResources(resources);
            form.setDefaultAppearance("/Helv 12 Tf 0 g");
            PDTextField field = new PDTextField(form);
            field.setPartialName("name");
            PDAnnotationWidget widget = field.getWidgets().get(0);
            widget.setRectangle(new PDRectangle(100, 600, 200, 30));
            widget.setPage(page);
            widget.setPrinted(true);
            page.getAnnotations().add(widget);
            form.getFields().add(field);
            // setValue makes PDFBox build the widget's appearance from "/Helv 12 Tf 0 g", giving
            // the flatten something to draw.
            field.setValue("Flat value");
            pd.save(path);
        }
        CPDFDocument doc = EngineLoader.open(path);
        assertTrue(doc.flattenAllPages(CPDFPage.PDFFlattenOption.PDFFlattenOptionNormalDisplay));
        String saved = dir.resolve("form-flat.pdf").toString();
        assertTrue(doc.save(saved, CPDFDocument.PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        doc.close();
        try (PDDocument pd = Loader.loadPDF(new File(saved))) {
            // After flattening, the page has no annotations and the form has no fields. The value
            // is now page content that PDFTextStripper extracts as text.
            assertTrue(pd.getPage(0).getAnnotations().isEmpty());
            assertTrue(pd.getDocumentCatalog().getAcroForm().getFields().isEmpty());
            assertTrue(new PDFTextStripper().getText(pd).contains("Flat value"));
        }
    }

    @Test
    void removedAnnotationLeavesTheListAndCanBeAddedBack() {
        CPDFDocument doc = CPDFDocument.createDocument();
        CPDFPage page = newPage(doc);
        CPDFAnnotation note = page.addAnnot(CPDFAnnotation.Type.TEXT);
        // addAnnot already placed the note on the page, so adding it again is refused.
        assertFalse(note.addToPage());
        assertTrue(page.getAnnotations().get(0).removeFromPage());
        // The note was removed through a second object read from the page, so the first object
        // finds it already gone and gets false.
        assertFalse(note.removeFromPage());
        assertTrue(page.getAnnotations().isEmpty());
        // The removed note object stays usable and can be put back, making it the page's only
        // annotation again.
        assertTrue(note.addToPage());
        assertEquals(1, page.getAnnotations().size());
        doc.close();
    }

    @Test
    void invalidAndRefusedInputsChangeNothing() {
        CPDFDocument doc = CPDFDocument.createDocument();
        CPDFPage page = newPage(doc);
        // POLYGON and WIDGET cannot be created this way, so addAnnot returns null for them.
        assertNull(page.addAnnot(CPDFAnnotation.Type.POLYGON));
        assertNull(page.addAnnot(CPDFAnnotation.Type.WIDGET));
        CPDFTextAnnotation note = (CPDFTextAnnotation) page.addAnnot(CPDFAnnotation.Type.TEXT);
        // Each of these is refused: a null border style, transparency above 1, a colour channel
        // above 1, an empty title, and month 13, which CPDFDate.isValid rejects.
        assertFalse(note.setBorderStyle(null));
        assertFalse(note.setTransparency(1.2f));
        assertFalse(note.setRGBColor(0, 2, 0));
        assertFalse(note.setTitle(""));
        assertFalse(note.setCreationDate(new CPDFDate(2024, 13, 1, 0, 0, 0)));
        CPDFLineAnnotation line = (CPDFLineAnnotation) page.addAnnot(CPDFAnnotation.Type.LINE);
        assertFalse(line.setLineType(CPDFLineAnnotation.LineType.LINETYPE_UNKNOWN, CPDFLineAnnotation.LineType.LINETYPE_NONE));
        // The refused call changed nothing, so the head type still reads NONE.
        assertEquals(CPDFLineAnnotation.LineType.LINETYPE_NONE, line.getLineHeadType());
        CPDFFreetextAnnotation freeText = (CPDFFreetextAnnotation) page.addAnnot(CPDFAnnotation.Type.FREETEXT);
        assertFalse(freeText.setFreetextAlignment(CPDFFreetextAnnotation.Alignment.ALIGNMENT_UNKNOW));
        assertFalse(freeText.setBorderStyle(new CPDFBorderStyle(CPDFBorderStyle.Style.Border_Solid, 1, new float[0])));
        CPDFHighlightAnnotation highlight = (CPDFHighlightAnnotation) page.addAnnot(CPDFAnnotation.Type.HIGHLIGHT);
        assertFalse(highlight.setQuadRects(new RectF[0]));
        assertFalse(highlight.setQuadPoints(new PointF[]{new PointF(), new PointF()}));
        // With both quad setters refused, the highlight has no quads, and getQuadRects returns
        // null rather than an empty array.
        assertNull(highlight.getQuadRects());
        note.close();
        assertFalse(note.isValid());
        // After close, every call on the object fails while the document stays open; the || chain
        // fails the test if any call returns true.
        assertFalse(note.setRect(new RectF(0, 0, 10, 10)) || note.updateAp() || note.hasAp() || note.removeFromPage());
        assertNull(note.getTitle());
        doc.close();
    }

    @Test
    void inkSetRectKeepsAStraightHorizontalStrokeFinite() {
        CPDFDocument doc = CPDFDocument.createDocument();
        CPDFInkAnnotation ink = (CPDFInkAnnotation) newPage(doc).addAnnot(CPDFAnnotation.Type.INK);
        // A rect of zero height, with top and bottom both at 100, is accepted.
        assertTrue(ink.setRect(new RectF(10, 100, 200, 100)));
        assertTrue(ink.setInkPath(new PointF[][]{{new PointF(10, 100), new PointF(200, 100)}}));
        // Resizing from that zero-height rect to one 390 wide and 50 high must still leave every
        // point of the horizontal stroke finite, neither NaN nor infinite.
        assertTrue(ink.setRect(new RectF(10, 100, 400, 150)));
        for (PointF p : ink.getInkPath()[0]) {
            assertTrue(Float.isFinite(p.x) && Float.isFinite(p.y));
        }
        doc.close();
    }
}
