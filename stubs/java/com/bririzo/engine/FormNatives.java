/*
 * Stand-in for the native PDF engine: the natives of the form widget classes, through PDFBox.
 */
package com.bririzo.engine;

final class FormNatives {
}
