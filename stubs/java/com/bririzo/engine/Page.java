/*
 * Stand-in for the native PDF engine: a page of a document, behind a pagePtr handle, with the
 * conversion between page coordinates (points, origin at the top-left corner of the crop box, y
 * downward) and PDF user space.
 */
package com.bririzo.engine;

import com.bririzo.core.android.graphics.PointF;
import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.page.CPDFPage;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

final class Page {
    final Doc doc;
    final PDPage page;

    Page(Doc doc, PDPage page) {
        this.doc = doc;
        this.page = page;
    }

    static Page of(long pagePtr) {
        return Handles.get(pagePtr, Page.class);
    }

    static Page of(CPDFPage page) {
        return page == null ? null : of(page.getPagePtr());
    }

    /**
     * Builds the library's page object for a page of the document.
     */
    static CPDFPage wrap(Doc doc, PDPage page) {
        return Reflection.create(CPDFPage.class, Handles.put(new Page(doc, page)));
    }

    int index() {
        return doc.pd.getPages().indexOf(page);
    }

    float pdfX(float x) {
        return page.getCropBox().getLowerLeftX() + x;
    }

    float pdfY(float y) {
        return page.getCropBox().getUpperRightY() - y;
    }

    float pageX(float x) {
        return x - page.getCropBox().getLowerLeftX();
    }

    float pageY(float y) {
        return page.getCropBox().getUpperRightY() - y;
    }

    PDRectangle toPdf(float left, float top, float right, float bottom) {
        float x1 = pdfX(Math.min(left, right));
        float y1 = pdfY(Math.max(top, bottom));
        return new PDRectangle(x1, y1, Math.abs(right - left), Math.abs(bottom - top));
    }

    RectF toPage(PDRectangle r) {
        return new RectF(pageX(r.getLowerLeftX()), pageY(r.getUpperRightY()), pageX(r.getUpperRightX()),
                pageY(r.getLowerLeftY()));
    }

    PointF toPage(float x, float y) {
        return new PointF(pageX(x), pageY(y));
    }
}
