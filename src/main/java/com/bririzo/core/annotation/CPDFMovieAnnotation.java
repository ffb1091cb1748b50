package com.bririzo.core.annotation;

/**
 * The CPDFMovieAnnotation class represents a movie annotation in a pdf document.
 */
public class CPDFMovieAnnotation extends CPDFAnnotation {
    /**
     * The constructor is private, so callers cannot create instances directly.
     */
    private CPDFMovieAnnotation(long annotPtr) {
        super(annotPtr, Type.MOVIE);
    }
}
