/*
 * Exercises CPDFDocument end to end against the native engine, with PDFBox both building input
 * files and reading back what the engine saved. The engine is loaded once for the class, and each
 * test works in a fresh temporary directory, opening files through EngineLoader or creating
 * documents in memory. Together the tests cover page insertion, import, removal and reordering,
 * metadata, passwords and permissions, page labels and copied pages, image pages, incremental and
 * forced saves, repair of a damaged file, and the answers given by failed or closed documents.
 * Tests pass distinct page widths, so a list of widths shows the page order.
 */
package com.bririzo.core.document;

import com.bririzo.core.EngineLoader;
import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.document.CPDFDocument.PDFDocumentError;
import com.bririzo.core.document.CPDFDocument.PDFDocumentImageMode;
import com.bririzo.core.document.CPDFDocument.PDFDocumentPermissions;
import com.bririzo.core.document.CPDFDocument.PDFDocumentSaveType;
import com.bririzo.core.page.CPDFPage;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDPageLabelRange;
import org.apache.pdfbox.pdmodel.common.PDPageLabels;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CPDFDocumentTest {
    /**
     * A fresh directory per test, so file names such as "secured.pdf" that recur across tests
     * never clash.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void load() {
        EngineLoader.load();
    }

    private String path(String name) {
        return dir.resolve(name).toString();
    }

    /**
     * Writes a PDF with PDFBox: one page 500 high per width, the second turned by 90 degrees.
     */
    private String pdf(String name, float... widths) throws IOException {
        try (PDDocument pd = new PDDocument()) {
            for (float width : widths) {
                pd.addPage(new PDPage(new PDRectangle(width, 500)));
            }
            // Only page 1 is turned, so a test can check that its rotation carries over through
            // copyPage.
            if (widths.length > 1) {
                pd.getPage(1).setRotation(90);
            }
            pd.save(path(name));
        }
        return path(name);
    }

    private static List<Float> widths(CPDFDocument doc) {
        List<Float> list = new ArrayList<>();
        for (int i = 0; i < doc.getPageCount(); i++) {
            // The width comes from getPageSize, so the list follows the engine's page order.
            list.add(doc.getPageSize(i).width());
        }
        return list;
    }

    @Test
    void createAddPagesSaveAndOpen() throws IOException {
        CPDFDocument doc = CPDFDocument.createDocument();
        assertEquals(0, doc.getPageCount());
        assertNotNull(doc.insertBlankPage(0, 300, 400));
        // Both pages go in at index 0, so the 300 x 400 page ends at index 1 and the 200 x 100
        // page at index 0.
        assertNotNull(doc.insertBlankPage(0, 200, 100));
        assertEquals(2, doc.getPageCount());
        RectF size = doc.getPageSize(1);
        // getPageSize gives a RectF with left and top at 0, and right and bottom equal to the
        // width and height.
        assertArrayEquals(new float[]{0, 0, 300, 400}, new float[]{size.left, size.top, size.right, size.bottom});
        assertEquals(1, doc.indexOfPage(doc.pageAtIndex(1)));
        assertTrue(doc.hasChanges());
        assertTrue(doc.save(path("new.pdf"), PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        doc.close();
        try (PDDocument pd = Loader.loadPDF(new File(path("new.pdf")))) {
            assertEquals(2, pd.getNumberOfPages());
            assertEquals(new PDRectangle(200, 100).toString(), pd.getPage(0).getMediaBox().toString());
        }
        CPDFDocument opened = EngineLoader.open(path("new.pdf"));
        assertEquals(Arrays.asList(200f, 300f), widths(opened));
        // A freshly opened, unencrypted file has no changes and reports PermissionsNone.
        assertFalse(opened.hasChanges());
        assertFalse(opened.isEncrypted());
        assertEquals(PDFDocumentPermissions.PDFDocumentPermissionsNone, opened.getPermissions());
    }

    @Test
    void openTellsWhyItFailed() throws IOException {
        // A plain text file is used to trigger the format error.
        Files.writeString(dir.resolve("text.pdf"), "not a PDF");
        String secured = pdf("secured.pdf", 100);
        // Loaded from bytes, so saving back to the same path does not overwrite a file PDFBox is
        // still reading.
        try (PDDocument pd = Loader.loadPDF(Files.readAllBytes(Path.of(secured)))) {
            pd.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
            pd.save(secured);
        }
        // The same instance is reused for every failed open.
        CPDFDocument doc = new CPDFDocument();
        assertEquals(PDFDocumentError.PDFDocumentErrorFile, doc.open(path("missing.pdf")));
        assertEquals(PDFDocumentError.PDFDocumentErrorFormat, doc.open(path("text.pdf")));
        // A missing password and a wrong one give the same error, and the instance is left
        // invalid.
        assertEquals(PDFDocumentError.PDFDocumentErrorPassword, doc.open(secured));
        assertEquals(PDFDocumentError.PDFDocumentErrorPassword, doc.open(secured, "wrong"));
        assertFalse(doc.isValid());
    }

    @Test
    void infoIsWrittenAndReadBack() throws IOException {
        CPDFDocument doc = CPDFDocument.createDocument();
        doc.insertBlankPage(0, 100, 100);
        // A new document has no title: the getter gives null, not an empty string.
        assertNull(doc.getInfo().getTitle());
        CPDFInfo info = new CPDFInfo();
        info.setTitle("Title");
        info.setAuthor("Author");
        info.setSubject("Subject");
        info.setCreator("Creator");
        info.setProducer("Producer");
        // Dates are passed as PDF date strings; PDFBox reads the creation year 2024 back from the
        // saved file.
        info.setCreationDate("D:20240305070809");
        info.setModificationDate("D:20240306070809");
        info.setKeywords("a, b");
        assertTrue(doc.setInfo(info));
        assertEquals("Title", doc.getInfo().getTitle());
        assertTrue(doc.save(path("info.pdf"), PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        try (PDDocument pd = Loader.loadPDF(new File(path("info.pdf")))) {
            assertEquals("Author", pd.getDocumentInformation().getAuthor());
            assertEquals(2024, pd.getDocumentInformation().getCreationDate().get(java.util.Calendar.YEAR));
        }
        CPDFInfo read = EngineLoader.open(path("info.pdf")).getInfo();
        // Every field, including the date strings, reads back exactly as set.
        assertEquals(Arrays.asList("Title", "Author", "Subject", "Creator", "Producer", "D:20240305070809",
                "D:20240306070809", "a, b"), Arrays.asList(read.getTitle(), read.getAuthor(), read.getSubject(),
                read.getCreator(), read.getProducer(), read.getCreationDate(), read.getModificationDate(),
                read.getKeywords()));
        assertFalse(doc.getBuildTag().isEmpty());
    }

    @Test
    void securityTakesEffectAtTheNextFullSave() throws IOException {
        CPDFDocument doc = CPDFDocument.createDocument();
        doc.insertBlankPage(0, 100, 100);
        // Passwords and permissions only take effect at the next full save, so isEncrypted stays
        // false until then.
        assertTrue(doc.setUserPassword("user"));
        assertTrue(doc.setOwnerPassword("owner"));
        CPDFDocumentPermissionInfo permissions = doc.getPermissionsInfo();
        permissions.setAllowsPrinting(false);
        permissions.setAllowsCopying(false);
        assertTrue(doc.setPermissionsInfo(permissions));
        assertFalse(doc.isEncrypted());
        assertTrue(doc.save(path("secured.pdf"), PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        // PDFBox fails without a password, which shows the user password is enforced in the saved
        // file.
        assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(new File(path("secured.pdf"))));

        CPDFDocument user = EngineLoader.open(path("secured.pdf"), "user");
        assertTrue(user.isEncrypted());
        assertTrue(user.isLocked());
        // Opened with the user password, the document is locked, reports User permissions, and
        // getPassword returns the password used to open it.
        assertEquals(PDFDocumentPermissions.PDFDocumentPermissionsUser, user.getPermissions());
        assertEquals("user", user.getPassword());
        CPDFDocumentPermissionInfo read = user.getPermissionsInfo();
        // The flags are read in the order printing, high-quality printing, copying, changes,
        // assembly, commenting and form entry; only the two that were cleared come back false.
        assertEquals("[false, true, false, true, true, true, true]", Arrays.toString(new boolean[]{
                read.isAllowsPrinting(), read.isAllowsHighQualityPrinting(), read.isAllowsCopying(),
                read.isAllowsDocumentChanges(), read.isAllowsDocumentAssembly(), read.isAllowsCommenting(),
                read.isAllowsFormFieldEntry()}));
        // The owner password is checked without reopening, and the user password is not accepted
        // as the owner password.
        assertTrue(user.checkOwnerPassword("owner"));
        assertFalse(user.checkOwnerPassword("user"));
        // Opened without the owner password, the security stays as it is.
        assertFalse(user.setUserPassword(""));
        // Removing security is refused as well, so no unprotected copy can be written from a
        // user-password session.
        assertFalse(user.save(path("open.pdf"), PDFDocumentSaveType.PDFDocumentSaveRemoveSecurity));

        CPDFDocument owner = EngineLoader.open(path("secured.pdf"), "owner");
        assertFalse(owner.isLocked());
        assertEquals(PDFDocumentPermissions.PDFDocumentPermissionsOwner, owner.getPermissions());
        // A full save by the owner keeps the encryption, while SaveRemoveSecurity writes a file
        // PDFBox opens without a password.
        assertTrue(owner.save(path("copy.pdf"), PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(new File(path("copy.pdf"))));
        assertTrue(owner.save(path("open.pdf"), PDFDocumentSaveType.PDFDocumentSaveRemoveSecurity));
        try (PDDocument pd = Loader.loadPDF(new File(path("open.pdf")))) {
            assertFalse(pd.isEncrypted());
        }
    }

    @Test
    void aSecondOpenForgetsTheFirstFile() throws IOException {
        CPDFDocument first = CPDFDocument.createDocument();
        first.insertBlankPage(0, 100, 100);
        CPDFInfo info = new CPDFInfo();
        info.setTitle("A");
        first.setInfo(info);
        first.setOwnerPassword("own-pw");
        CPDFDocumentPermissionInfo permissions = first.getPermissionsInfo();
        permissions.setAllowsCopying(false);
        first.setPermissionsInfo(permissions);
        first.save(path("a.pdf"), PDFDocumentSaveType.PDFDocumentSaveNoIncremental);

        CPDFDocument doc = EngineLoader.open(path("a.pdf"), "own-pw");
        assertEquals("A", doc.getInfo().getTitle());
        assertFalse(doc.getPermissionsInfo().isAllowsCopying());
        // Opening another file on the same instance resets the title, the permissions and the
        // stored password.
        assertEquals(PDFDocumentError.PDFDocumentErrorSuccess, doc.open(pdf("b.pdf", 100)));
        assertNull(doc.getInfo().getTitle());
        assertTrue(doc.getPermissionsInfo().isAllowsCopying());
        assertNull(doc.getPassword());
        doc.close();
        // Closing and then opening again on the same instance also leaves no password behind.
        doc.open(path("b.pdf"));
        assertNull(doc.getPassword());
    }

    @Test
    void pageLabelsRotationCopyAndAdd() throws IOException {
        String file = pdf("pages.pdf", 100, 200, 300);
        try (PDDocument pd = Loader.loadPDF(Files.readAllBytes(Path.of(file)))) {
            PDPageLabels labels = new PDPageLabels(pd);
            PDPageLabelRange range = new PDPageLabelRange();
            // Lower-case roman labels start at page 0, so page index 1 is labelled "ii".
            range.setStyle(PDPageLabelRange.STYLE_ROMAN_LOWER);
            labels.setLabelItem(0, range);
            pd.getDocumentCatalog().setPageLabels(labels);
            // The note on page 2 points back to its page, which later shows that a copied
            // annotation is re-pointed to its new page.
            PDAnnotationText note = new PDAnnotationText();
            note.setContents("note");
            note.setPage(pd.getPage(2));
            pd.getPage(2).getAnnotations().add(note);
            pd.save(file);
        }
        CPDFDocument doc = EngineLoader.open(file);
        assertEquals("ii", doc.getPageLabel(1));
        assertEquals(90, doc.pageAtIndex(1).getRotation());
        // The cached page 0 moves to index 1: pageAtIndex(0) is the added one.
        CPDFPage cached = doc.pageAtIndex(0);
        // The rotated page 1 is copied to index 0, so its rotation shows there and the page object
        // cached before the insert becomes invalid.
        assertTrue(doc.addPage(doc.copyPage(1), 0));
        assertEquals(90, doc.pageAtIndex(0).getRotation());
        assertEquals(0, doc.indexOfPage(doc.pageAtIndex(0)));
        assertFalse(cached.isValid());

        CPDFDocument other = CPDFDocument.createDocument();
        // After the insert the document has four pages, and index 3 holds the former page 2, 300
        // wide and carrying the note.
        assertTrue(other.addPage(doc.copyPage(3), 0));
        // The new document has no labels of its own, so its first page falls back to the label
        // "1".
        assertEquals("1", other.getPageLabel(0));
        CPDFPage page = other.pageAtIndex(0);
        // A closed page becomes invalid, and indexOfPage gives -1 for it.
        page.close();
        assertFalse(page.isValid());
        assertEquals(-1, other.indexOfPage(page));
        assertTrue(other.save(path("other.pdf"), PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        doc.close();
        try (PDDocument pd = Loader.loadPDF(new File(path("other.pdf")))) {
            assertEquals(300, pd.getPage(0).getMediaBox().getWidth());
            assertEquals("note", pd.getPage(0).getAnnotations().get(0).getContents());
            // The copied annotation's page entry points at its page in the new file, not at the
            // source page.
            assertSame(pd.getPage(0).getCOSObject(), pd.getPage(0).getAnnotations().get(0).getPage().getCOSObject());
        }
    }

    @Test
    void imagePagePlacesTheImage() throws IOException {
        // A 100 x 50 image with a 2:1 aspect ratio.
        ImageIO.write(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("image.png").toFile());
        CPDFDocument doc = CPDFDocument.createDocument();
        String image = path("image.png");
        // Aspect-fit on a 200 x 300 page scales the image by 2 to 200 x 100 and centres it
        // vertically: y = (300 - 100) / 2 = 100.
        assertNotNull(doc.insertPageWithImagePath(0, 200, 300, image, PDFDocumentImageMode.PDFDocumentImageModeScaleAspectFit));
        // BottomRight keeps the native 100 x 50 size, at x = 200 - 100 = 100 and y = 0.
        assertNotNull(doc.insertPageWithImagePath(1, 200, 300, image, PDFDocumentImageMode.PDFDocumentImageModeBottomRight));
        // A missing image file gives null and adds no page, so the saved file has 2 pages.
        assertNull(doc.insertPageWithImagePath(0, 200, 300, path("missing.png"), PDFDocumentImageMode.PDFDocumentImageModeTop));
        assertTrue(doc.save(path("image.pdf"), PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        try (PDDocument pd = Loader.loadPDF(new File(path("image.pdf")))) {
            assertEquals(2, pd.getNumberOfPages());
            // width, height, x, y of the image in PDF user space
            assertEquals(Arrays.asList(200f, 100f, 0f, 100f), placement(pd.getPage(0)));
            assertEquals(Arrays.asList(100f, 50f, 100f, 0f), placement(pd.getPage(1)));
        }
    }

    private static List<Float> placement(PDPage page) throws IOException {
        List<Object> tokens = new PDFStreamParser(page).parse();
        // Takes the first "cm" in the stream; its six operands a b c d e f precede it.
        int cm = tokens.indexOf(Operator.getOperator("cm"));
        List<Float> list = new ArrayList<>();
        // cm-6 is a, the width; cm-3 is d, the height; cm-2 and cm-1 are e and f, the position.
        // This reading holds only for an unrotated, unskewed placement.
        for (int i : new int[]{6, 3, 2, 1}) {
            list.add(((COSNumber) tokens.get(cm - i)).floatValue());
        }
        return list;
    }

    @Test
    void importRemoveMoveAndExchangePages() throws IOException {
        CPDFDocument source = EngineLoader.open(pdf("source.pdf", 100, 200, 300, 400, 500));
        CPDFDocument doc = CPDFDocument.createDocument();
        // Imports source pages 1 to 3 inclusive (widths 200, 300, 400) at index 0.
        assertTrue(doc.importPages(source, 1, 3, 0));
        // The array order is kept, so 500 and then 100 go in at index 1, giving 200, 500, 100,
        // 300, 400.
        assertTrue(doc.importPages(source, new int[]{4, 0}, 1));
        assertEquals(Arrays.asList(200f, 500f, 100f, 300f, 400f), widths(doc));
        // Removing indices 4 and 0 (400 and 200) leaves 500, 100, 300; moving index 0 to index 2
        // then gives 100, 300, 500.
        assertTrue(doc.removePages(new int[]{4, 0}));
        assertTrue(doc.movePage(0, 2));
        assertEquals(Arrays.asList(100f, 300f, 500f), widths(doc));
        // Swapping indices 2 and 0 gives 500, 300, 100, which is checked in the saved file.
        assertTrue(doc.exchangePage(2, 0));
        assertTrue(doc.save(path("edited.pdf"), PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        try (PDDocument pd = Loader.loadPDF(new File(path("edited.pdf")))) {
            assertEquals(500, pd.getPage(0).getMediaBox().getWidth());
            assertEquals(100, pd.getPage(2).getMediaBox().getWidth());
        }
    }

    @Test
    void pageEditsOutOfRangeAreRefused() throws IOException {
        CPDFDocument doc = EngineLoader.open(pdf("range.pdf", 100, 200));
        // With 2 pages, index 3 lies past the end and is refused, as is a size query for index 2.
        assertNull(doc.insertBlankPage(3, 100, 100));
        assertNull(doc.getPageSize(2));
        // The range 1 to 2 runs past the last index, 1.
        assertFalse(doc.importPages(doc, 1, 2, 0));
        assertFalse(doc.removePages(new int[]{2}));
        // The move target must be an existing index.
        assertFalse(doc.movePage(0, 2));
        assertFalse(doc.exchangePage(-1, 1));
        // None of the refused edits leaves a partial change, so hasChanges stays false.
        assertEquals(Arrays.asList(100f, 200f), widths(doc));
        assertFalse(doc.hasChanges());
    }

    @Test
    void incrementalSavesAppendToTheFile() throws IOException {
        String file = pdf("increment.pdf", 100);
        byte[] original = Files.readAllBytes(Path.of(file));
        CPDFDocument doc = EngineLoader.open(file);
        assertTrue(doc.canSaveIncrementally());
        assertFalse(doc.hasRepaired());
        doc.insertBlankPage(1, 200, 200);
        assertTrue(doc.hasChanges());
        // Saving without a path writes back to the file the document was opened from and clears
        // hasChanges.
        assertTrue(doc.save(PDFDocumentSaveType.PDFDocumentSaveIncremental));
        assertFalse(doc.hasChanges());
        byte[] first = Files.readAllBytes(Path.of(file));
        // The original bytes stay as the unchanged prefix of the file, with the update appended
        // after them.
        assertArrayEquals(original, Arrays.copyOf(first, original.length));
        doc.insertBlankPage(2, 300, 300);
        assertTrue(doc.save(PDFDocumentSaveType.PDFDocumentSaveIncremental));
        byte[] second = Files.readAllBytes(Path.of(file));
        // The second incremental save again appends after the first one.
        assertArrayEquals(first, Arrays.copyOf(second, first.length));
        try (PDDocument pd = Loader.loadPDF(second)) {
            assertEquals(3, pd.getNumberOfPages());
            assertEquals(300, pd.getPage(2).getMediaBox().getWidth());
        }
    }

    @Test
    void forcedFullSaveInPlace() throws IOException {
        String file = pdf("force.pdf", 100);
        CPDFDocument doc = EngineLoader.open(file);
        doc.insertBlankPage(0, 200, 200);
        // The forced full save rewrites the opened file itself, which PDFBox then reads with both
        // pages.
        assertTrue(doc.saveForceByNoincremental());
        try (PDDocument pd = Loader.loadPDF(new File(file))) {
            assertEquals(2, pd.getNumberOfPages());
        }
    }

    @Test
    void rebuiltCrossReferenceIsRepaired() throws IOException {
        String file = pdf("broken.pdf", 100);
        String text = new String(Files.readAllBytes(Path.of(file)), StandardCharsets.ISO_8859_1);
        // Cuts the file at its last startxref and writes a new offset and end marker, so the
        // offset no longer locates the cross-reference data and the engine has to rebuild it.
        text = text.substring(0, text.lastIndexOf("startxref")) + "startxref\n7\n%%EOF\n";
        Files.write(Path.of(file), text.getBytes(StandardCharsets.ISO_8859_1));
        CPDFDocument doc = EngineLoader.open(file);
        assertTrue(doc.hasRepaired());
        assertEquals(1, doc.getPageCount());
        // A repaired file cannot be appended to incrementally.
        assertFalse(doc.canSaveIncrementally());
    }

    @Test
    void incrementalSaveIsRefusedWithoutASourceOrAfterSecurityChanges() throws IOException {
        CPDFDocument created = CPDFDocument.createDocument();
        created.insertBlankPage(0, 100, 100);
        // A created document has no source file to append to, and the incremental save throws
        // rather than returning false.
        assertThrows(RuntimeException.class, () -> created.save(path("x.pdf"), PDFDocumentSaveType.PDFDocumentSaveIncremental));
        CPDFDocument doc = EngineLoader.open(pdf("plain.pdf", 100));
        doc.setUserPassword("user");
        // A pending security change rules out an incremental save.
        assertFalse(doc.canSaveIncrementally());
    }

    @Test
    void closedDocumentAnswersNothing() {
        CPDFDocument doc = CPDFDocument.createDocument();
        doc.insertBlankPage(0, 100, 100);
        doc.close();
        assertFalse(doc.isValid());
        assertEquals(0, doc.getPageCount());
        assertNull(doc.pageAtIndex(0));
        assertNull(doc.getInfo());
        assertFalse(doc.movePage(1, 0));
        // Refused even as a move onto the same index, since the document is closed.
        assertFalse(doc.movePage(0, 0));
        assertFalse(doc.save(path("closed.pdf"), PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
    }
}
