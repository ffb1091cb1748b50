/*
 * Holds the document metadata as eight independent mutable strings. Each starts null, and every
 * getter returns exactly what its setter last stored, with no parsing, trimming or validation, so
 * callers must build well-formed PDF dates themselves.
 */
package com.bririzo.core.document;

/**
 * The document information: the eight strings of the PDF Info dictionary. Dates are PDF date
 * strings, e.g. {@code D:20240305070809}.
 */
public class CPDFInfo {
    private String title;
    private String author;
    private String subject;
    private String creator;
    private String producer;
    /**
     * Kept as a raw string. CPDFDate.toStandardDate can build one, and
     * CPDFDate.standardDateStr2Date reads it back, returning null when the string is malformed.
     */
    private String creationDate;
    private String modificationDate;
    /**
     * A single string, not a list, so any separator between keywords is up to the caller.
     */
    private String keywords;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(String modificationDate) {
        this.modificationDate = modificationDate;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
}
