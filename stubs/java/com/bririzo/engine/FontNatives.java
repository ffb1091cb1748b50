/*
 * Stand-in for the native PDF engine: the natives of CPDFFont, through PDFBox.
 */
package com.bririzo.engine;

import com.bririzo.core.font.CPDFFontName;
import org.apache.fontbox.ttf.FontHeaders;
import org.apache.fontbox.ttf.OTFParser;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.fontbox.util.autodetect.FontFileFinder;
import org.apache.pdfbox.io.RandomAccessRead;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;
import org.apache.pdfbox.pdmodel.font.FontMappers;
import org.apache.pdfbox.pdmodel.font.FontMapping;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class FontNatives {

    /**
     * One face of a font: its PostScript name, family, style and the file it is in (null for a
     * built-in face).
     */
    private record Face(String psName, String family, String style, File file) {
    }

    /** The standard 14 fonts' faces. */
    private static final List<Face> BUILT_IN_FACES = builtInFaces();
    /** The machine's faces, read once, in PostScript name order. */
    private static List<Face> systemFaces;

    private FontNatives() {
    }

    /**
     * The standard 14 fonts, a family each with its styles and PostScript names.
     */
    static ArrayList<CPDFFontName> nativeGetInnerFontName(Class<?> cls) {
        return names(BUILT_IN_FACES);
    }

    /**
     * The fonts installed in the system's font folders; empty when there are none.
     */
    static ArrayList<CPDFFontName> nativeGetOutFontName(Class<?> cls) {
        return names(systemFaces());
    }

    static String nativeGetFamilyName(Class<?> cls, String psname) {
        Face face = find(psname);
        return face == null ? null : face.family();
    }

    /**
     * The bytes of the file of a system font; for a built-in font, those of the machine's font
     * that PDFBox's font mapping substitutes for it. Null for an unknown name, or when the mapping
     * finds no font of the machine (PDFBox's own last-resort font is not one).
     */
    static byte[] nativeGetFontDataFromPostName(Class<?> cls, String psName) {
        Face face = find(psName);
        try {
            if (face != null && face.file() == null) {
                FontMapping<TrueTypeFont> mapping = FontMappers.instance().getTrueTypeFont(psName, null);
                face = mapping == null ? null : find(systemFaces(), mapping.getFont().getName());
            }
            return face == null ? null : Files.readAllBytes(face.file().toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Looks among the system fonts first, as CPDFFont puts them ahead of the built-in ones.
     */
    private static Face find(String psName) {
        Face face = find(systemFaces(), psName);
        return face != null ? face : find(BUILT_IN_FACES, psName);
    }

    private static Face find(List<Face> faces, String psName) {
        for (Face face : faces) {
            if (face.psName().equals(psName)) {
                return face;
            }
        }
        return null;
    }

    /**
     * Families in the order of their first face, styles and PostScript names index for index.
     */
    private static ArrayList<CPDFFontName> names(List<Face> faces) {
        Map<String, CPDFFontName> families = new LinkedHashMap<>();
        for (Face face : faces) {
            CPDFFontName name = families.computeIfAbsent(face.family(), family -> {
                CPDFFontName created = new CPDFFontName();
                created.setFamilyName(family);
                created.setStyleName(new ArrayList<>());
                created.setPsName(new ArrayList<>());
                return created;
            });
            name.getStyleName().add(face.style());
            name.getPsName().add(face.psName());
        }
        return new ArrayList<>(families.values());
    }

    /**
     * Family from the font's metrics (AFM), style from its name: "Helvetica-BoldOblique" is
     * "Bold Oblique", a name with no style part or "-Roman" is "Regular".
     */
    private static List<Face> builtInFaces() {
        List<Face> faces = new ArrayList<>();
        for (Standard14Fonts.FontName font : Standard14Fonts.FontName.values()) {
            String psName = font.getName();
            int dash = psName.indexOf('-');
            String style = dash < 0 || psName.endsWith("-Roman") ? "Regular"
                    : psName.substring(dash + 1).replaceAll("(?<=[a-z])(?=[A-Z])", " ");
            faces.add(new Face(psName, Standard14Fonts.getAFM(psName).getFamilyName(), style, null));
        }
        return faces;
    }

    /**
     * TrueType and OpenType fonts (collections too) of the folders PDFBox searches for fonts
     * (~/.fonts, /usr/local/share/fonts, /usr/share/fonts, ...): family and style from the naming
     * table (ids 1 and 2). The first file found gives a PostScript name; unreadable files are
     * left out.
     */
    private static synchronized List<Face> systemFaces() {
        if (systemFaces == null) {
            Map<String, Face> byName = new LinkedHashMap<>();
            for (URI uri : new FontFileFinder().find()) {
                File file = new File(uri);
                String lower = file.getName().toLowerCase(Locale.ROOT);
                try {
                    if (lower.endsWith(".ttc")) {
                        TrueTypeCollection.processAllFontHeaders(file, headers -> add(byName, headers, file));
                    } else if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
                        TTFParser parser = lower.endsWith(".otf") ? new OTFParser(false) : new TTFParser(false);
                        try (RandomAccessRead in = new RandomAccessReadBufferedFile(file)) {
                            add(byName, parser.parseTableHeaders(in), file);
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // not a font fontbox can read
                }
            }
            List<Face> faces = new ArrayList<>(byName.values());
            faces.sort(Comparator.comparing(Face::psName));
            systemFaces = faces;
        }
        return systemFaces;
    }

    private static void add(Map<String, Face> byName, FontHeaders headers, File file) {
        String psName = headers.getName();
        String family = headers.getFontFamily();
        if (headers.getError() != null || psName == null || family == null) {
            return;
        }
        String style = headers.getFontSubFamily() == null ? "Regular" : headers.getFontSubFamily();
        byName.putIfAbsent(psName, new Face(psName, family, style, file));
    }
}
