package com.bririzo.core.annotation;

/**
 * The CPDFSoundAnnotation class represents a sound annotation in a pdf document.
 */
public class CPDFSoundAnnotation extends CPDFAnnotation {
    /**
     * The constructor is private, so callers cannot create instances directly.
     */
    private CPDFSoundAnnotation(long annotPtr) {
        super(annotPtr, Type.SOUND);
    }
}
