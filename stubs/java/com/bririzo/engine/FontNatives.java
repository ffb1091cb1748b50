/*
 * Stand-in for the native PDF engine: the natives of CPDFFont, through PDFBox.
 */
package com.bririzo.engine;

final class FontNatives {
}
