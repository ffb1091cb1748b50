/*
 * Keeps a bookmark's page index, title and date in Java fields that cache a native bookmark
 * reached through the public documentPtr and bookmarkPtr handles. The constructor fills only the
 * cache, so the handles must be set from outside before any setter can succeed. Getters ask native
 * code only while the cached value is unset. Setters write to native code first and update the
 * cache only on success.
 */
package com.bririzo.core.document;

import com.bririzo.core.android.text.TextUtils;

public class CPDFBookmark {

    public long documentPtr;
    public long bookmarkPtr;
    private int pageIndex = -1;
    private String title;
    private String date;

    private native boolean nativeSetPageIndex(long document, long bookmarkPtr, int pageIndex);
    private native int nativeGetPageIndex(long document, long bookmarkPtr);
    private native boolean nativeSetTitle(long bookmarkPtr, String text);
    private native String nativeGetTitle(long bookmarkPtr);
    private native boolean nativeSetDate(long bookmarkPtr, String date);
    private native String nativeGetDate(long bookmarkPtr);
    private native boolean nativeRelease(long bookmarkPtr);

    public CPDFBookmark(int pageIndex, String title, String date) {
        this.pageIndex = pageIndex;
        this.title = title;
        this.date = date;
    }

    /**
     * -1 means unknown, so native code is asked only while the cache is negative and both handles
     * are set. An index of 3 given to the constructor is returned without a native call.
     */
    public int getPageIndex() {
        if (pageIndex < 0 && documentPtr != 0 && bookmarkPtr != 0) {
            pageIndex = nativeGetPageIndex(documentPtr, bookmarkPtr);
        }
        return pageIndex;
    }

    public boolean setPageIndex(int pageIndex) {
        boolean ret = false;
        if (documentPtr != 0 && bookmarkPtr != 0) {
            if (nativeSetPageIndex(documentPtr, bookmarkPtr, pageIndex)) {
                ret = true;
                this.pageIndex = pageIndex;
            }
        }
        return ret;
    }

    /**
     * A null or empty cached title triggers a native read when the bookmark handle is set. getDate
     * works the same way, so a non-empty value is never read again.
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title) && bookmarkPtr != 0) {
            title = nativeGetTitle(bookmarkPtr);
        }
        return title;
    }

    public boolean setTitle(String title) {
        boolean ret= false;
        if (bookmarkPtr != 0 && nativeSetTitle(bookmarkPtr, title)) {
            ret = true;
            this.title = title;
        }
        return ret;
    }

    public String getDate() {
        if (TextUtils.isEmpty(date) && bookmarkPtr != 0) {
            date = nativeGetDate(bookmarkPtr);
        }
        return date;
    }

    public boolean setDate(String date) {
        boolean ret = false;
        if (bookmarkPtr != 0 && nativeSetDate(bookmarkPtr, date)) {
            ret = true;
            this.date = date;
        }
        return ret;
    }

    /**
     * The native release is called even when the handle is 0, and on failure every field keeps its
     * value.
     */
    public boolean release() {
        boolean ret = nativeRelease(bookmarkPtr);
        if (ret) {
            documentPtr = 0;
            bookmarkPtr = 0;
            pageIndex = -1;
            title = null;
            date = null;
        }
        return ret;
    }

    @Override
    public String toString() {
        // Prints only the cached fields and skips the lazy native reads, so values never read show
        // as -1 or null.
        return "TPDFBookmark{" +
                "pageIndex=" + pageIndex +
                ", title='" + title + '\'' +
                ", date='" + date + '\'' +
                '}';
    }
}
