/*
 * Runs keyword searches on a text page through a native searcher created in the constructor. A
 * search begins with findStart and yields ranges one at a time from findNext. It ends with
 * findClose, which on success also releases the searcher, so the object cannot search again.
 */
package com.bririzo.core.page;

import android.text.TextUtils;

public class CPDFTextSearcher {

    /**
     * Values are passed to native code unchanged; the non-zero ones are distinct bits.
     */
    public interface PDFSearchOptions {
        int PDFSearchCaseInsensitive = 0;
        int PDFSearchCaseSensitive = 1;
        int PDFSearchMatchWholeWord = 2;
        int PDFSearchConsecutive = 4;
    }

    public long textSearcherPtr;

    public CPDFTextSearcher() {
        textSearcherPtr = nativeInit();
    }

    public boolean isValid(){
        return textSearcherPtr != 0 ;
    }

    public native long nativeInit();

    private native boolean nativeFindStart(long textSearcherPtr, long textPagePtr, String keyword, int option, int start);

    private native CPDFTextRange nativeFindNext(long textSearcherPtr);

    private native boolean nativeFindClose(long textSearcherPtr);

    private native boolean nativeRelease(long textSearcherPtr);


    /**
     * Returns false without a native call for an invalid searcher or page, an empty keyword or a
     * negative start.
     */
    public boolean findStart(CPDFTextPage textPage, String keyword, int start, int option) {
        if(!isValid()) return false;
        if(textPage == null || !textPage.isValid()) return false;
        if(TextUtils.isEmpty(keyword)) return false;
        if(start < 0) return false;
        return nativeFindStart(textSearcherPtr, textPage.textPagePtr, keyword, option, start);
    }

    public CPDFTextRange findNext(){
        if(!isValid()) return null;
        return nativeFindNext(textSearcherPtr);
    }

    public boolean findClose(){
        if(!isValid()) return false;
        boolean res = nativeFindClose(textSearcherPtr);
        if(res){
            close();
        }
        return res;
    }

    /**
     * Can be called again after success. If the native release fails, the handle is kept so a
     * later call can retry.
     */
    public boolean close(){
        if(textSearcherPtr != 0){
            boolean res = nativeRelease(textSearcherPtr);
            if(!res){
                return false;
            }
            textSearcherPtr = 0;
        }
        return true;
    }

}
