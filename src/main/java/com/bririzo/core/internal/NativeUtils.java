package com.bririzo.core.internal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Utility class to load native libraries from the JAR.
 */
public class NativeUtils {

    /**
     * Appends the correct library prefix/postfix to a library name.
     */
    protected static String appendLibraryExtensionsForOS(String name) throws Exception {
        // Matching is by substring of the lower-cased os.name, and "win" is tested first. For
        // example, "bririzo" on Linux gives "libcompdfkit.so"; every platform keeps the "lib"
        // prefix.
        String OS = System.getProperty("os.name").toLowerCase();

        if (OS.contains("win")) {
            return "lib"+name+".dll";
        } else if (OS.contains("mac")) {
            return "lib"+name+".dylib";
        } else if (OS.contains("nix") || OS.contains("nux") || OS.contains("aix")) {
            return "lib"+name+".so";
        } else {
            throw new Exception("Unknown OS, unable to load techpdfkit library.");
        }
    }


    /**
     * Copies a native library from inside the JAR into the library install directory.
     */
    protected static boolean copyLibraryFromJar(String libname) throws IOException {
        File installFile = new File(NativeUtils.getLibInstallPath(), libname);
        // Scheduled for deletion at JVM exit, so the library is copied out again on each run.
        installFile.deleteOnExit();

        String libPath = null;
        String OS = System.getProperty("os.name").toLowerCase();
        String arc = System.getProperty("os.arch").toLowerCase();

        System.out.println("os.name: "+OS);
        System.out.println("os.arch: "+arc);

        // Only macOS and names containing "linux" have a resource folder. Any other system returns
        // false without copying anything.
        if(OS.contains("mac")) {
            libPath = "/libs/mac/"+libname;
        } else if (OS.contains("linux")) {
            libPath = "/libs/linux/"+libname;
        }

        if(libPath == null) {
            return false;
        }

        // REPLACE_EXISTING overwrites a copy left from an earlier run. On failure the partial file
        // is deleted before the exception propagates.
        try (InputStream is = NativeUtils.class.getResourceAsStream(libPath)) {
            Files.copy(is, installFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            installFile.delete();
            throw e;
        } catch (NullPointerException e) {
            // A missing resource yields a null stream
            installFile.delete();
            throw new FileNotFoundException("File " + libPath + " was not found inside JAR.");
        }

        return true;
    }


    /**
     * Gets the installation path for the native library.
     */
    protected static File getLibInstallPath() throws IOException {
        // The folder sits under the working directory, so its location depends on where the
        // process was started.
        String  userDir = System.getProperty("user.dir");
        File generatedDir = new File(userDir, Constants.LIB_DIR_NAME);

        // Reuses an existing directory. Otherwise it creates the directory with its parents and
        // throws if that fails, for example when a plain file already has that name.
        if (generatedDir.isDirectory() && generatedDir.exists()) {
            return generatedDir;
        }

        boolean success = generatedDir.mkdirs();
        if(!success) {
            throw new IOException("Failed to create temp directory: " + generatedDir.getAbsolutePath());
        }

        return generatedDir;
    }
}
