package com.bririzo.core.internal;

public class Constants {
    /**
     * Name of the folder under user.dir that getLibInstallPath creates for native libraries.
     */
    public static final String LIB_DIR_NAME = "bririzo";

    /**
     * Name of the native library, without the prefix and extension that
     * NativeUtils.appendLibraryExtensionsForOS adds.
     */
    public static final String LIB_NAME = "bririzo";
}
