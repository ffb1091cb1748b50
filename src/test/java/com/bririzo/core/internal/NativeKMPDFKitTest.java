package com.bririzo.core.internal;

import com.bririzo.core.EngineLoader;
import com.bririzo.core.library.CPDFLibrary;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class NativeKMPDFKitTest {

    @Test
    void startLoadsTheLibraryAndRefusesTheLicence() {
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> NativeKMPDFKit.initialize("any licence", "device", "com.example.app", EngineLoader.libraryFolder()));
        assertEquals("The license is invalid", e.getMessage());
    }

    @Test
    void nullLicenceIsRefusedBeforeTheEngine() {
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> NativeKMPDFKit.initialize(null, "device", "com.example.app", EngineLoader.libraryFolder()));
        assertEquals("License cannot be empty.", e.getMessage());
    }

    @Test
    void loadsFromTheClassPath() throws Exception {
        NativeLoadLibrary.load(null);
        assertTrue(new File(NativeUtils.getLibInstallPath(), "libbririzo.so").isFile());
        CPDFLibrary.checkLicenseErrorCode();
    }

    @Test
    void folderWithoutTheLibrary(@TempDir Path empty) {
        assertThrows(FileNotFoundException.class, () -> NativeLoadLibrary.load(empty.toString()));
    }

    @Test
    void nativeTheEngineLacksIsNotLinked() throws Exception {
        EngineLoader.load();
        Method terminate = CPDFLibrary.class.getDeclaredMethod("nativeTerminate");
        terminate.setAccessible(true);
        InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> terminate.invoke(null));
        assertInstanceOf(UnsatisfiedLinkError.class, e.getCause());
        assertTrue(e.getCause().getMessage().contains("nativeTerminate"));
    }
}
