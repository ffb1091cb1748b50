/*
 * Holds one authorized information access entry as three strings, which are set once by the
 * constructor and read through getters; CPDFExtInfo keeps an array of these.
 */
package com.bririzo.core.document.signature;

/**
 *
 * Authorized information access
 */
public class CPDFAuinfoac {
    private String nid;
    private String method_type;
    private String url;

    public CPDFAuinfoac(String nid, String method_type, String url) {
        this.nid = nid;
        this.method_type = method_type;
        this.url = url;
    }

    public String getNid() {
        return nid;
    }

    public String getMethod_type() {
        return method_type;
    }

    public String getUrl() {
        return url;
    }
}
