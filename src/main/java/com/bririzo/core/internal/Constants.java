package com.bririzo.core.internal;

public class Constants {
    /**
     * Name of the folder under user.dir that getLibInstallPath creates for native libraries.
     */
    public static final String LIB_DIR_NAME = "bririzo";
}
