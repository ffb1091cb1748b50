package com.bririzo.core.library;

/**
 * Callback that nativeInitialize reads the application id through. CPDFLibrary.initialize supplies
 * a lambda returning the given string.
 */
public interface ApplicationIDFP {
    /**
     * get application id
     *
     * @return application id
     */
    String getApplicationID();
}
