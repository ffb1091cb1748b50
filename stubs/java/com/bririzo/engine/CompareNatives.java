/*
 * Stand-in for the native PDF engine: the natives of CPDFCompare, CPDFCompareDrawings and the compare natives of CPDFDocument, through PDFBox.
 */
package com.bririzo.engine;

final class CompareNatives {
}
