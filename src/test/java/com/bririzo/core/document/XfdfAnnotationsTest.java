/*
 * Checks that annotations exported to XFDF by the engine come back, when imported into an
 * annotation-free copy of the same PDF, with the same kind, rectangle, colour, contents and PDF
 * dictionary entries. The PDFs are built with PDFBox by write, which calls add once per
 * annotation. The value, text and colour helpers turn PDF values, rectangles and colours into
 * strings or ints that can be compared. Further tests import hand-written XFDF and check that a
 * missing, malformed or unwritable file, or a closed document, makes import and export return
 * false.
 */
package com.bririzo.core.document;

import com.bririzo.core.EngineLoader;
import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.annotation.CPDFAnnotation;
import com.bririzo.core.annotation.CPDFFreetextAnnotation;
import com.bririzo.core.annotation.CPDFInkAnnotation;
import com.bririzo.core.annotation.CPDFLineAnnotation;
import com.bririzo.core.annotation.CPDFLinkAnnotation;
import com.bririzo.core.annotation.CPDFMarkupAnnotation;
import com.bririzo.core.annotation.CPDFSquareAnnotation;
import com.bririzo.core.annotation.CPDFTextAnnotation;
import com.bririzo.core.utils.ColorUtils;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class XfdfAnnotationsTest {
    /**
     * XFDF namespace; every element lookup goes through it, so parse must build a namespace-aware
     * DOM.
     */
    private static final String NS = "http://ns.adobe.com/xfdf/";
    /**
     * The entries that carry each kind's own geometry and the common properties.
     */
    private static final List<String> KEYS = List.of("Subtype", "Rect", "C", "IC", "CA", "T", "NM", "M",
            "CreationDate", "F", "Contents", "L", "LE", "InkList", "QuadPoints", "DA", "Q", "Name", "BS");

    @BeforeAll
    static void load() {
        // Runs once for the class, before any test opens a document through EngineLoader.
        EngineLoader.load();
    }

    @Test
    void exportedAnnotationsComeBackInAFreshCopy(@TempDir Path dir) throws Exception {
        // Both files have the same two LETTER pages, so page indices in the exported XFDF match
        // the plain copy; only the first carries annotations.
        File annotated = write(dir.resolve("annotated.pdf").toFile(), true);
        File plain = write(dir.resolve("plain.pdf").toFile(), false);
        CPDFDocument source = EngineLoader.open(annotated.getPath());
        String xfdf = dir.resolve("annots.xfdf").toString();
        // Export takes the XFDF path plus a directory argument and reports success as a boolean.
        assertTrue(source.exportAnnotations(xfdf, dir.toString()));

        Element root = parse(xfdf);
        assertEquals(NS, root.getNamespaceURI());
        // Each child of annots is recorded as its local name joined to its page attribute, e.g.
        // "square0"; the cast to Element requires that no whitespace text nodes sit between the
        // elements.
        List<String> elements = new ArrayList<>();
        for (Node n = root.getElementsByTagNameNS(NS, "annots").item(0).getFirstChild(); n != null;
             n = n.getNextSibling()) {
            elements.add(n.getLocalName() + ((Element) n).getAttribute("page"));
        }
        // Page order first, then the order the annotations were added; the page-0 link is absent,
        // so links are not exported.
        assertEquals(List.of("square0", "line0", "ink0", "highlight0", "freetext1", "text1", "stamp1", "redact1"),
                elements);

        CPDFDocument copy = EngineLoader.open(plain.getPath());
        assertTrue(copy.importAnnotations(xfdf, dir.toString()));
        assertTrue(copy.hasChanges());
        String again = dir.resolve("again.xfdf").toString();
        assertTrue(copy.exportAnnotations(again, dir.toString()));
        // isEqualNode compares names, attributes and children, so exporting the imported copy must
        // reproduce the first export exactly.
        assertTrue(root.getElementsByTagNameNS(NS, "annots").item(0)
                .isEqualNode(parse(again).getElementsByTagNameNS(NS, "annots").item(0)));
        // Page 0 holds five annotations in the source, but the link is dropped from expected,
        // leaving four per page.
        int[] counts = {4, 4};
        for (int i = 0; i < 2; i++) {
            List<CPDFAnnotation> expected = new ArrayList<>(source.pageAtIndex(i).getAnnotations());
            // Removing the link keeps expected and actual aligned index by index.
            expected.removeIf(a -> a instanceof CPDFLinkAnnotation);
            List<CPDFAnnotation> actual = copy.pageAtIndex(i).getAnnotations();
            assertEquals(counts[i], actual.size());
            for (int j = 0; j < counts[i]; j++) {
                CPDFAnnotation e = expected.get(j);
                CPDFAnnotation a = actual.get(j);
                assertEquals(e.getClass(), a.getClass());
                assertEquals(text(e.getRect()), text(a.getRect()));
                assertEquals(colour(e), colour(a));
                assertEquals(e.getContent(), a.getContent());
            }
        }

        File saved = dir.resolve("copy.pdf").toFile();
        // A non-incremental save gives PDFBox a fully rewritten file to read back.
        assertTrue(copy.save(saved.getPath(), CPDFDocument.PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        try (PDDocument from = Loader.loadPDF(annotated); PDDocument to = Loader.loadPDF(saved)) {
            for (int i = 0; i < 2; i++) {
                List<PDAnnotation> expected = new ArrayList<>(from.getPage(i).getAnnotations());
                expected.removeIf(a -> "Link".equals(a.getSubtype()));
                List<PDAnnotation> actual = to.getPage(i).getAnnotations();
                assertEquals(expected.size(), actual.size());
                for (int j = 0; j < actual.size(); j++) {
                    for (String key : KEYS) {
                        // Comparing through value makes 2 and 2.0 equal and nested dictionaries
                        // such as BS order-free; the key is the failure message, naming the entry
                        // that differs.
                        assertEquals(value(expected.get(j).getCOSObject().getDictionaryObject(key)),
                                value(actual.get(j).getCOSObject().getDictionaryObject(key)), key);
                    }
                    // Each imported annotation's /P must resolve to the very page dictionary it
                    // sits on.
                    assertSame(to.getPage(i).getCOSObject(), actual.get(j).getCOSObject().getDictionaryObject(COSName.P));
                }
            }
        }
    }

    @Test
    void importReadsAnotherToolsXfdfAndLeavesOutPagesTheDocumentLacks(@TempDir Path dir) throws Exception {
        // A square on page 0 and a circle on page 2, which the two-page document does not have.
        Path xfdf = Files.writeString(dir.resolve("other.xfdf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<xfdf xmlns=\"" + NS + "\" xml:space=\"preserve\"><annots>"
                + "<square page=\"0\" rect=\"10,20,110,70\" color=\"#FF0000\" name=\"a\"><contents>Box</contents></square>"
                + "<circle page=\"2\" rect=\"10,20,110,70\"/></annots><fields/></xfdf>");
        CPDFDocument doc = EngineLoader.open(write(dir.resolve("plain.pdf").toFile(), false).getPath());
        // The single-argument overload, with no directory.
        assertTrue(doc.importAnnotations(xfdf.toString()));
        List<CPDFAnnotation> annotations = doc.pageAtIndex(0).getAnnotations();
        assertEquals(1, annotations.size());
        CPDFSquareAnnotation square = (CPDFSquareAnnotation) annotations.get(0);
        // The y values are flipped against the 792-point LETTER height: top = 792 - 70 = 722 and
        // bottom = 792 - 20 = 772, while x stays 10 and 110.
        assertEquals("10.0,722.0,110.0,772.0", text(square.getRect()));
        // "#FF0000" must give the same int as red from float components 1, 0, 0.
        assertEquals(ColorUtils.parseColor(new float[]{1, 0, 0}), square.getBorderColor());
        assertEquals("Box", square.getContent());
        // The circle for page 2 is skipped rather than failing the import or landing on another
        // page.
        assertTrue(doc.pageAtIndex(1).getAnnotations().isEmpty());
    }

    @Test
    void importAndExportFailOnABadFileOrAnInvalidDocument(@TempDir Path dir) throws Exception {
        CPDFDocument doc = EngineLoader.open(write(dir.resolve("plain.pdf").toFile(), false).getPath());
        // A missing file makes import return false.
        assertFalse(doc.importAnnotations(dir.resolve("missing.xfdf").toString(), dir.toString()));
        Path bad = Files.writeString(dir.resolve("bad.xfdf"), "<xfdf xmlns=\"" + NS + "\"><annots><square page=\"0\"");
        assertFalse(doc.importAnnotations(bad.toString(), dir.toString()));
        assertTrue(doc.pageAtIndex(0).getAnnotations().isEmpty());
        String xfdf = dir.resolve("annots.xfdf").toString();
        // Export does not create missing folders; it returns false instead.
        assertFalse(doc.exportAnnotations(dir.resolve("no/such/folder.xfdf").toString(), dir.toString()));
        assertTrue(doc.exportAnnotations(xfdf, dir.toString()));

        // After close, both calls report false rather than throwing.
        doc.close();
        assertFalse(doc.exportAnnotations(xfdf, dir.toString()));
        assertFalse(doc.importAnnotations(xfdf, dir.toString()));
    }

    private static Element parse(String xfdf) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // Returns the root element so callers can check its namespace and search below it.
        return factory.newDocumentBuilder().parse(new File(xfdf)).getDocumentElement();
    }

    /**
     * A two-page PDF, with (on the first page) a square, a line, ink, a highlight and a link and
     * (on the second) free text, a note, a stamp and a redaction; or without annotations.
     */
    private static File write(File file, boolean annotated) throws Exception {
        try (PDDocument pd = new PDDocument()) {
            // LETTER is 612 by 792 points, which sets the flipped y values checked in the import
            // test.
            PDPage first = new PDPage(PDRectangle.LETTER);
            PDPage second = new PDPage(PDRectangle.LETTER);
            pd.addPage(first);
            pd.addPage(second);
            if (annotated) {
                // Interior colour blue, beside the red border colour set by add.
                add(first, "Square", "Box", 1, 0, 0).setItem(COSName.IC, numbers(0, 0, 1));
                COSDictionary line = add(first, "Line", "Line", 0, 0.2f, 0.4f);
                // The fractional 460.5 checks that non-integer coordinates survive the round trip.
                line.setItem(COSName.L, numbers(60, 400, 200, 460.5f));
                line.setItem(COSName.LE, COSArray.ofCOSNames(List.of("OpenArrow", "Circle")));
                COSDictionary ink = add(first, "Ink", "Ink", 0, 1, 0);
                ink.setItem(COSName.INKLIST,
                        new COSArray(List.of(numbers(60, 300, 80, 320, 100, 300), numbers(110, 300, 130, 310))));
                // A border with a width and no style: a solid one.
                ink.getCOSDictionary(COSName.BS).removeItem(COSName.S);
                add(first, "Highlight", "Marked", 1, 1, 0).setItem(COSName.QUADPOINTS,
                        numbers(60, 220, 160, 220, 60, 200, 160, 200));
                // The link has empty contents; the export test expects it to be left out.
                add(first, "Link", "", 0, 0, 1);
                COSDictionary freeText = add(second, "FreeText", "Free text", 0, 0, 0);
                // Default appearance with a 14-point Helv font and a blue fill; Q 1 centres the
                // text.
                freeText.setString(COSName.DA, "/Helv 14 Tf 0 0 1 rg");
                freeText.setInt(COSName.Q, 1);
                // Name selects the note's icon here and the stamp's label on the next line.
                add(second, "Text", "Note", 1, 0.6f, 0).setName(COSName.NAME, "Comment");
                add(second, "Stamp", "", 1, 0, 0).setName(COSName.NAME, "Approved");
                add(second, "Redact", "Secret", 0, 0, 0).setItem(COSName.QUADPOINTS,
                        numbers(60, 120, 160, 120, 60, 100, 160, 100));
            }
            pd.save(file);
        }
        return file;
    }

    /**
     * Fills the common entries, attaches the dictionary to the page and returns the same
     * dictionary, so callers can still add entries to the annotation that is saved.
     */
    private static COSDictionary add(PDPage page, String subtype, String contents, float r, float g, float b)
            throws Exception {
        // n counts annotations already on this page, so the count restarts at 0 on the second
        // page.
        int n = page.getAnnotations().size();
        COSDictionary dict = new COSDictionary();
        dict.setName(COSName.SUBTYPE, subtype);
        // Each annotation moves 90 points down: n = 0 gives [50, 500, 210.5, 580], and n = 2 gives
        // [52, 320, 210.5, 400].
        dict.setItem(COSName.RECT, numbers(50 + n, 500 - 90 * n, 210.5f, 580 - 90 * n));
        dict.setItem(COSName.C, numbers(r, g, b));
        dict.setFloat(COSName.CA, 0.6f);
        dict.setString(COSName.CONTENTS, contents);
        dict.setString(COSName.T, "Author " + n);
        dict.setString(COSName.NM, subtype + "-" + n);
        dict.setString(COSName.M, "D:20240102030405+01'00'");
        dict.setString(COSName.CREATION_DATE, "D:20240101000000+02'00'");
        // Flag bits 4 (Print) and 128 (Locked).
        dict.setInt(COSName.F, 4 | 128);
        // A dashed 2.5-point border with a 3-on, 2-off pattern.
        COSDictionary border = new COSDictionary();
        border.setFloat(COSName.W, 2.5f);
        border.setName(COSName.S, "D");
        border.setItem(COSName.D, numbers(3, 2));
        dict.setItem(COSName.BS, border);
        page.getAnnotations().add(PDAnnotation.createAnnotation(dict));
        return dict;
    }

    private static COSArray numbers(float... values) {
        COSArray array = new COSArray();
        // Fills the array with floats, so whole numbers are stored as 2.0 rather than 2.
        array.setFloatArray(values);
        return array;
    }

    /**
     * A PDF value as text, numbers as floats, so that 2 and 2.0 compare equal.
     */
    private static String value(COSBase base) {
        if (base instanceof COSNumber number) {
            return Float.toString(number.floatValue());
        } else if (base instanceof COSArray array) {
            List<String> items = new ArrayList<>();
            array.forEach(item -> items.add(value(item)));
            return items.toString();
        } else if (base instanceof COSDictionary dict) {
            List<String> items = new ArrayList<>();
            // Keys are sorted by name, so entry order does not affect the comparison.
            dict.keySet().stream().sorted().forEach(k -> items.add(k.getName() + "=" + value(dict.getDictionaryObject(k))));
            return items.toString();
        }
        // Null stays null, so an entry absent on both sides compares equal; strings give their
        // text, and names and other values give toString.
        return base == null ? null : base instanceof COSString s ? s.getString() : base.toString();
    }

    private static String text(RectF r) {
        // Java float formatting, e.g. "10.0,722.0,110.0,772.0".
        return r.left + "," + r.top + "," + r.right + "," + r.bottom;
    }

    /**
     * Classes are tried in order and the first match picks the getter; any other class gives 0, so
     * such annotations compare equal on colour.
     */
    private static int colour(CPDFAnnotation annotation) {
        if (annotation instanceof CPDFSquareAnnotation square) {
            return square.getBorderColor();
        } else if (annotation instanceof CPDFLineAnnotation line) {
            return line.getBorderColor();
        } else if (annotation instanceof CPDFInkAnnotation ink) {
            return ink.getColor();
        } else if (annotation instanceof CPDFMarkupAnnotation markup) {
            return markup.getColor();
        } else if (annotation instanceof CPDFTextAnnotation note) {
            return note.getColor();
        } else if (annotation instanceof CPDFFreetextAnnotation freeText) {
            return freeText.getFreetextDa().getColor();
        }
        return 0;
    }
}
