/*
 * Stand-in for the native PDF engine: the natives of the markup annotation classes, through PDFBox.
 */
package com.bririzo.engine;

final class MarkupNatives {
}
