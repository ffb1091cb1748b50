package com.bririzo.core;

import com.bririzo.core.internal.NativeLoadLibrary;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;

/**
 * Loads the native library (the stand-in engine of stubs/) for the tests, as a program does
 * before it calls the API.
 */
public final class EngineLoader {
    private EngineLoader() {
    }

    /**
     * The folder the build puts the library in.
     */
    public static String libraryFolder() {
        try {
            return new File(EngineLoader.class.getResource("/libs/linux").toURI()).getPath();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void load() {
        try {
            NativeLoadLibrary.load(libraryFolder());
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
