/*
 * Tests watermarks from set-up through save, reopen and rendering. Text and image watermarks are
 * configured and created on CPDFDocument, written and reopened through EngineLoader, then checked
 * three ways: by reading their settings back, by rendering pages to pixels, and by extracting text
 * with PDFBox. One test follows several handles on the same watermark across update, release, a
 * page insert and clear; the last test checks which settings are refused. Small helpers build
 * blank documents, paint solid images and read pixels and page text.
 */
package com.bririzo.core.watermark;

import com.bririzo.core.EngineLoader;
import com.bririzo.core.document.CPDFDocument;
import com.bririzo.core.watermark.CPDFWatermark.Horizalign;
import com.bririzo.core.watermark.CPDFWatermark.Type;
import com.bririzo.core.watermark.CPDFWatermark.Vertalign;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class CPDFWatermarkTest {

    /**
     * JUnit gives each test its own fresh temporary folder for the files it writes.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void load() {
        EngineLoader.load();
    }

    /**
     * Each page is 300 by 400 points and is inserted at index i, so the pages keep their order.
     */
    private static CPDFDocument newDocument(int pages) {
        CPDFDocument doc = CPDFDocument.createDocument();
        for (int i = 0; i < pages; i++) {
            doc.insertBlankPage(i, 300, 400);
        }
        return doc;
    }

    /**
     * page is 0-based, but PDFTextStripper counts from 1; start and end are set alike so that only
     * this page is read.
     */
    private static String text(String path, int page) throws IOException {
        try (PDDocument pd = Loader.loadPDF(new File(path))) {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setStartPage(page + 1);
            stripper.setEndPage(page + 1);
            return stripper.getText(pd);
        }
    }

    private static int rgb(BufferedImage image, int x, int y) {
        // The mask drops alpha, so pixels compare as 0xRRGGBB.
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    /**
     * TYPE_INT_ARGB keeps the alpha of argb in every pixel.
     */
    private static BufferedImage image(int w, int h, int argb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, argb);
            }
        }
        return image;
    }

    @Test
    void textWatermarkIsDrawnOnItsPagesAndReadBackAfterReopen() throws IOException {
        CPDFDocument doc = newDocument(2);
        CPDFWatermark mark = doc.createWatermark(Type.WATERMARK_TYPE_TEXT);
        assertInstanceOf(CPDFTextWatermark.class, mark);
        assertTrue(mark.setText("DRAFT"));
        assertTrue(mark.setFontName("Courier"));
        assertTrue(mark.setFontSize(20));
        assertTrue(mark.setTextRGBColor(0x336699));
        assertTrue(mark.setScale(1.5f));
        assertTrue(mark.setRotation(30));
        assertTrue(mark.setOpacity(0.5f));
        assertTrue(mark.setVertalign(Vertalign.WATERMARK_VERTALIGN_TOP));
        assertTrue(mark.setHorizalign(Horizalign.WATERMARK_HORIZALIGN_RIGHT));
        assertTrue(mark.setVertOffset(10));
        assertTrue(mark.setHorizOffset(-20));
        // The page string counts from 1, so "2" puts the mark on page index 1 only; the renders
        // below check both pages.
        assertTrue(mark.setPages("2"));
        assertTrue(mark.setFront(false));
        // Full screen with the spacings below tiles the text across the page instead of drawing it
        // once.
        assertTrue(mark.setFullScreen(true));
        assertTrue(mark.setHorizontalSpacing(15));
        assertTrue(mark.setVerticalSpacing(25));
        assertTrue(mark.create());
        assertEquals(1, doc.getWatermarkCount());

        Path file = dir.resolve("text.pdf");
        // The settings below are read from the saved file, not from the watermark object set up
        // above.
        CPDFDocument reopened = EngineLoader.saveAndReopen(doc, file);
        assertEquals(1, reopened.getWatermarkCount());
        CPDFWatermark read = reopened.getWatermark(0);
        assertInstanceOf(CPDFTextWatermark.class, read);
        assertEquals(Type.WATERMARK_TYPE_TEXT, read.getType());
        assertEquals("DRAFT", read.getText());
        assertEquals("Courier", read.getFontName());
        assertEquals(20, read.getFontSize());
        // The colour was set without alpha but comes back with 0xFF alpha.
        assertEquals(0xFF336699, read.getTextRGBColor());
        assertEquals(1.5f, read.getScale());
        assertEquals(30, read.getRotation());
        assertEquals(0.5f, read.getOpacity());
        assertEquals(Vertalign.WATERMARK_VERTALIGN_TOP, read.getVertalign());
        assertEquals(Horizalign.WATERMARK_HORIZALIGN_RIGHT, read.getHorizalign());
        assertEquals(10, read.getVertOffset());
        assertEquals(-20, read.getHorizOffset());
        assertEquals("2", read.getPages());
        assertFalse(read.isFront());
        assertTrue(read.isFullScreen());
        assertEquals(15, read.getHorizontalSpacing());
        assertEquals(25, read.getVerticalSpacing());
        reopened.close();

        String path = file.toString();
        assertEquals(0, EngineLoader.inked(EngineLoader.render(path, 0)));
        assertTrue(EngineLoader.inked(EngineLoader.render(path, 1)) > 0);
        String shown = text(path, 1).replaceAll("\\s", "");
        // The split limit of -1 keeps trailing empty pieces, so n copies of DRAFT give n+1 pieces;
        // more than 3 pieces means at least three copies, showing the text was tiled.
        assertTrue(shown.split("DRAFT", -1).length > 3, "tiled: " + shown);
        assertFalse(text(path, 0).contains("DRAFT"));
    }

    @Test
    void imageWatermarkFromFilesWithMaskIsDrawnAndSavedBack() throws IOException {
        BufferedImage red = image(20, 10, 0xFFFF0000);
        BufferedImage mask = image(20, 10, 0xFF000000);
        // The mask's left 10 columns become white and the right 10 stay black; the saved mask is
        // later checked at x 5 (white) and x 15 (black).
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                mask.setRGB(x, y, 0xFFFFFFFF);
            }
        }
        File img = dir.resolve("red.png").toFile();
        File smask = dir.resolve("mask.png").toFile();
        ImageIO.write(red, "png", img);
        ImageIO.write(mask, "png", smask);

        CPDFDocument doc = newDocument(1);
        CPDFWatermark mark = doc.createWatermark(Type.WATERMARK_TYPE_IMG);
        assertInstanceOf(CPDFImageWatermark.class, mark);
        // The 20 by 10 pixel image is drawn at 100 by 50 points, so each mask half covers 50
        // points.
        assertTrue(mark.setImage(img.getPath(), smask.getPath(), 100, 50));
        assertTrue(mark.setHorizalign(Horizalign.WATERMARK_HORIZALIGN_LEFT));
        assertTrue(mark.setVertOffset(30));
        assertTrue(mark.create());

        Path file = dir.resolve("image.pdf");
        CPDFDocument reopened = EngineLoader.saveAndReopen(doc, file);
        BufferedImage page = EngineLoader.render(file.toString(), 0);
        // 100 x 50 points at the left edge, centred 30 points below the middle: y 205..255
        assertEquals(0xFF0000, rgb(page, 25, 230));
        // x 75 is in the right half, where the black mask hides the image and the page shows
        // white.
        assertEquals(0xFFFFFF, rgb(page, 75, 230));
        // y 195 is above the image's top edge of 205.
        assertEquals(0xFFFFFF, rgb(page, 25, 195));

        CPDFWatermark read = reopened.getWatermark(0);
        assertInstanceOf(CPDFImageWatermark.class, read);
        assertEquals(Horizalign.WATERMARK_HORIZALIGN_LEFT, read.getHorizalign());
        assertEquals(30, read.getVertOffset());
        File outImg = dir.resolve("out.png").toFile();
        File outMask = dir.resolve("out-mask.png").toFile();
        assertTrue(read.saveImage(outImg.getPath(), outMask.getPath()));
        BufferedImage savedImg = ImageIO.read(outImg);
        BufferedImage savedMask = ImageIO.read(outMask);
        // The saved image keeps its source width of 20 pixels, not the 100-point drawn width.
        assertEquals(20, savedImg.getWidth());
        assertEquals(0xFF0000, rgb(savedImg, 5, 5));
        assertEquals(0xFFFFFF, rgb(savedMask, 5, 5));
        // The mask's black right half reads back as 0.
        assertEquals(0, rgb(savedMask, 15, 5));
        reopened.close();
    }

    @Test
    void updateRedrawsInFrontOrBehindAndClearRemovesIt() throws IOException {
        // A page with a black square in its middle (x and y 130..170)
        File input = dir.resolve("input.pdf").toFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(300, 400));
            pd.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(pd, page)) {
                // PDF y counts from the bottom: the square spans y 180..220 there and, on the
                // 400-point page, also 180..220 from the top, so render pixel (150, 200) is inside
                // it.
                cs.addRect(130, 180, 40, 40);
                cs.fill();
            }
            pd.save(input);
        }
        CPDFDocument doc = EngineLoader.open(input.getPath());
        CPDFWatermark mark = doc.createWatermark(Type.WATERMARK_TYPE_IMG);
        // With the default centre alignment, the 100-point square covers x 100..200 and y
        // 150..250, over the black square.
        assertTrue(mark.setImage(image(4, 4, 0xFF0000FF), 100, 100));
        assertTrue(mark.create());
        String front = dir.resolve("front.pdf").toString();
        assertTrue(doc.save(front, CPDFDocument.PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        // Created watermarks are drawn in front by default, so blue covers the black square's
        // centre.
        assertEquals(0x0000FF, rgb(EngineLoader.render(front, 0), 150, 200));

        // Another handle on the same watermark changes it; both stay usable after one is released.
        CPDFWatermark other = doc.getWatermark(0);
        CPDFWatermark third = doc.getWatermark(0);
        // third is released first to show that releasing one handle leaves the other usable.
        assertTrue(third.release());
        assertTrue(other.setFront(false));
        // update redraws the same watermark; the count stays 1, so it is replaced, not added.
        assertTrue(other.update());
        assertEquals(1, doc.getWatermarkCount());
        String behind = dir.resolve("behind.pdf").toString();
        assertTrue(doc.save(behind, CPDFDocument.PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        BufferedImage page = EngineLoader.render(behind, 0);
        // Drawn behind, the watermark is covered by the black square, but it still shows at x 110,
        // outside the square.
        assertEquals(0x000000, rgb(page, 150, 200));
        assertEquals(0x0000FF, rgb(page, 110, 200));

        // A page insert releases the watermark objects, not the watermark.
        assertNotNull(doc.insertBlankPage(1, 300, 400));
        // The insert invalidates every existing handle, so the watermark must be fetched again.
        assertFalse(mark.isValid());
        assertFalse(other.isValid());
        assertEquals(1, doc.getWatermarkCount());
        CPDFWatermark again = doc.getWatermark(0);
        CPDFWatermark stale = doc.getWatermark(0);
        // The update after the insert also draws the mark on the new page at index 1.
        assertTrue(again.update());
        String both = dir.resolve("both.pdf").toString();
        assertTrue(doc.save(both, CPDFDocument.PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        assertEquals(0x0000FF, rgb(EngineLoader.render(both, 1), 150, 200));

        // clear removes the watermark from the document and invalidates the handle it was called
        // on.
        assertTrue(again.clear());
        assertFalse(again.isValid());
        assertEquals(0, doc.getWatermarkCount());
        // stale was fetched before clear, and both calls are now refused.
        assertFalse(stale.update());
        assertFalse(stale.clear());
        String cleared = dir.resolve("cleared.pdf").toString();
        assertTrue(doc.save(cleared, CPDFDocument.PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        CPDFWatermark next = doc.createWatermark(Type.WATERMARK_TYPE_TEXT);
        assertTrue(next.setText("next") && next.create());
        // Even after a new watermark exists at index 0, the stale handle still does not attach to
        // it.
        assertFalse(stale.clear());
        assertEquals(1, doc.getWatermarkCount());
        doc.close();
        // "cleared" was saved before next was created: 1600 is the 40 by 40 black square alone,
        // and the inserted page is blank.
        assertEquals(1600, EngineLoader.inked(EngineLoader.render(cleared, 0)));
        assertEquals(0, EngineLoader.inked(EngineLoader.render(cleared, 1)));
        try (PDDocument pd = Loader.loadPDF(new File(cleared))) {
            // The cleared page's resources keep no XObject, so clear removed the watermark's
            // drawing as well as hiding it.
            assertFalse(pd.getPage(0).getResources().getXObjectNames().iterator().hasNext());
        }
    }

    @Test
    void settingsOutsideTheirRulesAreRefused() {
        CPDFDocument doc = newDocument(2);
        // An unknown type gives no watermark object at all.
        assertNull(doc.createWatermark(Type.WATERMARK_TYPE_UNKWON));
        CPDFWatermark text = doc.createWatermark(Type.WATERMARK_TYPE_TEXT);
        CPDFWatermark image = doc.createWatermark(Type.WATERMARK_TYPE_IMG);

        assertFalse(text.setVertalign(Vertalign.WATERMARK_VERTALIGN_UNKOWN));
        assertFalse(text.setHorizalign(Horizalign.WATERMARK_HORIZALIGN_UNKOWN));
        // The refused setters leave the default centre alignment in place.
        assertEquals(Vertalign.WATERMARK_VERTALIGN_CENTER, text.getVertalign());
        assertEquals(Horizalign.WATERMARK_HORIZALIGN_CENTER, text.getHorizalign());
        // Opacity above 1, a font size of 0 and a negative spacing are all refused.
        assertFalse(text.setOpacity(1.5f));
        assertFalse(text.setFontSize(0));
        assertFalse(text.setHorizontalSpacing(-1));

        // Each is refused: page 0, a reversed range, a non-number, an open range, an empty item,
        // and page 3 of a two-page document.
        for (String pages : new String[]{"0", "2-1", "x", "1-", "1,,2", "3"}) {
            assertFalse(text.setPages(pages), pages);
        }
        // Refused page strings leave the empty default unchanged.
        assertEquals("", text.getPages());
        // Spaces after commas are accepted and kept as written.
        assertTrue(text.setPages("1, 2"));
        assertEquals("1, 2", text.getPages());

        // Text settings belong to text watermarks, images to image watermarks.
        assertFalse(image.setText("x"));
        assertNull(image.getText());
        assertFalse(text.setImage(image(2, 2, 0xFF000000), 10, 10));
        // An image path with no file behind it is refused.
        assertFalse(image.setImage(dir.resolve("missing.png").toString(), null, 10, 10));

        // Nothing to draw yet: no text, no image.
        assertFalse(text.create());
        assertFalse(image.create());
        assertEquals(0, doc.getWatermarkCount());
        assertTrue(text.setText("A"));
        assertTrue(text.create());
        // A second create on the same object is refused, and the count stays 1.
        assertFalse(text.create());
        assertEquals(1, doc.getWatermarkCount());

        // Release frees only the handle: the created watermark stays in the document, and the
        // released object reads its text as "".
        assertTrue(text.release());
        assertFalse(text.isValid());
        assertFalse(text.release());
        assertFalse(text.update());
        assertEquals("", text.getText());
        assertEquals(1, doc.getWatermarkCount());
        doc.close();
    }
}
