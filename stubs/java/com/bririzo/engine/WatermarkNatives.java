/*
 * Stand-in for the native PDF engine: the natives of CPDFWatermark and the watermark natives of CPDFDocument, through PDFBox.
 *
 * How a watermark lives in the PDF: the catalog's /BRZWatermarks array holds one settings
 * dictionary per watermark (its /ID, kind, text, font, colour, image, scale, ...). On each page of
 * its range the watermark is a form XObject in the page's resources, drawn by content streams of
 * its own in the page's /Contents (before the page content when behind it, after it when in front);
 * the form and those streams carry /BRZWatermark with the watermark's id (a UUID, never reused, so
 * that a handle on a cleared watermark never reaches another one), so that update and clear find
 * them. A watermark handle holds its document and a working copy of the settings: setters
 * change the copy, create() and update() write it into the document and draw it, release() frees
 * the handle only.
 *
 * Units: scale multiplies the font size or the image size; rotation in degrees, counter-clockwise;
 * opacity 0..1; offsets and spacing in points, a positive vertical offset moves down (page
 * coordinates, y downward); alignment ids as the Vertalign/Horizalign enums (0, 1, 2); pages a
 * 1-based list of pages and ranges ("1,3-5"), empty for every page; image width and height in
 * points (0 or less: the image's pixel size).
 */
package com.bririzo.engine;

import com.bririzo.core.document.CPDFDocument;
import com.bririzo.core.watermark.CPDFImageWatermark;
import com.bririzo.core.watermark.CPDFTextWatermark;
import com.bririzo.core.watermark.CPDFWatermark;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDFormContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.util.Matrix;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.UUID;

final class WatermarkNatives {
    private static final COSName LIST = COSName.getPDFName("BRZWatermarks");
    private static final COSName MARK = COSName.getPDFName("BRZWatermark");
    private static final COSName ID = COSName.getPDFName("ID");
    private static final COSName KIND = COSName.getPDFName("Kind");
    private static final COSName TEXT = COSName.getPDFName("Text");
    private static final COSName FONT = COSName.getPDFName("FontName");
    private static final COSName SIZE = COSName.getPDFName("FontSize");
    private static final COSName COLOR = COSName.getPDFName("Color");
    private static final COSName IMAGE = COSName.getPDFName("Image");
    private static final COSName WIDTH = COSName.getPDFName("Width");
    private static final COSName HEIGHT = COSName.getPDFName("Height");
    private static final COSName SCALE = COSName.getPDFName("Scale");
    private static final COSName ROTATION = COSName.getPDFName("Rotation");
    private static final COSName OPACITY = COSName.getPDFName("Opacity");
    private static final COSName VALIGN = COSName.getPDFName("VertAlign");
    private static final COSName HALIGN = COSName.getPDFName("HorizAlign");
    private static final COSName VOFFSET = COSName.getPDFName("VertOffset");
    private static final COSName HOFFSET = COSName.getPDFName("HorizOffset");
    private static final COSName PAGES = COSName.getPDFName("Pages");
    private static final COSName FRONT = COSName.getPDFName("Front");
    private static final COSName FULL = COSName.getPDFName("FullScreen");
    private static final COSName HSPACING = COSName.getPDFName("HorizSpacing");
    private static final COSName VSPACING = COSName.getPDFName("VertSpacing");

    private static final int ANY = -1;
    private static final int KIND_TEXT = 0;
    private static final int KIND_IMAGE = 1;

    private WatermarkNatives() {
    }

    /**
     * A watermark handle: its document and its working settings.
     */
    private static final class Mark {
        final Doc doc;
        final COSDictionary work;

        Mark(Doc doc, COSDictionary work) {
            this.doc = doc;
            this.work = work;
        }
    }

    /**
     * What one watermark draws, centred on the origin, and its size before rotation.
     */
    private interface Painter {
        void paint(PDFormContentStream cs) throws IOException;
    }

    private record Item(float w, float h, Painter painter) {
    }

    // ---- CPDFDocument ----

    static int nativeGetWatermarkCount(CPDFDocument self, long docPtr) {
        Doc doc = Doc.of(docPtr);
        return doc == null ? 0 : list(doc, false).size();
    }

    static CPDFWatermark nativeGetWatermark(CPDFDocument self, long docPtr, int watermarkIndex) {
        Doc doc = Doc.of(docPtr);
        COSArray list = doc == null ? new COSArray() : list(doc, false);
        if (watermarkIndex < 0 || watermarkIndex >= list.size()
                || !(list.getObject(watermarkIndex) instanceof COSDictionary stored)) {
            return null;
        }
        return wrap(new Mark(doc, new COSDictionary(stored)));
    }

    static CPDFWatermark nativeCreateWatermark(CPDFDocument self, long docPtr, int type) {
        Doc doc = Doc.of(docPtr);
        if (doc == null || (type != KIND_TEXT && type != KIND_IMAGE)) {
            return null;
        }
        COSDictionary s = new COSDictionary();
        s.setInt(KIND, type);
        s.setFloat(SCALE, 1);
        s.setFloat(ROTATION, 0);
        s.setFloat(OPACITY, 1);
        s.setInt(VALIGN, 1);
        s.setInt(HALIGN, 1);
        s.setFloat(VOFFSET, 0);
        s.setFloat(HOFFSET, 0);
        s.setString(PAGES, "");
        s.setBoolean(FRONT, true);
        s.setBoolean(FULL, false);
        s.setFloat(HSPACING, 0);
        s.setFloat(VSPACING, 0);
        if (type == KIND_TEXT) {
            s.setString(TEXT, "");
            s.setString(FONT, Standard14Fonts.FontName.HELVETICA.getName());
            s.setFloat(SIZE, 24);
            s.setItem(COLOR, color(0, 0, 0));
        }
        return wrap(new Mark(doc, s));
    }

    private static CPDFWatermark wrap(Mark m) {
        Class<? extends CPDFWatermark> type = m.work.getInt(KIND) == KIND_TEXT ? CPDFTextWatermark.class
                : CPDFImageWatermark.class;
        return Reflection.create(type, Handles.put(m));
    }

    // ---- CPDFWatermark: common settings ----

    static boolean nativeSetScale(CPDFWatermark self, long watermarkPtr, float scale) {
        return scale > 0 && set(watermarkPtr, ANY, SCALE, new COSFloat(scale));
    }

    static boolean nativeSetRotation(CPDFWatermark self, long watermarkPtr, float rotation) {
        return Float.isFinite(rotation) && set(watermarkPtr, ANY, ROTATION, new COSFloat(rotation));
    }

    static boolean nativeSetOpacity(CPDFWatermark self, long watermarkPtr, float opacity) {
        return opacity >= 0 && opacity <= 1 && set(watermarkPtr, ANY, OPACITY, new COSFloat(opacity));
    }

    static boolean nativeSetVertalign(CPDFWatermark self, long watermarkPtr, int vertalign) {
        return vertalign >= 0 && vertalign <= 2 && set(watermarkPtr, ANY, VALIGN, COSInteger.get(vertalign));
    }

    static boolean nativeSetHorizalign(CPDFWatermark self, long watermarkPtr, int horizalign) {
        return horizalign >= 0 && horizalign <= 2 && set(watermarkPtr, ANY, HALIGN, COSInteger.get(horizalign));
    }

    static boolean nativeSetVertOffset(CPDFWatermark self, long watermarkPtr, float vertOffset) {
        return Float.isFinite(vertOffset) && set(watermarkPtr, ANY, VOFFSET, new COSFloat(vertOffset));
    }

    static boolean nativeSetHorizOffset(CPDFWatermark self, long watermarkPtr, float horizOffset) {
        return Float.isFinite(horizOffset) && set(watermarkPtr, ANY, HOFFSET, new COSFloat(horizOffset));
    }

    static boolean nativeSetPages(CPDFWatermark self, long watermarkPtr, String pages) {
        Mark m = mark(watermarkPtr, ANY);
        if (m == null || pages(pages, m.doc.pd.getNumberOfPages(), true) == null) {
            return false;
        }
        m.work.setString(PAGES, pages == null ? "" : pages.trim());
        return true;
    }

    static boolean nativeSetFront(CPDFWatermark self, long watermarkPtr, boolean isFront) {
        return set(watermarkPtr, ANY, FRONT, COSBoolean.getBoolean(isFront));
    }

    static boolean nativeSetFullScreen(CPDFWatermark self, long watermarkPtr, boolean isFullScreen) {
        return set(watermarkPtr, ANY, FULL, COSBoolean.getBoolean(isFullScreen));
    }

    static boolean nativeSetHorizontalSpacing(CPDFWatermark self, long watermarkPtr, float horizontalSpacing) {
        return horizontalSpacing >= 0 && set(watermarkPtr, ANY, HSPACING, new COSFloat(horizontalSpacing));
    }

    static boolean nativeSetVerticalSpacing(CPDFWatermark self, long watermarkPtr, float verticalSpacing) {
        return verticalSpacing >= 0 && set(watermarkPtr, ANY, VSPACING, new COSFloat(verticalSpacing));
    }

    static float nativeGetScale(CPDFWatermark self, long watermarkPtr) {
        return getFloat(watermarkPtr, ANY, SCALE);
    }

    static float nativeGetRotation(CPDFWatermark self, long watermarkPtr) {
        return getFloat(watermarkPtr, ANY, ROTATION);
    }

    static float nativeGetOpacity(CPDFWatermark self, long watermarkPtr) {
        return getFloat(watermarkPtr, ANY, OPACITY);
    }

    static int nativeGetVertalign(CPDFWatermark self, long watermarkPtr) {
        Mark m = mark(watermarkPtr, ANY);
        return m == null ? -1 : m.work.getInt(VALIGN);
    }

    static int nativeGetHorizalign(CPDFWatermark self, long watermarkPtr) {
        Mark m = mark(watermarkPtr, ANY);
        return m == null ? -1 : m.work.getInt(HALIGN);
    }

    static float nativeGetVertOffset(CPDFWatermark self, long watermarkPtr) {
        return getFloat(watermarkPtr, ANY, VOFFSET);
    }

    static float nativeGetHorizOffset(CPDFWatermark self, long watermarkPtr) {
        return getFloat(watermarkPtr, ANY, HOFFSET);
    }

    static String nativeGetPages(CPDFWatermark self, long watermarkPtr) {
        return getString(watermarkPtr, ANY, PAGES);
    }

    static boolean nativeIsFront(CPDFWatermark self, long watermarkPtr) {
        Mark m = mark(watermarkPtr, ANY);
        return m != null && m.work.getBoolean(FRONT, true);
    }

    static boolean nativeIsFullScreen(CPDFWatermark self, long watermarkPtr) {
        Mark m = mark(watermarkPtr, ANY);
        return m != null && m.work.getBoolean(FULL, false);
    }

    static float nativeGetHorizontalSpacing(CPDFWatermark self, long watermarkPtr) {
        return getFloat(watermarkPtr, ANY, HSPACING);
    }

    static float nativeGetVerticalSpacing(CPDFWatermark self, long watermarkPtr) {
        return getFloat(watermarkPtr, ANY, VSPACING);
    }

    // ---- CPDFWatermark: text watermarks ----

    static boolean nativeSetText(CPDFWatermark self, long watermarkPtr, String text) {
        return text != null && !text.isEmpty() && set(watermarkPtr, KIND_TEXT, TEXT, new COSString(text));
    }

    static boolean nativeSetFontName(CPDFWatermark self, long watermarkPtr, String fontName) {
        return fontName != null && !fontName.isEmpty() && set(watermarkPtr, KIND_TEXT, FONT, new COSString(fontName));
    }

    static boolean nativeSetFontSize(CPDFWatermark self, long watermarkPtr, float fontSize) {
        return fontSize > 0 && set(watermarkPtr, KIND_TEXT, SIZE, new COSFloat(fontSize));
    }

    static boolean nativeSetTextRGBColor(CPDFWatermark self, long watermarkPtr, float r, float g, float b) {
        Mark m = mark(watermarkPtr, KIND_TEXT);
        if (m == null || !(r >= 0 && r <= 1 && g >= 0 && g <= 1 && b >= 0 && b <= 1)) {
            return false;
        }
        m.work.setItem(COLOR, color(r, g, b));
        return true;
    }

    static String nativeGetText(CPDFWatermark self, long watermarkPtr) {
        return getString(watermarkPtr, KIND_TEXT, TEXT);
    }

    static String nativeGetFontName(CPDFWatermark self, long watermarkPtr) {
        return getString(watermarkPtr, KIND_TEXT, FONT);
    }

    static float nativeGetFontSize(CPDFWatermark self, long watermarkPtr) {
        return getFloat(watermarkPtr, KIND_TEXT, SIZE);
    }

    static float[] nativeGetTextRGBColor(CPDFWatermark self, long watermarkPtr) {
        Mark m = mark(watermarkPtr, KIND_TEXT);
        return m == null ? null : m.work.getCOSArray(COLOR).toFloatArray();
    }

    // ---- CPDFWatermark: image watermarks ----

    /**
     * The image file, with a grey mask file (white opaque, black transparent) when smaskPath is
     * given, sized to the image.
     */
    static boolean nativeSetImage(CPDFWatermark self, long watermarkPtr, String imgPath, String smaskPath,
                                  int width, int height) {
        Mark m = mark(watermarkPtr, KIND_IMAGE);
        try {
            BufferedImage image = m == null || imgPath == null ? null : Appearances.image(imgPath, smaskPath);
            if (image == null) {
                return false;
            }
            setImage(m, image, width, height);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * The pixels are packed ARGB, row by row from the top-left corner.
     */
    static boolean nativeSetImageByPixels(CPDFWatermark self, long watermarkPtr, int[] pixels, int imageWidth,
                                          int imageHeight, int width, int height) {
        Mark m = mark(watermarkPtr, KIND_IMAGE);
        if (m == null || pixels == null || imageWidth <= 0 || imageHeight <= 0
                || pixels.length < (long) imageWidth * imageHeight) {
            return false;
        }
        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, imageWidth, imageHeight, pixels, 0, imageWidth);
        try {
            setImage(m, image, width, height);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Writes the image's colours to imgPath and, when smaskPath is given, its opacity as a grey
     * image to smaskPath, each in the format its file extension names (PNG otherwise).
     */
    static boolean nativeSaveImage(CPDFWatermark self, long watermarkPtr, String imgPath, String smaskPath) {
        Mark m = mark(watermarkPtr, KIND_IMAGE);
        COSStream stream = m == null ? null : m.work.getCOSStream(IMAGE);
        if (stream == null || imgPath == null || imgPath.isEmpty()) {
            return false;
        }
        try {
            BufferedImage image = new PDImageXObject(new PDStream(stream), null).getImage();
            int w = image.getWidth();
            int h = image.getHeight();
            BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            BufferedImage alpha = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int argb = image.getRGB(x, y);
                    int a = argb >>> 24;
                    rgb.setRGB(x, y, argb);
                    alpha.setRGB(x, y, a << 16 | a << 8 | a);
                }
            }
            boolean ok = write(rgb, imgPath);
            return ok && (smaskPath == null || smaskPath.isEmpty() || write(alpha, smaskPath));
        } catch (IOException e) {
            return false;
        }
    }

    // ---- CPDFWatermark: in the document ----

    static boolean nativeCreate(CPDFWatermark self, long watermarkPtr) {
        Mark m = mark(watermarkPtr, ANY);
        if (m == null || index(m) >= 0) {
            return false;
        }
        String id = UUID.randomUUID().toString();
        m.work.setString(ID, id);
        if (!draw(m, id)) {
            m.work.removeItem(ID);
            return false;
        }
        list(m.doc, true).add(new COSDictionary(m.work));
        m.doc.changed();
        return true;
    }

    static boolean nativeUpdate(CPDFWatermark self, long watermarkPtr) {
        Mark m = mark(watermarkPtr, ANY);
        int index = m == null ? -1 : index(m);
        if (index < 0 || !draw(m, m.work.getString(ID))) {
            return false;
        }
        list(m.doc, false).set(index, new COSDictionary(m.work));
        m.doc.changed();
        return true;
    }

    static boolean nativeClear(CPDFWatermark self, long watermarkPtr) {
        Mark m = mark(watermarkPtr, ANY);
        int index = m == null ? -1 : index(m);
        if (index < 0) {
            return false;
        }
        erase(m.doc, m.work.getString(ID));
        list(m.doc, false).remove(index);
        m.doc.changed();
        return true;
    }

    static boolean nativeClose(CPDFWatermark self, long watermarkPtr) {
        return Handles.get(watermarkPtr, Mark.class) != null && Handles.remove(watermarkPtr);
    }

    // ---- helpers ----

    /**
     * @param kind the kind of watermark the caller needs, or ANY
     * @return the live watermark behind the handle, or null
     */
    private static Mark mark(long watermarkPtr, int kind) {
        Mark m = Handles.get(watermarkPtr, Mark.class);
        if (m == null || m.doc.pd.getDocument().isClosed()) {
            return null;
        }
        return kind == ANY || m.work.getInt(KIND) == kind ? m : null;
    }

    private static boolean set(long watermarkPtr, int kind, COSName key, COSBase value) {
        Mark m = mark(watermarkPtr, kind);
        if (m == null) {
            return false;
        }
        m.work.setItem(key, value);
        return true;
    }

    private static float getFloat(long watermarkPtr, int kind, COSName key) {
        Mark m = mark(watermarkPtr, kind);
        return m == null ? 0 : m.work.getFloat(key, 0);
    }

    private static String getString(long watermarkPtr, int kind, COSName key) {
        Mark m = mark(watermarkPtr, kind);
        return m == null ? null : m.work.getString(key);
    }

    private static COSArray color(float r, float g, float b) {
        COSArray array = new COSArray();
        array.setFloatArray(new float[]{r, g, b});
        return array;
    }

    /**
     * The document's settings dictionaries, in the order the watermarks were created.
     */
    private static COSArray list(Doc doc, boolean make) {
        COSDictionary catalog = doc.pd.getDocumentCatalog().getCOSObject();
        COSArray list = catalog.getCOSArray(LIST);
        if (list == null) {
            list = new COSArray();
            if (make) {
                catalog.setItem(LIST, list);
            }
        }
        return list;
    }

    /**
     * @return the index in the document of the watermark the handle was created as, or -1 when it
     * is not (or no longer) in the document
     */
    private static int index(Mark m) {
        String id = m.work.getString(ID);
        COSArray list = list(m.doc, false);
        for (int i = 0; id != null && i < list.size(); i++) {
            if (list.getObject(i) instanceof COSDictionary d && id.equals(d.getString(ID))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The pages of a 1-based list such as "1,3-5" as 0-based indices below count; every page for an
     * empty list; null when the list is malformed, or when strict and it names a page past count.
     */
    private static BitSet pages(String pages, int count, boolean strict) {
        BitSet set = new BitSet();
        if (pages == null || pages.isBlank()) {
            set.set(0, count);
            return set;
        }
        for (String part : pages.split(",", -1)) {
            String[] ends = part.split("-", -1);
            try {
                int first = Integer.parseInt(ends[0].trim());
                int last = ends.length == 2 ? Integer.parseInt(ends[1].trim()) : first;
                if (ends.length > 2 || first < 1 || last < first || strict && last > count) {
                    return null;
                }
                set.set(Math.min(first - 1, count), Math.min(last, count));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return set;
    }

    private static void setImage(Mark m, BufferedImage image, int width, int height) throws IOException {
        m.work.setItem(IMAGE, LosslessFactory.createFromImage(m.doc.pd, image));
        m.work.setFloat(WIDTH, width > 0 ? width : image.getWidth());
        m.work.setFloat(HEIGHT, height > 0 ? height : image.getHeight());
    }

    private static boolean write(BufferedImage image, String path) throws IOException {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        File file = new File(path);
        return ImageIO.getImageWritersBySuffix(ext).hasNext() ? ImageIO.write(image, ext, file)
                : ImageIO.write(image, "png", file);
    }

    /**
     * What the settings draw, or null when there is nothing to draw (no text, no image).
     */
    private static Item item(COSDictionary s) throws IOException {
        float scale = s.getFloat(SCALE, 1);
        COSStream stream = s.getCOSStream(IMAGE);
        if (s.getInt(KIND) == KIND_IMAGE) {
            if (stream == null) {
                return null;
            }
            PDImageXObject image = new PDImageXObject(new PDStream(stream), null);
            float w = s.getFloat(WIDTH) * scale;
            float h = s.getFloat(HEIGHT) * scale;
            return new Item(w, h, cs -> cs.drawImage(image, -w / 2, -h / 2, w, h));
        }
        String text = s.getString(TEXT);
        if (text == null || text.isEmpty()) {
            return null;
        }
        PDFont font = Appearances.font(s.getString(FONT));
        float size = s.getFloat(SIZE) * scale;
        float ascent = font.getFontDescriptor().getAscent() / 1000 * size;
        float lineHeight = ascent - font.getFontDescriptor().getDescent() / 1000 * size;
        String[] lines = text.split("\r?\n|\r", -1);
        float[] widths = new float[lines.length];
        float w = 0;
        for (int i = 0; i < lines.length; i++) {
            lines[i] = Appearances.encodable(font, lines[i]);
            widths[i] = font.getStringWidth(lines[i]) / 1000 * size;
            w = Math.max(w, widths[i]);
        }
        float h = lines.length * lineHeight;
        float[] rgb = s.getCOSArray(COLOR).toFloatArray();
        return new Item(w, h, cs -> {
            cs.beginText();
            cs.setFont(font, size);
            cs.setNonStrokingColor(rgb[0], rgb[1], rgb[2]);
            for (int i = 0; i < lines.length; i++) {
                cs.setTextMatrix(Matrix.getTranslateInstance(-widths[i] / 2, h / 2 - ascent - i * lineHeight));
                cs.showText(lines[i]);
            }
            cs.endText();
        });
    }

    /**
     * Removes the watermark's earlier drawing and draws it with the handle's settings on the pages
     * of its range.
     *
     * @return false when there is nothing to draw, leaving any earlier drawing
     */
    private static boolean draw(Mark m, String id) {
        try {
            Item item = item(m.work);
            if (item == null || item.w() <= 0 || item.h() <= 0) {
                return false;
            }
            erase(m.doc, id);
            BitSet pages = pages(m.work.getString(PAGES), m.doc.pd.getNumberOfPages(), false);
            for (int i = 0; i < m.doc.pd.getNumberOfPages(); i++) {
                if (pages.get(i)) {
                    draw(m, id, item, m.doc.pd.getPage(i));
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void draw(Mark m, String id, Item item, PDPage page) throws IOException {
        COSDictionary s = m.work;
        PDRectangle box = page.getCropBox();
        double angle = Math.toRadians(s.getFloat(ROTATION, 0));
        float cos = (float) Math.abs(Math.cos(angle));
        float sin = (float) Math.abs(Math.sin(angle));
        float rw = item.w() * cos + item.h() * sin;
        float rh = item.w() * sin + item.h() * cos;
        int horiz = s.getInt(HALIGN);
        int vert = s.getInt(VALIGN);
        float cx = (horiz == 0 ? rw / 2 : horiz == 1 ? box.getWidth() / 2 : box.getWidth() - rw / 2)
                + s.getFloat(HOFFSET, 0);
        float cy = (vert == 0 ? rh / 2 : vert == 1 ? box.getHeight() / 2 : box.getHeight() - rh / 2)
                + s.getFloat(VOFFSET, 0);
        float stepX = rw + s.getFloat(HSPACING, 0);
        float stepY = rh + s.getFloat(VSPACING, 0);
        boolean tiled = s.getBoolean(FULL, false);
        int i0 = tiled ? (int) Math.floor((-rw / 2 - cx) / stepX) : 0;
        int i1 = tiled ? (int) Math.ceil((box.getWidth() + rw / 2 - cx) / stepX) : 0;
        int j0 = tiled ? (int) Math.floor((-rh / 2 - cy) / stepY) : 0;
        int j1 = tiled ? (int) Math.ceil((box.getHeight() + rh / 2 - cy) / stepY) : 0;

        PDFormXObject form = new PDFormXObject(m.doc.pd);
        form.setBBox(box);
        form.setResources(new PDResources());
        form.getCOSObject().setString(MARK, id);
        try (PDFormContentStream cs = new PDFormContentStream(form)) {
            PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
            gs.setNonStrokingAlphaConstant(s.getFloat(OPACITY, 1));
            gs.setStrokingAlphaConstant(s.getFloat(OPACITY, 1));
            cs.setGraphicsStateParameters(gs);
            for (int i = i0; i <= i1; i++) {
                for (int j = j0; j <= j1; j++) {
                    cs.saveGraphicsState();
                    cs.transform(Matrix.getRotateInstance(angle, box.getLowerLeftX() + cx + i * stepX,
                            box.getUpperRightY() - cy - j * stepY));
                    item.painter().paint(cs);
                    cs.restoreGraphicsState();
                }
            }
        }

        PDResources resources = page.getResources();
        if (resources == null) {
            resources = new PDResources();
        }
        String name = resources.add(form, "Wm").getName();
        page.setResources(resources);
        COSArray contents = contents(page);
        if (s.getBoolean(FRONT, true)) {
            contents.add(0, stream(m.doc, id, "q\n"));
            contents.add(stream(m.doc, id, "\nQ q /" + name + " Do Q\n"));
        } else {
            contents.add(0, stream(m.doc, id, "q /" + name + " Do Q\n"));
        }
    }

    /**
     * The page's /Contents as an array (made one when it is a single stream or missing).
     */
    private static COSArray contents(PDPage page) {
        COSDictionary dict = page.getCOSObject();
        if (dict.getDictionaryObject(COSName.CONTENTS) instanceof COSArray array) {
            return array;
        }
        COSArray array = new COSArray();
        COSBase old = dict.getItem(COSName.CONTENTS);
        if (old != null) {
            array.add(old);
        }
        dict.setItem(COSName.CONTENTS, array);
        return array;
    }

    private static COSStream stream(Doc doc, String id, String content) throws IOException {
        COSStream stream = doc.pd.getDocument().createCOSStream();
        stream.setString(MARK, id);
        try (OutputStream out = stream.createOutputStream()) {
            out.write(content.getBytes(StandardCharsets.US_ASCII));
        }
        return stream;
    }

    /**
     * Removes the watermark's forms and content streams from every page.
     */
    private static void erase(Doc doc, String id) {
        for (PDPage page : doc.pd.getPages()) {
            if (page.getCOSObject().getDictionaryObject(COSName.CONTENTS) instanceof COSArray contents) {
                for (int i = contents.size() - 1; i >= 0; i--) {
                    if (contents.getObject(i) instanceof COSStream stream && id.equals(stream.getString(MARK))) {
                        contents.remove(i);
                    }
                }
            }
            PDResources resources = page.getResources();
            COSDictionary xobjects = resources == null ? null
                    : resources.getCOSObject().getCOSDictionary(COSName.XOBJECT);
            if (xobjects != null) {
                for (COSName name : new ArrayList<>(xobjects.keySet())) {
                    if (xobjects.getDictionaryObject(name) instanceof COSStream form && id.equals(form.getString(MARK))) {
                        xobjects.removeItem(name);
                    }
                }
            }
        }
    }
}
