/*
 * Checks CPDFFont's name and data lookups: the standard 14 built-in fonts grouped into families, a
 * system font found on the machine, built-in names that resolve to the machine font PDFBox would
 * substitute, and null for null, empty or unknown names. The engine is loaded once by load()
 * before any test runs.
 */
package com.bririzo.core.font;

import com.bririzo.core.EngineLoader;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.font.FontMappers;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CPDFFontTest {

    @BeforeAll
    static void load() {
        EngineLoader.load();
    }

    @Test
    void builtInFontsAreTheStandard14AndTheirNamesRoundTrip() {
        List<String> psNames = new ArrayList<>();
        for (CPDFFontName font : CPDFFont.getInnerFontName()) {
            // A family's style list and PostScript-name list must be the same length; each
            // PostScript name must also map back to its own family.
            assertEquals(font.getStyleName().size(), font.getPsName().size());
            for (String psName : font.getPsName()) {
                psNames.add(psName);
                assertEquals(font.getFamilyName(), CPDFFont.getFamilyName(psName));
            }
        }
        // 14 is the PDF standard set: four Times, four Helvetica and four Courier names, plus
        // Symbol and ZapfDingbats.
        assertEquals(14, psNames.size());
        assertTrue(psNames.containsAll(List.of("Times-Roman", "Courier-Oblique", "Symbol", "ZapfDingbats")));
        assertEquals(List.of("Regular", "Bold", "Oblique", "Bold Oblique"), CPDFFont.getStyleName("Helvetica"));
        // With bold and italic both true, Helvetica gives its BoldOblique face; with both false,
        // Times gives "Times-Roman", not the bare family name.
        String psName = CPDFFont.getPsName("Helvetica", true, true);
        assertEquals("Helvetica-BoldOblique", psName);
        assertEquals("Helvetica", CPDFFont.getFamilyName(psName));
        assertEquals("Times-Roman", CPDFFont.getPsName("Times", false, false));
    }

    /** The machine has Debian's fonts-dejavu-core (.ci/run installs it). */
    @Test
    void systemFontIsListedAndGivesItsFileBytes() throws IOException {
        assertTrue(CPDFFont.getOutFontName().stream().anyMatch(f -> f.getFamilyName().equals("DejaVu Sans")));
        String psName = CPDFFont.getPsName("DejaVu Sans", true, false);
        assertEquals("DejaVuSans-Bold", psName);
        assertEquals("DejaVu Sans", CPDFFont.getFamilyName(psName));
        byte[] data = CPDFFont.getFontDataFromPostName(psName);
        assertEquals(psName, new TTFParser().parse(new RandomAccessReadBuffer(data)).getName());
    }

    @Test
    void builtInFontDataIsThatOfTheMachineFontPdfboxSubstitutes() throws IOException {
        for (String psName : List.of("Helvetica", "ZapfDingbats")) {
            // This asks PDFBox which machine TrueType font it would use for the name, with no font
            // descriptor; getName() is that file's PostScript name.
            String used = FontMappers.instance().getTrueTypeFont(psName, null).getFont().getName();
            // When CPDFFont does not know the substitute's family, the expected data is null, so
            // the built-in name must give null too.
            byte[] expected = CPDFFont.getFamilyName(used) == null ? null : CPDFFont.getFontDataFromPostName(used);
            assertArrayEquals(expected, CPDFFont.getFontDataFromPostName(psName));
        }
    }

    @Test
    void nullEmptyAndUnknownNamesGiveNull() {
        // Arrays.asList is used because List.of rejects a null element.
        for (String name : Arrays.asList(null, "", "No-Such-Font")) {
            assertNull(CPDFFont.getFamilyName(name));
            assertNull(CPDFFont.getFontDataFromPostName(name));
            assertNull(CPDFFont.getStyleName(name));
            assertNull(CPDFFont.getPSNameList(name));
            assertNull(CPDFFont.getPsName(name, true, false));
        }
        // The two-argument form with an empty style gives null, even for a known family.
        assertNull(CPDFFont.getPsName("Helvetica", ""));
    }
}
