/*
 * Stand-in for the native PDF engine: the natives of CPDFLinkAnnotation, CPDFAction and the push-button actions of CPDFPushbuttonWidget, through PDFBox.
 */
package com.bririzo.engine;

final class ActionNatives {
}
