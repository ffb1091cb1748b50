package com.bririzo.core.library;

/**
 * Callback that nativeInitialize reads the device figure through. CPDFLibrary.initialize supplies
 * a lambda returning the given string.
 */
public interface DeviceFigureFP {
    /**
     * get supported device figure code
     *
     * @return supported device figure code
     */
    String getDeviceFigure();
}
