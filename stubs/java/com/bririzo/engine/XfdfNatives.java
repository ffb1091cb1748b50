/*
 * Stand-in for the native PDF engine: the XFDF natives of CPDFDocument, through PDFBox.
 */
package com.bririzo.engine;

final class XfdfNatives {
}
