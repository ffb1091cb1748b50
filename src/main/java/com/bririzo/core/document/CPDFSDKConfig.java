package com.bririzo.core.document;

/**
 * Global settings read by new annotation objects.
 */
public class CPDFSDKConfig {
    /**
     * Whether an annotation's appearance is rebuilt with the rotation of its old appearance or
     * page.
     */
    public static boolean allowCorrectAnnotationAp = false;
}
