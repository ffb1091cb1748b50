/*
 * Loads the native library from libPath, then initializes the license; loading comes first because
 * initialization calls native methods.
 */
package com.bririzo.core.internal;

import com.bririzo.core.library.CPDFLibrary;

import java.io.FileNotFoundException;

public class NativeKMPDFKit {
    public static void initialize(String license, String deviceFigure, String applicationID, String libPath) throws FileNotFoundException {
        NativeLoadLibrary.load(libPath);
        CPDFLibrary.initialize(license, deviceFigure, applicationID);
    }
}
