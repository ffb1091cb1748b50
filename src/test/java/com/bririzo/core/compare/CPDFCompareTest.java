/*
 * Drives CPDFCompare and CPDFCompareDrawings through the native engine on small PDFs built with
 * PDFBox, then reads the engine's results and output back with PDFBox. The pdf helper draws a
 * fixed line of green text and an optional image at known points, so x() and the rectangle helpers
 * can predict each result's position. A CPDFCompare from createCompare runs doCompare on page
 * pairs and collects results and running totals, and generateNewDoc writes a highlighted file only
 * after a compare has run. CPDFCompareDrawings overlays whole documents into a new document from
 * getDocGenerate. Every test opens its documents after the engine is loaded once for the class and
 * closes them at the end.
 */
package com.bririzo.core.compare;

import com.bririzo.core.EngineLoader;
import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.compare.CPDFCompareResult.CompResType;
import com.bririzo.core.document.CPDFDocument;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.blend.BlendMode;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CPDFCompareTest {
    /**
     * Shared by the page generator and x(), so the predicted text positions use the same glyph
     * widths as the drawn text.
     */
    private static final PDType1Font FONT = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    private static final String BASE = "The quick brown fox jumps over the lazy dog";
    /**
     * Against BASE, "brown" becomes "red", "the" before "lazy" is dropped and "now" is added,
     * which is one replace, one delete and one insert.
     */
    private static final String COMP = "The quick red fox jumps over lazy dog now";

    @TempDir
    Path dir;

    @BeforeAll
    static void load() {
        EngineLoader.load();
    }

    /**
     * Pages of 400 x 300 points with the text at (50, 250) in green and an image of imageSize
     * points (none for 0) at (50, 100) in PDF user space.
     */
    private String pdf(String name, int imageSize, String... pageTexts) throws IOException {
        File file = dir.resolve(name).toFile();
        // The same 4 x 4 image, with one red pixel, is stretched to an imageSize square on every
        // page.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 2, 0xFF0000);
        try (PDDocument pd = new PDDocument()) {
            for (String text : pageTexts) {
                PDPage page = new PDPage(new PDRectangle(400, 300));
                pd.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(pd, page)) {
                    // This green fill (0, 0.5, 0) is the page's own colour, which the overlay test
                    // checks is replaced.
                    cs.setNonStrokingColor(0, 0.5f, 0);
                    cs.beginText();
                    cs.setFont(FONT, 12);
                    cs.newLineAtOffset(50, 250);
                    cs.showText(text);
                    cs.endText();
                    // An imageSize of 0 leaves a text-only page, which lets a test produce an
                    // image deletion.
                    if (imageSize > 0) {
                        cs.drawImage(LosslessFactory.createFromImage(pd, image), 50, 100, imageSize, imageSize);
                    }
                }
            }
            pd.save(file);
        }
        return file.getPath();
    }

    /**
     * The x of the text's end, for text that begins at x 50.
     */
    private static float x(String text) throws IOException {
        // Glyph widths are in thousandths of the font size, so at 12 points a string 2000 units
        // wide ends at 50 + 2000 / 1000 * 12 = 74.
        return 50 + FONT.getStringWidth(text) / 1000 * 12;
    }

    private static void assertRect(float left, float top, float right, float bottom, RectF r) {
        // A tolerance of half a point absorbs rounding between the engine's glyph boxes and
        // PDFBox's widths.
        assertArrayEquals(new float[]{left, top, right, bottom}, new float[]{r.left, r.top, r.right, r.bottom}, 0.5f);
    }

    /**
     * Results use top-down page coordinates, so the baseline at PDF y 250 on a 300-high page
     * becomes 50, and the top of a 12-point line must lie between 38 and 50.
     */
    private static void assertText(float left, float right, RectF r) {
        assertEquals(left, r.left, 0.5f);
        assertEquals(right, r.right, 0.5f);
        assertEquals(50, r.bottom, 0.5f);
        assertTrue(r.top < 50 && r.top > 38);
    }

    /**
     * Result types are gathered as ints so they can be compared with lists of
     * CompResType.getValue().
     */
    private static List<Integer> types(List<CPDFCompareResult> results) {
        List<Integer> types = new ArrayList<>();
        results.forEach(r -> types.add(r.resultType));
        return types;
    }

    /**
     * The operands of each "rg" of a content stream.
     */
    private static List<List<Float>> fillColors(PDFStreamParser parser) throws IOException {
        List<List<Float>> colors = new ArrayList<>();
        List<Float> operands = new ArrayList<>();
        // Numbers are collected since the last operator, copied when that operator is "rg", and
        // cleared after every operator, so only the operands directly before each "rg" are kept.
        for (Object token : parser.parse()) {
            if (token instanceof COSNumber) {
                operands.add(((COSNumber) token).floatValue());
            } else if (token instanceof Operator) {
                if (((Operator) token).getName().equals("rg")) {
                    colors.add(List.copyOf(operands));
                }
                operands.clear();
            }
        }
        return colors;
    }

    @Test
    void compareFindsReplacedDeletedInsertedWordsAndChangedImagesAndWritesTheHighlights() throws IOException {
        // The image sits at the same place on both pages, but 40 points against 60 points, so it
        // counts as a size change.
        String basePath = pdf("base.pdf", 40, BASE);
        String compPath = pdf("comp.pdf", 60, COMP);
        // The base file's bytes are kept to show at the end that comparing and generating leave
        // the base file unchanged.
        byte[] baseBytes = Files.readAllBytes(Path.of(basePath));
        CPDFDocument base = EngineLoader.open(basePath);
        CPDFDocument comp = EngineLoader.open(compPath);
        CPDFCompare compare = base.createCompare(comp);
        // Sets the delete colour at full opacity; its red, green and blue parts later appear as
        // the fill 1 0 1 in the generated page.
        assertTrue(compare.setDeleteResColor(0xFFFF00FF));
        assertTrue(compare.setDeleteResTransparency(255));

        CPDFCompareResults results = compare.doCompare(0, 0, CPDFCompare.CompType.COMPAREALL.id, true);

        List<CPDFCompareResult> text = results.getTextResults();
        // Text results come in their order along the line: the replaced "brown", the deleted
        // "the", then the inserted "now".
        assertEquals(List.of(CompResType.REPLACE.getValue(), CompResType.DELETED.getValue(),
                CompResType.INSERT.getValue()), types(text));
        assertEquals(1, results.getDeleteCount());
        assertEquals(1, results.getInsertCount());
        assertEquals(1, results.getReplaceCount());
        // The replaced word starts at the same x on both pages because the preceding "The quick "
        // is identical, and it ends where "brown" and "red" end respectively.
        assertText(x("The quick "), x("The quick brown"), text.get(0).oldRect);
        assertText(x("The quick "), x("The quick red"), text.get(0).compRect);
        assertText(x("The quick brown fox jumps over "), x("The quick brown fox jumps over the"), text.get(1).oldRect);
        // An inserted word has a place only on the comp page, so only compRect is checked, yet
        // oldPageIndex still names base page 0.
        assertText(x("The quick red fox jumps over lazy dog "), x(COMP), text.get(2).compRect);
        assertEquals(0, text.get(2).oldPageIndex);

        List<CPDFCompareResult> images = results.getImageResults();
        assertEquals(List.of(CompResType.IMAGE_SIZE_CHANGED.getValue()), types(images));
        // The image at PDF y 100 with size 40 covers y 100 to 140, which on the 300-high page is
        // top 300 - 140 = 160 and bottom 200; at size 60 the top becomes 300 - 160 = 140.
        assertRect(50, 160, 90, 200, images.get(0).oldRect);
        assertRect(50, 140, 110, 200, images.get(0).compRect);

        // Comparing the same pages again replaces their results instead of adding to the totals.
        compare.doCompare(0, 0, CPDFCompare.CompType.COMPAREALL.id, true);
        // Still 1 because the same page pair was compared twice, and the single modification is
        // the image change.
        assertEquals(1, compare.getMaxPagesCount());
        assertEquals(1, compare.getTotalDeleteCount());
        assertEquals(1, compare.getTotalInsertCount());
        assertEquals(1, compare.getTotalReplaceCount());
        assertEquals(1, compare.getTotalModifyCount());

        File out = dir.resolve("diff.pdf").toFile();
        // Only accepted after a doCompare has produced results; the refusal test shows it failing
        // on a fresh compare.
        assertTrue(compare.generateNewDoc(out.getPath()));
        try (PDDocument pd = Loader.loadPDF(out)) {
            assertEquals(1, pd.getNumberOfPages());
            // The width of 800 is the sum of the two 400-point pages' widths.
            assertEquals(800, pd.getPage(0).getMediaBox().getWidth(), 0.01f);
            // The delete highlight shows up as a fill of 1 0 1 in the page's content stream.
            assertTrue(fillColors(new PDFStreamParser(pd.getPage(0))).contains(List.of(1f, 0f, 1f)));
            String shown = new PDFTextStripper().getText(pd);
            // "brown" exists only in base and "now" only in comp, so the output page carries the
            // text of both pages.
            assertTrue(shown.contains("brown") && shown.contains("now"), shown);
        }
        base.close();
        comp.close();
        assertArrayEquals(baseBytes, Files.readAllBytes(Path.of(basePath)));
    }

    @Test
    void theTypeChoosesTextOrImagesAndEqualPagesGiveNoResults() throws IOException {
        // Base has two identical pages, so base page 1 against comp page 0 has the same text and
        // differs only in image size.
        CPDFDocument base = EngineLoader.open(pdf("base.pdf", 40, BASE, BASE));
        CPDFDocument comp = EngineLoader.open(pdf("comp.pdf", 60, BASE));
        // The two-argument form names the base document explicitly.
        CPDFCompare compare = base.createCompare(base, comp);

        // ONLYTEXT reports nothing here even though the images differ, and the image list stays
        // empty too.
        CPDFCompareResults text = compare.doCompare(1, 0, CPDFCompare.CompType.ONLYTEXT.id, false);
        assertTrue(text.getTextResults().isEmpty() && text.getImageResults().isEmpty());
        assertEquals(0, text.getDeleteCount() + text.getInsertCount() + text.getReplaceCount());

        CPDFCompareResults image = compare.doCompare(0, 0, CPDFCompare.CompType.ONLYIMAGE.id, false);
        assertTrue(image.getTextResults().isEmpty());
        assertEquals(List.of(CompResType.IMAGE_SIZE_CHANGED.getValue()), types(image.getImageResults()));
        // Two because the pairs (1, 0) and (0, 0) were compared, while the single modification
        // comes from the image compare only.
        assertEquals(2, compare.getMaxPagesCount());
        assertEquals(1, compare.getTotalModifyCount());

        CPDFDocument bare = EngineLoader.open(pdf("bare.pdf", 0, BASE));
        // The bare page has no image, so base's image is reported as DELETED with its rectangle on
        // the base page.
        CPDFCompareResults deleted = base.createCompare(bare).doCompare(0, 0, CPDFCompare.CompType.ONLYIMAGE.id, false);
        assertEquals(List.of(CompResType.DELETED.getValue()), types(deleted.getImageResults()));
        assertRect(50, 160, 90, 200, deleted.getImageResults().get(0).oldRect);
        assertEquals(1, deleted.getDeleteCount());
        base.close();
        comp.close();
        bare.close();
    }

    @Test
    void badPagesTypesValuesAndClosedDocumentsAreRefused() throws IOException {
        CPDFDocument base = EngineLoader.open(pdf("base.pdf", 40, BASE));
        CPDFDocument comp = EngineLoader.open(pdf("comp.pdf", 40, COMP));
        CPDFCompare compare = base.createCompare(comp);
        // Base has only page 0, so page 1 and page -1 are refused, as is type 3, which is none of
        // the CompType ids used in these tests.
        assertNull(compare.doCompare(1, 0, CPDFCompare.CompType.COMPAREALL.id, true));
        assertNull(compare.doCompare(0, -1, CPDFCompare.CompType.COMPAREALL.id, true));
        assertNull(compare.doCompare(0, 0, 3, true));
        // Refused calls record nothing, so no page pair is counted and generateNewDoc has no
        // results to write.
        assertEquals(0, compare.getMaxPagesCount());
        assertFalse(compare.generateNewDoc(dir.resolve("none.pdf").toString()));
        // Transparency is accepted only within 0 to 255.
        assertFalse(compare.setInsertResTransparency(256));
        assertFalse(compare.setDeleteResTransparency(-1));
        CPDFCompareDrawings drawings = base.createCompareDrawings(comp);
        // Blend mode 16 and an alpha above 1 are refused.
        assertFalse(drawings.setBlendMode(16));
        assertFalse(drawings.setFillAlphaCompare(1.5f));
        // Stays null until compareContent has run.
        assertNull(drawings.getDocGenerate());

        // Closing comp makes new compare objects fail and makes the existing compare and drawings
        // refuse to run.
        comp.close();
        assertNull(base.createCompare(comp));
        assertNull(base.createCompareDrawings(comp));
        assertNull(compare.doCompare(0, 0, CPDFCompare.CompType.COMPAREALL.id, true));
        assertFalse(drawings.compareContent());
        base.close();
    }

    @Test
    void compareContentOverlaysThePagesInTheirColoursAlphasAndBlendMode() throws IOException {
        CPDFDocument base = EngineLoader.open(pdf("base.pdf", 40, BASE));
        // Comp has two pages while base has one, so the overlay must cope with a page that has no
        // counterpart.
        CPDFDocument comp = EngineLoader.open(pdf("comp.pdf", 40, COMP, "Second page"));
        CPDFCompareDrawings drawings = base.createCompareDrawings(comp);
        assertTrue(drawings.setColorCompare(0xFFFF0000));
        assertTrue(drawings.setColorCompared(0xFF0000FF));
        assertTrue(drawings.setStrokeAlphaCompare(0.25f));
        assertTrue(drawings.setFillAlphaCompared(0.5f));
        // Blend mode 1 appears as MULTIPLY on the second graphics state of the written page.
        assertTrue(drawings.setBlendMode(1));
        assertTrue(drawings.compareContent());

        CPDFDocument overlay = drawings.getDocGenerate();
        // Two pages here, matching comp's page count although base has only one page.
        assertEquals(2, overlay.getPageCount());
        assertNotNull(overlay.pageAtIndex(0));
        File out = dir.resolve("overlay.pdf").toFile();
        assertTrue(overlay.save(out.getPath(), CPDFDocument.PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        overlay.close();

        try (PDDocument pd = Loader.loadPDF(out)) {
            assertEquals(2, pd.getNumberOfPages());
            PDPage first = pd.getPage(0);
            List<PDExtendedGraphicsState> states = new ArrayList<>();
            first.getResources().getExtGStateNames().forEach(n -> states.add(first.getResources().getExtGState(n)));
            // The first graphics state carries the Compare alpha (stroke 0.25) and the second the
            // Compared alpha (fill 0.5) and the blend mode, while alphas that were not set stay at
            // 1.
            assertEquals(List.of(0.25f, 1f), List.of(states.get(0).getStrokingAlphaConstant(), states.get(1).getStrokingAlphaConstant()));
            assertEquals(List.of(1f, 0.5f), List.of(states.get(0).getNonStrokingAlphaConstant(), states.get(1).getNonStrokingAlphaConstant()));
            assertEquals(BlendMode.MULTIPLY, states.get(1).getBlendMode());
            List<List<Float>> colors = new ArrayList<>();
            // Each overlaid page is drawn through a form XObject, so the fill colours are
            // collected from their streams.
            for (COSName name : first.getResources().getXObjectNames()) {
                colors.addAll(fillColors(new PDFStreamParser((PDFormXObject) first.getResources().getXObject(name))));
            }
            assertTrue(colors.contains(List.of(1f, 0f, 0f)) && colors.contains(List.of(0f, 0f, 1f)));
            assertFalse(colors.contains(List.of(0f, 0.5f, 0f)), "the pages' own colours are replaced");
            String shown = new PDFTextStripper().getText(pd);
            // "Second" comes from comp's second page, which has no base page beside it, so that
            // page is still drawn.
            assertTrue(shown.contains("brown") && shown.contains("now") && shown.contains("Second"), shown);
        }
        base.close();
        comp.close();
    }
}
