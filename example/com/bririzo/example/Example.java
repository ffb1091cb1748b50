package com.bririzo.example;

import com.bririzo.core.document.CPDFDocument;
import com.bririzo.core.internal.NativeKMPDFKit;

/**
 * Starts the library with the licence given on the command line:
 * {@code Example <license> <device figure> <application id> <file.pdf>}.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        String license = args.length > 0 ? args[0] : "";
        String deviceFigure = args.length > 1 ? args[1] : "";
        String applicationID = args.length > 2 ? args[2] : "";
        String pdfPath = args.length > 3 ? args[3] : "example.pdf";
        try {
            // libPath null: the native library is copied out of the jar (the class path)
            NativeKMPDFKit.initialize(license, deviceFigure, applicationID, null);
        } catch (RuntimeException e) {
            System.out.println("The library did not start: " + e.getMessage());
            System.exit(1);
        }
        System.out.println("The library started.");

        // What a licensed program does next: open a PDF, read it, close it.
        CPDFDocument document = new CPDFDocument();
        CPDFDocument.PDFDocumentError error = document.open(pdfPath);
        if (error != CPDFDocument.PDFDocumentError.PDFDocumentErrorSuccess) {
            System.out.println("Cannot open " + pdfPath + ": " + error);
            System.exit(2);
        }
        System.out.println(pdfPath + " has " + document.getPageCount() + " pages.");
        document.close();
    }
}
