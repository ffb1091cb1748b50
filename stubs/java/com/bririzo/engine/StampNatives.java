/*
 * Stand-in for the native PDF engine: the natives of CPDFStampAnnotation and the appearance natives of CPDFAnnotation that stamps use, through PDFBox.
 */
package com.bririzo.engine;

final class StampNatives {
}
