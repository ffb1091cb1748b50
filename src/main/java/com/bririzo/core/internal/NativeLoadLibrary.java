package com.bririzo.core.internal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads the native library, from a folder or out of the jar.
 */
public class NativeLoadLibrary {

    /**
     * @param libPath the folder that holds the library; null or empty to copy it out of the jar
     *                (the class path) into NativeUtils.getLibInstallPath() and load it from there
     * @throws FileNotFoundException when the library is not in the folder or the jar
     */
    public static void load(String libPath) throws FileNotFoundException {
        File libFile;
        try {
            String libName = NativeUtils.appendLibraryExtensionsForOS(Constants.LIB_NAME);
            if (libPath == null || libPath.isEmpty()) {
                if (!NativeUtils.copyLibraryFromJar(libName)) {
                    throw new FileNotFoundException("No native library is packaged for this system.");
                }
                libFile = new File(NativeUtils.getLibInstallPath(), libName);
            } else {
                libFile = new File(libPath, libName);
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw (FileNotFoundException) new FileNotFoundException(e.getMessage()).initCause(e);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        if (!libFile.isFile()) {
            throw new FileNotFoundException("File " + libFile.getAbsolutePath() + " was not found.");
        }
        System.load(libFile.getAbsolutePath());
    }
}
