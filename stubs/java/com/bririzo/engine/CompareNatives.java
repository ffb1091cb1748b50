/*
 * Stand-in for the native PDF engine: the natives of CPDFCompare, CPDFCompareDrawings and the compare natives of CPDFDocument, through PDFBox.
 */
package com.bririzo.engine;

import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.compare.CPDFCompare;
import com.bririzo.core.compare.CPDFCompareDrawings;
import com.bririzo.core.compare.CPDFCompareResult;
import com.bririzo.core.compare.CPDFCompareResults;
import com.bririzo.core.document.CPDFDocument;
import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.blend.BlendMode;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CompareNatives {
    /**
     * The CPDFCompareResult.CompResType values; they also index the highlight colours.
     */
    private static final int DELETED = 1;
    private static final int INSERT = 2;
    private static final int REPLACE = 3;
    private static final int CHANGED = 4;

    /**
     * The CPDFCompare.CompType ids.
     */
    private static final int ONLY_TEXT = 0;
    private static final int ONLY_IMAGE = 1;
    private static final int ALL = 2;

    /**
     * The blend modes by the number that crosses the bridge, in the order of the PDF reference.
     */
    private static final BlendMode[] BLEND_MODES = {BlendMode.NORMAL, BlendMode.MULTIPLY, BlendMode.SCREEN,
            BlendMode.OVERLAY, BlendMode.DARKEN, BlendMode.LIGHTEN, BlendMode.COLOR_DODGE, BlendMode.COLOR_BURN,
            BlendMode.HARD_LIGHT, BlendMode.SOFT_LIGHT, BlendMode.DIFFERENCE, BlendMode.EXCLUSION, BlendMode.HUE,
            BlendMode.SATURATION, BlendMode.COLOR, BlendMode.LUMINOSITY};

    private static final Set<String> FILL_COLOR_OPS = Set.of("g", "rg", "k", "cs", "sc", "scn");
    private static final Set<String> STROKE_COLOR_OPS = Set.of("G", "RG", "K", "CS", "SC", "SCN");
    private static final Set<String> DEVICE_COLOR_OPS = Set.of("g", "rg", "k", "G", "RG", "K");

    /**
     * Rectangles closer than this (points) are the same place.
     */
    private static final float SAME = 0.5f;

    private CompareNatives() {
    }

    /**
     * A comparison of two documents page by page, behind a comparePtr handle.
     */
    private static final class Compare {
        final long basePtr;
        final long compPtr;
        /**
         * Highlight colour (r, g, b in 0..1) and alpha (0..1) by result type.
         */
        final float[][] colors = {null, {1, 0, 0}, {0, 0.6f, 0}, {0, 0, 1}, {1, 0.6f, 0}};
        final float[] alphas = {0, 0.5f, 0.5f, 0.5f, 0.5f};
        /**
         * The compares made, by page pair ("base,comp"), in the order they were first made; a page
         * pair compared again keeps only its last results.
         */
        final Map<String, Pair> pairs = new LinkedHashMap<>();

        Compare(long basePtr, long compPtr) {
            this.basePtr = basePtr;
            this.compPtr = compPtr;
        }
    }

    /**
     * The results of one compare of a base page with a page of the other document.
     */
    private static final class Pair {
        final int base;
        final int comp;
        final boolean highlight;
        final List<Diff> text = new ArrayList<>();
        final List<Diff> images = new ArrayList<>();

        Pair(int base, int comp, boolean highlight) {
            this.base = base;
            this.comp = comp;
            this.highlight = highlight;
        }

        int count(int type) {
            int n = 0;
            for (List<Diff> diffs : List.of(text, images)) {
                for (Diff d : diffs) {
                    n += d.type == type ? 1 : 0;
                }
            }
            return n;
        }

        List<Diff> all() {
            List<Diff> all = new ArrayList<>(text);
            all.addAll(images);
            return all;
        }
    }

    /**
     * A difference: its type and its rectangles in the base page and in the other page (page
     * coordinates; an empty or zero-width one where the thing is missing).
     */
    private static final class Diff {
        final int type;
        final RectF old;
        final RectF comp;

        Diff(int type, RectF old, RectF comp) {
            this.type = type;
            this.old = old;
            this.comp = comp;
        }
    }

    /**
     * A word of a page (or an image, keyed by its size and pixels) and its rectangle.
     */
    private static final class Item {
        final StringBuilder key = new StringBuilder();
        RectF rect;

        void add(RectF r) {
            if (rect == null) {
                rect = r;
            } else {
                rect.set(Math.min(rect.left, r.left), Math.min(rect.top, r.top), Math.max(rect.right, r.right),
                        Math.max(rect.bottom, r.bottom));
            }
        }

        boolean same(Item other) {
            return key.compareTo(other.key) == 0;
        }
    }

    /**
     * A drawings comparison, behind a comparePtr handle. Index 0 holds the settings of the first
     * document ("compare"), index 1 those of the second ("compared").
     */
    private static final class Drawings {
        final long basePtr;
        final long compPtr;
        final float[][] colors = {{1, 0, 0}, {0, 0, 1}};
        final float[] strokeAlphas = {1, 1};
        final float[] fillAlphas = {1, 1};
        int blendMode = 1;
        /**
         * The docPtr of the overlay document, 0 before compareContent.
         */
        long generated;

        Drawings(long basePtr, long compPtr) {
            this.basePtr = basePtr;
            this.compPtr = compPtr;
        }
    }

    static CPDFCompare nativeCreateCompare(CPDFDocument self, long pdocPtr1, long pdocPtr2) {
        if (Doc.of(pdocPtr1) == null || Doc.of(pdocPtr2) == null) {
            return null;
        }
        return Reflection.create(CPDFCompare.class, Handles.put(new Compare(pdocPtr1, pdocPtr2)));
    }

    static CPDFCompareDrawings nativeCreateCompareDrawings(CPDFDocument self, long pdocPtr1, long pdocPtr2) {
        if (Doc.of(pdocPtr1) == null || Doc.of(pdocPtr2) == null) {
            return null;
        }
        return Reflection.create(CPDFCompareDrawings.class, Handles.put(new Drawings(pdocPtr1, pdocPtr2)));
    }

    // CPDFCompare

    static CPDFCompareResults nativeDoCompare(CPDFCompare self, long comparePtr, int basePageIndex, int compPageIndex,
                                              int compareType, boolean drawHighlight) {
        Compare c = Handles.get(comparePtr, Compare.class);
        Doc base = c == null ? null : Doc.of(c.basePtr);
        Doc comp = c == null ? null : Doc.of(c.compPtr);
        if (!DocumentNatives.has(base, basePageIndex) || !DocumentNatives.has(comp, compPageIndex)
                || compareType < ONLY_TEXT || compareType > ALL) {
            return null;
        }
        Pair pair = new Pair(basePageIndex, compPageIndex, drawHighlight);
        try {
            if (compareType != ONLY_IMAGE) {
                diffWords(words(base.pd, basePageIndex), words(comp.pd, compPageIndex), pair.text);
            }
            if (compareType != ONLY_TEXT) {
                diffImages(images(base, basePageIndex), images(comp, compPageIndex), pair.images);
            }
        } catch (IOException e) {
            return null;
        }
        c.pairs.put(basePageIndex + "," + compPageIndex, pair);
        return new CPDFCompareResults(pair.count(DELETED), pair.count(INSERT), pair.count(REPLACE),
                results(pair, pair.text), results(pair, pair.images));
    }

    /**
     * Writes one page per page pair compared: the base page on the left, the other page on the
     * right, the differences of compares made with drawHighlight filled in their colours.
     */
    static boolean nativeGenerateNewDoc(CPDFCompare self, long comparePtr, String filePath) {
        Compare c = Handles.get(comparePtr, Compare.class);
        Doc base = c == null ? null : Doc.of(c.basePtr);
        Doc comp = c == null ? null : Doc.of(c.compPtr);
        if (base == null || comp == null || c.pairs.isEmpty() || filePath == null || filePath.isEmpty()) {
            return false;
        }
        try (PDDocument out = new PDDocument()) {
            LayerUtility layer = new LayerUtility(out);
            for (Pair pair : c.pairs.values()) {
                PDRectangle b = base.pd.getPage(pair.base).getCropBox();
                PDRectangle k = comp.pd.getPage(pair.comp).getCropBox();
                float h = Math.max(b.getHeight(), k.getHeight());
                PDPage page = new PDPage(new PDRectangle(b.getWidth() + k.getWidth(), h));
                out.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(out, page)) {
                    draw(cs, layer.importPageAsForm(base.pd, pair.base), null, 0, h - b.getHeight());
                    draw(cs, layer.importPageAsForm(comp.pd, pair.comp), null, b.getWidth(), h - k.getHeight());
                    for (Diff d : pair.highlight ? pair.all() : List.<Diff>of()) {
                        if (d.type != INSERT) {
                            mark(cs, c, d.type, d.old, 0, h);
                        }
                        if (d.type != DELETED) {
                            mark(cs, c, d.type, d.comp, b.getWidth(), h);
                        }
                    }
                }
            }
            out.save(new File(filePath));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The number of page pairs compared, which is the page count of the generated document.
     */
    static int nativeGetMaxPagesCount(CPDFCompare self, long comparePtr) {
        Compare c = Handles.get(comparePtr, Compare.class);
        return c == null ? 0 : c.pairs.size();
    }

    static int nativeGetTotalDeleteCount(CPDFCompare self, long comparePtr) {
        return total(comparePtr, DELETED);
    }

    static int nativeGetTotalInsertCount(CPDFCompare self, long comparePtr) {
        return total(comparePtr, INSERT);
    }

    static int nativeGetTotalReplaceCount(CPDFCompare self, long comparePtr) {
        return total(comparePtr, REPLACE);
    }

    /**
     * Images found in both pages whose size or place changed.
     */
    static int nativeGetTotalModifyCount(CPDFCompare self, long comparePtr) {
        return total(comparePtr, CHANGED);
    }

    static boolean nativeSetReplaceResColor(CPDFCompare self, long comparePtr, int red, int green, int blue) {
        return setColor(comparePtr, REPLACE, red, green, blue);
    }

    static boolean nativeSetInsertResColor(CPDFCompare self, long comparePtr, int red, int green, int blue) {
        return setColor(comparePtr, INSERT, red, green, blue);
    }

    static boolean nativeSetDeleteResColor(CPDFCompare self, long comparePtr, int red, int green, int blue) {
        return setColor(comparePtr, DELETED, red, green, blue);
    }

    static boolean nativeSetChangeResColor(CPDFCompare self, long comparePtr, int red, int green, int blue) {
        return setColor(comparePtr, CHANGED, red, green, blue);
    }

    static boolean nativeSetReplaceResTransparency(CPDFCompare self, long comparePtr, int transparency) {
        return setAlpha(comparePtr, REPLACE, transparency);
    }

    static boolean nativeSetInsertResTransparency(CPDFCompare self, long comparePtr, int transparency) {
        return setAlpha(comparePtr, INSERT, transparency);
    }

    static boolean nativeSetDeleteResTransparency(CPDFCompare self, long comparePtr, int transparency) {
        return setAlpha(comparePtr, DELETED, transparency);
    }

    static boolean nativeSetChangeResTransparency(CPDFCompare self, long comparePtr, int transparency) {
        return setAlpha(comparePtr, CHANGED, transparency);
    }

    // CPDFCompareDrawings

    static boolean nativeSetFillAlphaCompare(CPDFCompareDrawings self, long comparePtr, float transparency) {
        Drawings d = Handles.get(comparePtr, Drawings.class);
        return d != null && alpha(d.fillAlphas, 0, transparency);
    }

    static boolean nativeSetFillAlphaCompared(CPDFCompareDrawings self, long comparePtr, float transparency) {
        Drawings d = Handles.get(comparePtr, Drawings.class);
        return d != null && alpha(d.fillAlphas, 1, transparency);
    }

    static boolean nativeSetStrokeAlphaCompare(CPDFCompareDrawings self, long comparePtr, float transparency) {
        Drawings d = Handles.get(comparePtr, Drawings.class);
        return d != null && alpha(d.strokeAlphas, 0, transparency);
    }

    static boolean nativeSetStrokeAlphaCompared(CPDFCompareDrawings self, long comparePtr, float transparency) {
        Drawings d = Handles.get(comparePtr, Drawings.class);
        return d != null && alpha(d.strokeAlphas, 1, transparency);
    }

    static boolean nativeSetColorCompare(CPDFCompareDrawings self, long comparePtr, int r, int g, int b) {
        Drawings d = Handles.get(comparePtr, Drawings.class);
        return d != null && rgb(d.colors, 0, r, g, b);
    }

    static boolean nativeSetColorCompared(CPDFCompareDrawings self, long comparePtr, int r, int g, int b) {
        Drawings d = Handles.get(comparePtr, Drawings.class);
        return d != null && rgb(d.colors, 1, r, g, b);
    }

    static boolean nativeSetBlendMode(CPDFCompareDrawings self, long comparePtr, int bm) {
        Drawings d = Handles.get(comparePtr, Drawings.class);
        if (d == null || bm < 0 || bm >= BLEND_MODES.length) {
            return false;
        }
        d.blendMode = bm;
        return true;
    }

    /**
     * Builds the overlay document: page i holds page i of each document (top-left corners
     * together), each recoloured in its colour and drawn with its alphas and the blend mode.
     * White stays white, so with a darkening blend what both have looks mixed and what one alone
     * has stands out in its colour.
     */
    static boolean nativeCompareContent(CPDFCompareDrawings self, long comparePtr) {
        Drawings d = Handles.get(comparePtr, Drawings.class);
        Doc[] docs = {d == null ? null : Doc.of(d.basePtr), d == null ? null : Doc.of(d.compPtr)};
        if (docs[0] == null || docs[1] == null) {
            return false;
        }
        PDDocument out = new PDDocument();
        try {
            LayerUtility layer = new LayerUtility(out);
            int count = Math.max(docs[0].pd.getNumberOfPages(), docs[1].pd.getNumberOfPages());
            for (int i = 0; i < count; i++) {
                float w = 0;
                float h = 0;
                for (Doc doc : docs) {
                    if (DocumentNatives.has(doc, i)) {
                        w = Math.max(w, doc.pd.getPage(i).getCropBox().getWidth());
                        h = Math.max(h, doc.pd.getPage(i).getCropBox().getHeight());
                    }
                }
                PDPage page = new PDPage(new PDRectangle(w, h));
                out.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(out, page)) {
                    for (int k = 0; k < 2; k++) {
                        if (!DocumentNatives.has(docs[k], i)) {
                            continue;
                        }
                        PDFormXObject form = layer.importPageAsForm(docs[k].pd, i);
                        recolor(form, d.colors[k]);
                        PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
                        gs.setStrokingAlphaConstant(d.strokeAlphas[k]);
                        gs.setNonStrokingAlphaConstant(d.fillAlphas[k]);
                        gs.setBlendMode(BLEND_MODES[d.blendMode]);
                        draw(cs, form, gs, 0, h - docs[k].pd.getPage(i).getCropBox().getHeight());
                    }
                }
            }
        } catch (IOException e) {
            try {
                out.close();
            } catch (IOException ignored) {
                // nothing more to free
            }
            return false;
        }
        Doc doc = new Doc(out);
        doc.changed();
        d.generated = Handles.put(doc);
        return true;
    }

    /**
     * The docPtr of the overlay document; 0 before compareContent or once it is closed.
     */
    static long nativeGetDocGenerate(Class<?> cls, long comparePtr) {
        Drawings d = Handles.get(comparePtr, Drawings.class);
        return d == null || Doc.of(d.generated) == null ? 0 : d.generated;
    }

    // Helpers

    private static int total(long comparePtr, int type) {
        Compare c = Handles.get(comparePtr, Compare.class);
        int n = 0;
        for (Pair pair : c == null ? List.<Pair>of() : c.pairs.values()) {
            n += pair.count(type);
        }
        return n;
    }

    private static boolean setColor(long comparePtr, int type, int red, int green, int blue) {
        Compare c = Handles.get(comparePtr, Compare.class);
        return c != null && rgb(c.colors, type, red, green, blue);
    }

    /**
     * The transparency is the alpha of the highlight, 0 (clear) to 255 (opaque).
     */
    private static boolean setAlpha(long comparePtr, int type, int transparency) {
        Compare c = Handles.get(comparePtr, Compare.class);
        return c != null && alpha(c.alphas, type, transparency / 255f);
    }

    private static boolean alpha(float[] alphas, int index, float value) {
        if (!(value >= 0 && value <= 1)) {
            return false;
        }
        alphas[index] = value;
        return true;
    }

    private static boolean rgb(float[][] colors, int index, int r, int g, int b) {
        for (int v : new int[]{r, g, b}) {
            if (v < 0 || v > 255) {
                return false;
            }
        }
        colors[index] = new float[]{r / 255f, g / 255f, b / 255f};
        return true;
    }

    private static List<CPDFCompareResult> results(Pair pair, List<Diff> diffs) {
        List<CPDFCompareResult> list = new ArrayList<>();
        for (Diff d : diffs) {
            list.add(new CPDFCompareResult(d.type, pair.base, pair.comp, new RectF(d.old), new RectF(d.comp)));
        }
        return list;
    }

    /**
     * The words of a page, in reading order, with their rectangles in page coordinates.
     */
    private static List<Item> words(PDDocument pd, int pageIndex) throws IOException {
        List<Item> words = new ArrayList<>();
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(String text, List<TextPosition> positions) {
                Item word = null;
                for (TextPosition p : positions) {
                    if (p.getUnicode().isBlank()) {
                        word = null;
                        continue;
                    }
                    if (word == null) {
                        word = new Item();
                        words.add(word);
                    }
                    word.key.append(p.getUnicode());
                    word.add(new RectF(p.getXDirAdj(), p.getYDirAdj() - p.getHeightDir(),
                            p.getXDirAdj() + p.getWidthDirAdj(), p.getYDirAdj()));
                }
            }
        };
        stripper.setSortByPosition(true);
        stripper.setStartPage(pageIndex + 1);
        stripper.setEndPage(pageIndex + 1);
        stripper.getText(pd);
        return words;
    }

    /**
     * Word diff by longest common subsequence: each run of words between two common ones gives
     * replacements (paired in order), then deletions or insertions for the rest.
     */
    private static void diffWords(List<Item> a, List<Item> b, List<Diff> out) {
        int n = a.size();
        int m = b.size();
        int[][] lcs = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                lcs[i][j] = a.get(i).same(b.get(j)) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        List<Item> deleted = new ArrayList<>();
        List<Item> inserted = new ArrayList<>();
        Item lastA = null;
        Item lastB = null;
        int i = 0;
        int j = 0;
        while (i < n || j < m) {
            if (i < n && j < m && a.get(i).same(b.get(j))) {
                flush(deleted, inserted, anchor(lastA, a.get(i)), anchor(lastB, b.get(j)), out);
                lastA = a.get(i++);
                lastB = b.get(j++);
            } else if (j == m || (i < n && lcs[i + 1][j] >= lcs[i][j + 1])) {
                deleted.add(a.get(i++));
            } else {
                inserted.add(b.get(j++));
            }
        }
        flush(deleted, inserted, anchor(lastA, null), anchor(lastB, null), out);
    }

    private static void flush(List<Item> deleted, List<Item> inserted, RectF anchorA, RectF anchorB, List<Diff> out) {
        int pairs = Math.min(deleted.size(), inserted.size());
        for (int k = 0; k < Math.max(deleted.size(), inserted.size()); k++) {
            if (k < pairs) {
                out.add(new Diff(REPLACE, deleted.get(k).rect, inserted.get(k).rect));
            } else if (k < deleted.size()) {
                out.add(new Diff(DELETED, deleted.get(k).rect, anchorB));
            } else {
                out.add(new Diff(INSERT, anchorA, inserted.get(k).rect));
            }
        }
        deleted.clear();
        inserted.clear();
    }

    /**
     * Where a missing word would stand: a zero-width rectangle after the previous common word, or
     * else before the next one.
     */
    private static RectF anchor(Item previous, Item next) {
        if (previous != null) {
            return new RectF(previous.rect.right, previous.rect.top, previous.rect.right, previous.rect.bottom);
        }
        return next == null ? new RectF() : new RectF(next.rect.left, next.rect.top, next.rect.left, next.rect.bottom);
    }

    /**
     * The images a page paints, keyed by their pixels, with their rectangles in page coordinates.
     */
    private static List<Item> images(Doc doc, int pageIndex) throws IOException {
        PDPage pdPage = doc.pd.getPage(pageIndex);
        Page page = new Page(doc, pdPage);
        List<Item> images = new ArrayList<>();
        PDFGraphicsStreamEngine engine = new PDFGraphicsStreamEngine(pdPage) {
            @Override
            public void drawImage(PDImage image) throws IOException {
                Matrix ctm = getGraphicsState().getCurrentTransformationMatrix();
                Rectangle2D box = ctm.createAffineTransform().createTransformedShape(
                        new Rectangle2D.Float(0, 0, 1, 1)).getBounds2D();
                BufferedImage pixels = image.getImage();
                int w = pixels.getWidth();
                int h = pixels.getHeight();
                Item item = new Item();
                item.key.append(w).append('x').append(h).append(':')
                        .append(Arrays.hashCode(pixels.getRGB(0, 0, w, h, null, 0, w)));
                item.rect = page.toPage(new PDRectangle((float) box.getX(), (float) box.getY(),
                        (float) box.getWidth(), (float) box.getHeight()));
                images.add(item);
            }

            @Override
            public void appendRectangle(Point2D p0, Point2D p1, Point2D p2, Point2D p3) {
            }

            @Override
            public void clip(int windingRule) {
            }

            @Override
            public void moveTo(float x, float y) {
            }

            @Override
            public void lineTo(float x, float y) {
            }

            @Override
            public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
            }

            @Override
            public Point2D getCurrentPoint() {
                return new Point2D.Float();
            }

            @Override
            public void closePath() {
            }

            @Override
            public void endPath() {
            }

            @Override
            public void strokePath() {
            }

            @Override
            public void fillPath(int windingRule) {
            }

            @Override
            public void fillAndStrokePath(int windingRule) {
            }

            @Override
            public void shadingFill(COSName shadingName) {
            }
        };
        engine.processPage(pdPage);
        return images;
    }

    /**
     * Images with the same pixels in both pages are the same image (changed when its rectangle
     * moved or was resized); of the rest, images where the other page has one are replaced, the
     * others deleted or inserted.
     */
    private static void diffImages(List<Item> a, List<Item> b, List<Diff> out) {
        List<Item> restA = new ArrayList<>();
        List<Item> restB = new ArrayList<>(b);
        for (Item x : a) {
            Item match = null;
            for (Item y : restB) {
                if (x.same(y) && (match == null || near(x.rect, y.rect))) {
                    match = y;
                }
            }
            if (match == null) {
                restA.add(x);
                continue;
            }
            restB.remove(match);
            if (!near(x.rect, match.rect)) {
                out.add(new Diff(CHANGED, x.rect, match.rect));
            }
        }
        for (Item x : restA) {
            Item match = null;
            for (Item y : restB) {
                if (match == null && x.rect.left < y.rect.right && y.rect.left < x.rect.right
                        && x.rect.top < y.rect.bottom && y.rect.top < x.rect.bottom) {
                    match = y;
                }
            }
            restB.remove(match);
            out.add(match == null ? new Diff(DELETED, x.rect, new RectF()) : new Diff(REPLACE, x.rect, match.rect));
        }
        for (Item y : restB) {
            out.add(new Diff(INSERT, new RectF(), y.rect));
        }
    }

    private static boolean near(RectF r, RectF s) {
        return Math.abs(r.left - s.left) < SAME && Math.abs(r.top - s.top) < SAME
                && Math.abs(r.right - s.right) < SAME && Math.abs(r.bottom - s.bottom) < SAME;
    }

    /**
     * Paints every colour of the form's own content in the given colour, except device white.
     */
    private static void recolor(PDFormXObject form, float[] rgb) throws IOException {
        List<Object> tokens = new PDFStreamParser(form).parse();
        List<Object> out = new ArrayList<>();
        for (String op : new String[]{"rg", "RG"}) {
            out.addAll(List.of(new COSFloat(rgb[0]), new COSFloat(rgb[1]), new COSFloat(rgb[2]), Operator.getOperator(op)));
        }
        int operands = out.size();
        for (Object token : tokens) {
            if (token instanceof Operator) {
                String name = ((Operator) token).getName();
                boolean fill = FILL_COLOR_OPS.contains(name);
                List<Object> args = out.subList(operands, out.size());
                if ((fill || STROKE_COLOR_OPS.contains(name)) && !(DEVICE_COLOR_OPS.contains(name) && white(args))) {
                    args.clear();
                    out.addAll(List.of(new COSFloat(rgb[0]), new COSFloat(rgb[1]), new COSFloat(rgb[2])));
                    token = Operator.getOperator(fill ? "rg" : "RG");
                }
                out.add(token);
                operands = out.size();
            } else {
                out.add(token);
            }
        }
        try (OutputStream os = form.getContentStream().createOutputStream()) {
            new ContentStreamWriter(os).writeTokens(out);
        }
    }

    /**
     * Gray 1, RGB 1 1 1 or CMYK 0 0 0 0.
     */
    private static boolean white(List<Object> args) {
        float sum = 0;
        for (Object arg : args) {
            if (!(arg instanceof COSNumber)) {
                return false;
            }
            sum += ((COSNumber) arg).floatValue();
        }
        return args.size() == 4 ? sum == 0 : (args.size() == 1 || args.size() == 3) && sum == args.size();
    }

    private static void draw(PDPageContentStream cs, PDFormXObject form, PDExtendedGraphicsState gs, float x, float y)
            throws IOException {
        cs.saveGraphicsState();
        if (gs != null) {
            cs.setGraphicsStateParameters(gs);
        }
        cs.transform(Matrix.getTranslateInstance(x, y));
        cs.drawForm(form);
        cs.restoreGraphicsState();
    }

    /**
     * Fills a rectangle given in page coordinates of a page drawn at x, top-aligned on a page of
     * height h, in the colour and alpha of the result type.
     */
    private static void mark(PDPageContentStream cs, Compare c, int type, RectF r, float x, float h) throws IOException {
        PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
        gs.setNonStrokingAlphaConstant(c.alphas[type]);
        cs.saveGraphicsState();
        cs.setGraphicsStateParameters(gs);
        cs.setNonStrokingColor(c.colors[type][0], c.colors[type][1], c.colors[type][2]);
        cs.addRect(x + r.left, h - r.bottom, r.width(), r.height());
        cs.fill();
        cs.restoreGraphicsState();
    }
}
