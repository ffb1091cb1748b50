/*
 * Tests each kind of content a stamp annotation can carry (standard, text, digital, image and raw
 * pixels), how the kinds replace one another, and that each survives saving. newStamp makes a
 * one-page 300 by 200 document with a stamp at the rectangle 50, 50 to 250, 110. Most tests then
 * call reopen, which saves to saved.pdf and puts the reopened copy in doc, so the AfterEach close
 * acts on that copy. Results are checked through the engine's getters, through the saved
 * appearance's content read with PDFBox (shownText), and by rendering the saved page and looking
 * for the stamp's colour inside its rectangle (inkInStamp).
 */
package com.bririzo.core.annotation;

import com.bririzo.core.EngineLoader;
import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.annotation.CPDFAnnotation.AppearanceType;
import com.bririzo.core.annotation.CPDFStampAnnotation.DigitalStamp;
import com.bririzo.core.annotation.CPDFStampAnnotation.StampType;
import com.bririzo.core.annotation.CPDFStampAnnotation.StandardStamp;
import com.bririzo.core.annotation.CPDFStampAnnotation.TextStamp;
import com.bririzo.core.annotation.CPDFStampAnnotation.TextStampColor;
import com.bririzo.core.annotation.CPDFStampAnnotation.TextStampShape;
import com.bririzo.core.document.CPDFDocument;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class StampAnnotationTest {
    /**
     * Opaque ARGB values: alpha in the top byte, then red, green and blue.
     */
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;

    @TempDir
    Path dir;
    /**
     * There is no BeforeEach, so each test sets this itself, through newStamp or directly, before
     * close runs.
     */
    private CPDFDocument doc;

    @BeforeAll
    static void load() {
        EngineLoader.load();
    }

    @AfterEach
    void close() {
        doc.close();
    }

    @Test
    void standardStampShowsItsName() throws IOException {
        assertTrue(newStamp().setStandardStamp(StandardStamp.NOTAPPROVED));
        assertEquals(StandardStamp.NOTAPPROVED, reopen().getStandardStamp());
        // A standard stamp draws its label as text: NOTAPPROVED shows as (NOT APPROVED).
        assertTrue(shownText().contains("(NOT APPROVED) Tj"));
        // The rendered stamp is expected to have ink close to the colour (204, 0, 0).
        assertTrue(inkInStamp(EngineLoader.render(saved().getPath(), 0), new Color(204, 0, 0)));
    }

    @Test
    void textStampShowsTextAndDateInItsShapeAndColour() throws IOException {
        // Shape and colour go in as their enums' id values and come back as enum constants.
        TextStamp set = new TextStamp("Reviewed", "2024-05-01", TextStampShape.TEXTSTAMP_LEFT_TRIANGLE.id,
                TextStampColor.TEXTSTAMP_GREEN.id);
        assertTrue(newStamp().setTextStamp(set));
        TextStamp read = reopen().getTextStamp();
        assertEquals("Reviewed", read.getContent());
        assertEquals("2024-05-01", read.getDate());
        assertEquals(TextStampShape.TEXTSTAMP_LEFT_TRIANGLE, read.getTextStampShape());
        assertEquals(TextStampColor.TEXTSTAMP_GREEN, read.getTextStampColor());
        String shown = shownText();
        assertTrue(shown.contains("(Reviewed) Tj") && shown.contains("(2024-05-01) Tj"));
        BufferedImage page = EngineLoader.render(saved().getPath(), 0);
        assertTrue(inkInStamp(page, new Color(0, 128, 0)));
        // The test expects pixel (51, 51), just inside the stamp's corner, to stay white, so the
        // left-triangle shape does not fill the whole rectangle.
        assertEquals(Color.WHITE.getRGB(), page.getRGB(51, 51));
    }

    @Test
    void digitalStampKeepsItsValuesAndAlpha() throws IOException {
        // Alpha 128 out of 255, about half opaque.
        assertTrue(newStamp().setDigitalStamp(new DigitalStamp("Sales", "2024-05-01", "Jane Doe", BLUE, 128)));
        CPDFStampAnnotation stamp = reopen();
        DigitalStamp read = stamp.getDigitalStamp();
        assertEquals("Sales", read.getUnit());
        assertEquals("2024-05-01", read.getDate());
        assertEquals("Jane Doe", read.getFullName());
        assertEquals(BLUE, read.getColor());
        assertEquals(128, read.getAlpha());
        assertTrue(shownText().contains("(Jane Doe) Tj"));
        int[] shown = stamp.getAppearanceByPixel(100, 30, AppearanceType.Normal);
        // >>> 24 takes the top byte, the alpha, as 0 to 255 with no sign; e.g. 0xFF0000FF >>> 24 =
        // 255. At alpha 128 no pixel should be fully opaque, and some should still be visible.
        assertTrue(Arrays.stream(shown).allMatch(pixel -> pixel >>> 24 < 255));
        assertTrue(Arrays.stream(shown).anyMatch(pixel -> pixel >>> 24 > 0));
    }

    @Test
    void imageStampShowsTheImage() throws IOException {
        CPDFStampAnnotation stamp = newStamp();
        assertTrue(stamp.setImageStamp(redImage().getPath()));
        // The Rollover appearance at 16 by 8 is twice the 8 by 4 image, and every pixel is red, so
        // the image fills the whole appearance.
        for (int pixel : stamp.getAppearanceByPixel(16, 8, AppearanceType.Rollover)) {
            assertEquals(RED, pixel);
        }
        // Saved only so the page can be rendered from saved.pdf; the returned annotation is not
        // needed.
        reopen();
        assertTrue(inkInStamp(EngineLoader.render(saved().getPath(), 0), Color.RED));
    }

    @Test
    void stampSignatureAndIconSurviveSaving() throws IOException {
        CPDFStampAnnotation stamp = newStamp();
        assertTrue(stamp.setStampSignature(true));
        assertTrue(stamp.setIconName("SignHere"));
        stamp = reopen();
        assertTrue(stamp.isStampSignature());
        assertEquals("SignHere", stamp.getIconName());
    }

    @Test
    void appearanceFromPixelsKeepsAlpha() throws IOException {
        CPDFStampAnnotation stamp = newStamp();
        // A 4 by 2 image in row order: each row is blue, blue, clear, clear, so the left half is
        // opaque blue and the right half has alpha 0.
        int[] pixels = {BLUE, BLUE, 0, 0, BLUE, BLUE, 0, 0};
        assertTrue(stamp.updateApWithBitmap(pixels, 4, 2));
        int[] shown = stamp.getAppearanceByPixel(40, 20, AppearanceType.Down);
        // Scaled to 40 by 20, pixel (5, 10) at index 10 * 40 + 5 = 405 lies in the blue left half,
        // while (35, 10) lies in the right half and keeps alpha 0.
        assertEquals(BLUE, shown[10 * 40 + 5]);
        assertEquals(0, shown[10 * 40 + 35] >>> 24);
        reopen();
        try (PDDocument pd = Loader.loadPDF(saved())) {
            PDAppearanceStream ap = pd.getPage(0).getAnnotations().get(0).getNormalAppearanceStream();
            // The appearance's first XObject is taken as the image; its alpha is saved as a soft
            // mask.
            PDImageXObject image = (PDImageXObject) ap.getResources()
                    .getXObject(ap.getResources().getXObjectNames().iterator().next());
            assertNotNull(image.getSoftMask());
        }
    }

    @Test
    void stampTypeFollowsTheLastKindSet() throws IOException {
        CPDFStampAnnotation stamp = newStamp();
        // A new stamp has no kind yet.
        assertEquals(StampType.UNKNOWN_STAMP, stamp.getStampType());
        assertTrue(stamp.setTextStamp(new TextStamp("A", "", 0, 1)));
        assertEquals(StampType.TEXT_STAMP, stamp.getStampType());
        assertTrue(stamp.setDigitalStamp(new DigitalStamp("U", "D", "N", RED, 255)));
        assertEquals(StampType.DIGITAL_STAMP, stamp.getStampType());
        // Setting one kind drops the data of the last one, so the text stamp reads as null once a
        // digital stamp is set.
        assertNull(stamp.getTextStamp());
        assertTrue(stamp.setImageStamp(redImage().getPath()));
        assertEquals(StampType.IMAGE_STAMP, stamp.getStampType());
        assertNull(stamp.getDigitalStamp());
        assertTrue(stamp.setStandardStamp(StandardStamp.REVISED));
        // Only the last kind set, standard, is what the saved file holds.
        assertEquals(StampType.STANDARD_STAMP, reopen().getStampType());
    }

    @Test
    void unknownStandardNames() {
        CPDFStampAnnotation stamp = newStamp();
        // UNKNOWN and null are both refused, and no appearance is made for either.
        assertFalse(stamp.setStandardStamp(StandardStamp.UNKNOWN));
        assertFalse(stamp.setStandardStamp(null));
        assertFalse(stamp.hasAp());
        // An icon name that the enum does not list is stored, but it reads as UNKNOWN and leaves
        // the type unknown.
        assertTrue(stamp.setIconName("Experimental"));
        assertEquals(StandardStamp.UNKNOWN, stamp.getStandardStamp());
        assertEquals(StampType.UNKNOWN_STAMP, stamp.getStampType());
    }

    @Test
    void invalidStamps() throws IOException {
        CPDFStampAnnotation stamp = newStamp();
        // A file named .png that holds text is refused, as is a path that does not exist; neither
        // changes the type.
        File text = Files.writeString(dir.resolve("image.png"), "not an image").toFile();
        assertFalse(stamp.setImageStamp(text.getPath()));
        assertFalse(stamp.setImageStamp(dir.resolve("missing.png").toString()));
        assertEquals(StampType.UNKNOWN_STAMP, stamp.getStampType());
        // With no appearance built, getAppearanceByPixel gives null.
        assertNull(stamp.getAppearanceByPixel(10, 10, AppearanceType.Normal));
        // Three pixels cannot fill a 2 by 2 bitmap, which needs 4, so the call is refused.
        assertFalse(stamp.updateApWithBitmap(new int[3], 2, 2));
        // After close, setters fail and getters give their empty results.
        stamp.close();
        assertFalse(stamp.setStandardStamp(StandardStamp.FINAL));
        assertFalse(stamp.setTextStamp(new TextStamp("A", "B", 0, 0)));
        assertEquals(StampType.UNKNOWN_STAMP, stamp.getStampType());
        assertNull(stamp.getTextStamp());
    }

    @Test
    void stampOnARotatedPageIsCounterRotated() throws IOException {
        File file = dir.resolve("rotated.pdf").toFile();
        // PDFBox writes a one-page file whose page is turned 90 degrees, which the engine then
        // opens.
        try (PDDocument pd = new PDDocument()) {
            PDPage page = new PDPage();
            page.setRotation(90);
            pd.addPage(page);
            pd.save(file);
        }
        doc = EngineLoader.open(file.getPath());
        CPDFStampAnnotation stamp = (CPDFStampAnnotation) doc.pageAtIndex(0).addAnnot(CPDFAnnotation.Type.STAMP);
        // With correction allowed, the stamp is fitted to the turned page, and its rectangle comes
        // out taller than it is wide.
        stamp.setAllowCorrectAnnotationAp(true);
        assertTrue(stamp.setStandardStamp(StandardStamp.DRAFT));
        RectF rect = stamp.getRect();
        assertTrue(rect.height() > rect.width());
        reopen();
        try (PDDocument pd = Loader.loadPDF(saved())) {
            // A quarter turn has the matrix cos 90, sin 90, -sin 90, cos 90 = 0, 1, -1, 0;
            // getShearY reads its second entry, 1.
            assertEquals(1, pd.getPage(0).getAnnotations().get(0).getNormalAppearanceStream().getMatrix().getShearY());
        }
    }

    private CPDFStampAnnotation newStamp() {
        doc = CPDFDocument.createDocument();
        // insertBlankPage returns the new page, so the stamp goes straight onto it.
        CPDFStampAnnotation stamp = (CPDFStampAnnotation) doc.insertBlankPage(0, 300, 200)
                .addAnnot(CPDFAnnotation.Type.STAMP);
        stamp.setRect(new RectF(50, 50, 250, 110));
        return stamp;
    }

    private File saved() {
        // One fixed path, so each reopen overwrites the last save, and shownText, inkInStamp and
        // the PDFBox checks read the latest one.
        return dir.resolve("saved.pdf").toFile();
    }

    /**
     * Saves the document, opens the copy in its place and gives its first annotation.
     */
    private CPDFStampAnnotation reopen() {
        doc = EngineLoader.saveAndReopen(doc, saved().toPath());
        return (CPDFStampAnnotation) doc.pageAtIndex(0).getAnnotations().get(0);
    }

    private File redImage() throws IOException {
        // TYPE_INT_RGB has no alpha, so the red comes out opaque and matches RED.
        BufferedImage image = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 8, 4);
        File file = dir.resolve("red.png").toFile();
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * The content of the saved stamp's normal appearance.
     */
    private String shownText() throws IOException {
        try (PDDocument pd = Loader.loadPDF(saved())) {
            PDAppearanceStream ap = pd.getPage(0).getAnnotations().get(0).getNormalAppearanceStream();
            // ISO-8859-1 maps each byte to one char, so operators such as Tj read just as they are
            // stored.
            return new String(ap.getContentStream().toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * Whether the page has pixels of the colour (give or take) where the stamp is.
     */
    private static boolean inkInStamp(BufferedImage page, Color color) {
        // The scan stays two pixels inside the stamp's 50 to 250 by 50 to 110 span, which leaves
        // its edges out.
        for (int y = 52; y < 108; y++) {
            for (int x = 52; x < 248; x++) {
                Color c = new Color(page.getRGB(x, y));
                // A pixel matches when its red, green and blue differences add to under 30; for
                // (204, 0, 0), a pixel (190, 5, 3) differs by 14 + 5 + 3 = 22 and counts.
                if (Math.abs(c.getRed() - color.getRed()) + Math.abs(c.getGreen() - color.getGreen())
                        + Math.abs(c.getBlue() - color.getBlue()) < 30) {
                    return true;
                }
            }
        }
        return false;
    }
}
