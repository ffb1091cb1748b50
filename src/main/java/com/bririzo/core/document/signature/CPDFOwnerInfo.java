/*
 * Holds the distinguished-name parts of a certificate owner, and toString turns them into a
 * slash-separated subject string. CPDFSignature.generatePKCS12Cert passes that string to native
 * code when it creates a certificate. Fields start as empty strings and can be set all at once
 * through the seven-argument constructor or one at a time through setters. They stay mutable after
 * construction.
 */
package com.bririzo.core.document.signature;

/**
 * certificate owner info
 */
public class CPDFOwnerInfo {
    /**
     * certificate owner country
     */
    private String country = "";

    /**
     * certificate owner province
     */
    private String province = "";
    /**
     * certificate owner locality
     */
    private String locality = "";

    /**
     * certificate owner orgnize
     */
    private String orgnize = "";

    /**
     * certificate owner orgnizeunit
     */
    private String orgnizeUnit = "";

    /**
     * certificate owner commonName
     */
    private String commonName = "";

    /**
     * certificate owner email
     */
    private String email = "";

    /**
     * Leaves every field as an empty string; fill in the needed parts with the setters before
     * toString is used.
     */
    public CPDFOwnerInfo() {
    }

    /**
     * Values replace the empty defaults exactly as given, so passing null stores null, and
     * toString then prints it as the text "null".
     */
    public CPDFOwnerInfo(String country, String province, String locality,
                         String orgnize, String orgnize_unit,
                         String common_name, String email) {
        this.country = country;
        this.province = province;
        this.locality = locality;
        this.orgnize = orgnize;
        this.orgnizeUnit = orgnize_unit;
        this.commonName = common_name;
        this.email = email;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getLocality() {
        return locality;
    }

    public String getOrgnize() {
        return orgnize;
    }

    public String getOrgnizeUnit() {
        return orgnizeUnit;
    }

    public String getCommonName() {
        return commonName;
    }

    public String getEmail() {
        return email;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setOrgnize(String orgnize) {
        this.orgnize = orgnize;
    }

    public void setOrgnizeUnit(String orgnizeUnit) {
        this.orgnizeUnit = orgnizeUnit;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        // Always writes all seven keys in this fixed order, even for empty parts, and inserts each
        // value as-is. For example, country "US" and commonName "Test" with the rest empty give
        // "/C=US/ST=/L=/O=/OU=/CN=Test/emailAddress=".
        return "/C=" + country + "/ST=" + province + "/L=" + locality + "/O=" + orgnize +
                "/OU=" + orgnizeUnit + "/CN=" + commonName + "/emailAddress=" + email;
    }
}
