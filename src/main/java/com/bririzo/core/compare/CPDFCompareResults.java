/*
 * Bundles one comparison's output: delete, insert and replace counts and separate lists of text
 * and image differences. Each value is reachable both as a public field and through a getter and
 * setter, so either path can change it.
 */
package com.bririzo.core.compare;

import java.util.List;

public class CPDFCompareResults {

    /**
     * The counts are set independently of the lists, and nothing here checks that they match the
     * list contents.
     */
    public int deleteCount;
    public int insertCount;
    public int replaceCount;

    public List<CPDFCompareResult> textResults;
    public List<CPDFCompareResult> imageResults;


    /**
     * Stores the list references as given, without copying, so later changes the caller makes to
     * those lists show through getTextResults and getImageResults; null lists are accepted.
     */
    public CPDFCompareResults(int deleteCount, int insertCount, int replaceCount, List<CPDFCompareResult> textResults, List<CPDFCompareResult> imageResults) {
        this.deleteCount = deleteCount;
        this.insertCount = insertCount;
        this.replaceCount = replaceCount;
        this.textResults = textResults;
        this.imageResults = imageResults;
    }
    public List<CPDFCompareResult> getTextResults() {
        return textResults;
    }

    public void setTextResults(List<CPDFCompareResult> textResults) {
        this.textResults = textResults;
    }

    public List<CPDFCompareResult> getImageResults() {
        return imageResults;
    }

    public void setImageResults(List<CPDFCompareResult> imageResults) {
        this.imageResults = imageResults;
    }

    public int getDeleteCount() {
        return deleteCount;
    }

    public void setDeleteCount(int deleteCount) {
        this.deleteCount = deleteCount;
    }

    public int getInsertCount() {
        return insertCount;
    }

    public void setInsertCount(int insertCount) {
        this.insertCount = insertCount;
    }

    public int getReplaceCount() {
        return replaceCount;
    }

    public void setReplaceCount(int replaceCount) {
        this.replaceCount = replaceCount;
    }
}
