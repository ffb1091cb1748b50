/*
 * Holds the parsed fields of one X.509 certificate, with the issuer and subject as CPDFOwnerInfo
 * and the extensions as CPDFExtInfo. All fields are set only by the constructor and are read
 * through getters. getAlgorithmType maps a signature algorithm OID string to the nested
 * CPDFAlgorithmType enum. It reads its argument, not the stored OID, so callers pass
 * getSignatureAlgOid() to classify this certificate.
 */
package com.bririzo.core.document.signature;

/**
 * X.509 certificate information
 */
public class CPDFCertInfo {
    /**
     * certificate version
     */
    private String version;

    /**
     * certificate seria number
     */
    private String seriaNumber;

    /**
     * certificate key type
     */
    private String keyType;

    /**
     * certificate signature algorithm
     */
    private String signatureAlgOid;

    /**
     *certificate issuer
     */
    private CPDFOwnerInfo issuerInfo;

    /**
     * certificate subject
     */
    private CPDFOwnerInfo subjectInfo;

    /**
     * certificate validate begin
     */
    private String validDateBegin;

    /**
     * certificate validate end
     */
    private String validDateEnd;

    /**
     * certificate public key
     */
    private String publicKey;

    /**
     * The original data of the certificate
     */
    private String x509Data;

    /**
     * sha1 digest
     */
    private String sha1Digest;

    /**
     * md5 digest
     */
    private String md5Digest;

    /**
     * ocsp url
     */
    private String ocspURL[];

    /**
     * Extended information
     */
    private CPDFExtInfo extInfo;

    /**
     * Arguments are positional and many are Strings, so swapping two of them, such as the begin
     * and end dates, still compiles. Each value is stored as given with no null checks, and the
     * ocsp_url array is kept by reference rather than copied.
     */
    public CPDFCertInfo(String version, String seria_number, String key_type,
                        String signature_alg, CPDFOwnerInfo issuer, CPDFOwnerInfo subject, String valid_date_begin,
                        String valid_date_end, String public_key, String x509_data, String sha1, String md5, String ocsp_url[],
                        CPDFExtInfo cpdf_ext_info) {
        this.version = version;
        this.seriaNumber = seria_number;
        this.keyType = key_type;
        signatureAlgOid = signature_alg;
        issuerInfo = issuer;
        subjectInfo = subject;
        validDateBegin = valid_date_begin;
        validDateEnd = valid_date_end;
        publicKey = public_key;
        x509Data = x509_data;
        sha1Digest = sha1;
        md5Digest = md5;
        ocspURL = ocsp_url;
        extInfo = cpdf_ext_info;
    }

    public String getVersion() {
        return version;
    }

    public String getSeriaNumber() {
        return seriaNumber;
    }

    public String getKeyType() {
        return keyType;
    }

    public String getSignatureAlgOid() {
        return signatureAlgOid;
    }

    /**
     * Get certificate signature algorithm
     * @param algOid algorithm oid string
     * @return algorithm type
     */
    public CPDFAlgorithmType getAlgorithmType(String algOid){
        // Each test is an exact string match with the constant on the left, so a null algOid falls
        // through to Unknown instead of throwing. For example, "1.2.840.113549.1.1.11" gives
        // SHA256RSA, while "1.2.840.113549.1.1.6" or an OID with extra spaces gives Unknown.
        if("1.2.840.113549.1.1.1".equals(algOid)){
            return CPDFAlgorithmType.PDFSignatureAlgorithmTypeRSARSA;
        }else if("1.2.840.113549.1.1.2".equals(algOid)){
            return CPDFAlgorithmType.PDFSignatureAlgorithmTypeMD2RSA;
        }else if("1.2.840.113549.1.1.3".equals(algOid)){
            return CPDFAlgorithmType.PDFSignatureAlgorithmTypeMD4RSA;
        }else if("1.2.840.113549.1.1.4".equals(algOid)){
            return CPDFAlgorithmType.PDFSignatureAlgorithmTypeMD5RSA;
        }else if("1.2.840.113549.1.1.5".equals(algOid)){
            return CPDFAlgorithmType.PDFSignatureAlgorithmTypeSHA1RSA;
        }else if("1.2.840.113549.1.1.11".equals(algOid)){
            return CPDFAlgorithmType.PDFSignatureAlgorithmTypeSHA256RSA;
        }else if("1.2.156.10197.1.501".equals(algOid)){
            return CPDFAlgorithmType.PDFSignatureAlgorithmTypeSM3SM2;
        }
        return CPDFAlgorithmType.PDFSignatureAlgorithmTypeUnkown;
    }

    /**
     * The returned CPDFOwnerInfo has setters, so editing it changes the issuer seen through this
     * record; the same applies to getSubject.
     */
    public CPDFOwnerInfo getIssuer() {
        return issuerInfo;
    }

    public CPDFOwnerInfo getSubject() {
        return subjectInfo;
    }

    public String getValidDateBegin() {
        return validDateBegin;
    }

    public String getValidDateEnd() {
        return validDateEnd;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getX509Data() {
        return x509Data;
    }

    public String getSha1Digest() {
        return sha1Digest;
    }

    public String getMd5Digest() {
        return md5Digest;
    }

    public CPDFExtInfo getExtInfo() {
        return extInfo;
    }

    /**
     * Returns the same array given to the constructor, so any change made through it is seen by
     * every holder of this object.
     */
    public String[] getOcspURL() {
        return ocspURL;
    }

    /**
     * Certificate signature algorithm
     */
    public enum CPDFAlgorithmType{
        /**
         * rsa encryption, no hash
         * oid: 1.2.840.113549.1.1.1
         */
        PDFSignatureAlgorithmTypeRSARSA,
        /**
         * md2 encryption
         * oid: 1.2.840.113549.1.1.2
         */
        PDFSignatureAlgorithmTypeMD2RSA,

        /**
         * md4 encryption
         * oid: 1.2.840.113549.1.1.3
         */
        PDFSignatureAlgorithmTypeMD4RSA,

        /**
         * md5 encryption
         * oid: 1.2.840.113549.1.1.4
         */
        PDFSignatureAlgorithmTypeMD5RSA,

        /**
         * sha1 encryption
         * oid: 1.2.840.113549.1.1.5
         */
        PDFSignatureAlgorithmTypeSHA1RSA,

        /**
         * sha256 encryption
         * oid: 1.2.840.113549.1.1.11
         */
        PDFSignatureAlgorithmTypeSHA256RSA,

        /**
         * SM3 encryption
         * oid: 1.2.156.10197.1.501
         */
        PDFSignatureAlgorithmTypeSM3SM2,
        /**
         * Fallback that getAlgorithmType returns for null or for any OID other than the seven it
         * checks.
         */
        PDFSignatureAlgorithmTypeUnkown
    }
}
