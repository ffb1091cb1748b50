/*
 * Stand-in for the native PDF engine: the natives of CPDFWatermark and the watermark natives of CPDFDocument, through PDFBox.
 */
package com.bririzo.engine;

final class WatermarkNatives {
}
