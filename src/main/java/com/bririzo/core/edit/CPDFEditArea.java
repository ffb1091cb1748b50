/*
 * Wraps a native handle and page number; a handle of 0 means invalid.
 */
package com.bririzo.core.edit;

import com.bririzo.core.android.graphics.RectF;

public class CPDFEditArea {

    /**
     * Volatile so other threads see a handle reset to 0.
     */
    public volatile long ptr = 0;

    public RectF frame;

    private int pageNum;

    public CPDFEditArea(long ptr, int pageNum) {
        this.ptr = ptr;
        this.pageNum = pageNum;
    }

    public long getPtr() {
        return this.ptr;
    }

    public boolean isValid() {
        return this.ptr != 0L;
    }

    public int getPageNum(){
        return pageNum;
    }
}
