package com.bririzo.core.signature;

/**
 * Read-only holder of certificate fields; every value, including the arrays and nested info
 * objects, is kept exactly as handed to the constructor.
 */
public class CPDFCertInfo {

    /**
     * Pdf signature alogrithm type
     */
    public enum CPDFAlgorithmType {
        /**
         * RSA-RSA
         */
        PDFSignatureAlgorithmTypeRSARSA,
        /**
         * MD2-RSA
         */
        PDFSignatureAlgorithmTypeMD2RSA,
        /**
         * MD4-RSA
         */
        PDFSignatureAlgorithmTypeMD4RSA,
        /**
         * MD5-RSA
         */
        PDFSignatureAlgorithmTypeMD5RSA,
        /**
         * SHA1-RSA
         */
        PDFSignatureAlgorithmTypeSHA1RSA,
        /**
         * SHA256-RSA
         */
        PDFSignatureAlgorithmTypeSHA256RSA,
        /**
         * SM3-SM2
         */
        PDFSignatureAlgorithmTypeSM3SM2,
        /**
         * Unknown type
         */
        PDFSignatureAlgorithmTypeUnkown
    }

    private String version;
    private String seriaNumber;
    private String keyType;
    private String signatureAlgOid;
    private CPDFOwnerInfo issuerInfo;
    private CPDFOwnerInfo subjectInfo;
    /**
     * Validity bounds are kept as strings and never parsed here, so their format is whatever the
     * constructor's caller supplied.
     */
    private String validDateBegin;
    private String validDateEnd;
    private String publicKey;
    private String x509Data;
    private String sha1Digest;
    private String md5Digest;
    private String[] ocspURL;
    private CPDFExtInfo extInfo;

    /**
     * No argument is checked or copied; nulls are stored and later returned unchanged by the
     * getters.
     */
    public CPDFCertInfo(String version, String seriaNumber, String keyType, String signatureAlgOid, CPDFOwnerInfo issuerInfo, CPDFOwnerInfo subjectInfo,
                        String validDateBegin, String validDateEnd, String publicKey, String x509Data, String sha1Digest, String md5Digest, String[] ocspURL,
                        CPDFExtInfo extInfo) {
        this.version = version;
        this.seriaNumber = seriaNumber;
        this.keyType = keyType;
        this.signatureAlgOid = signatureAlgOid;
        this.issuerInfo = issuerInfo;
        this.subjectInfo = subjectInfo;
        this.validDateBegin = validDateBegin;
        this.validDateEnd = validDateEnd;
        this.publicKey = publicKey;
        this.x509Data = x509Data;
        this.sha1Digest = sha1Digest;
        this.md5Digest = md5Digest;
        this.ocspURL = ocspURL;
        this.extInfo = extInfo;
    }

    /**
     * Obtain version
     * @return version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Obtain seria number
     * @return seria number
     */
    public String getSeriaNumber() {
        return seriaNumber;
    }

    /**
     * Obtain key type
     * @return key type
     */
    public String getKeyType() {
        return keyType;
    }

    /**
     * Obtain signature alg oid
     * @return signature alg oid
     */
    public String getSignatureAlgOid() {
        return signatureAlgOid;
    }

    /**
     * According to the algorithm Oid, get algorithm type
     * @param algOid
     * @return algorithm type
     */
    public CPDFAlgorithmType getAlgorithmType(String algOid) {
        // Classifies only the argument and ignores this object's signatureAlgOid; pass
        // getSignatureAlgOid() to classify this certificate. Matching is exact string equality, so
        // null or any unlisted OID, such as other SHA-2 variants, yields
        // PDFSignatureAlgorithmTypeUnkown.
        if ("1.2.840.113549.1.1.1".equals(algOid)) {
            // The 1.1.1 OID is plain rsaEncryption with no digest attached, hence the RSARSA type.
            return CPDFAlgorithmType.PDFSignatureAlgorithmTypeRSARSA;
        } else if ("1.2.840.113549.1.1.2".equals(algOid)) {
            return CPDFAlgorithmType.PDFSignatureAlgorithmTypeMD2RSA;
        } else if ("1.2.840.113549.1.1.3".equals(algOid)) {
            return CPDFAlgorithmType.PDFSignatureAlgorithmTypeMD4RSA;
        } else if ("1.2.840.113549.1.1.4".equals(algOid)) {
            return CPDFAlgorithmType.PDFSignatureAlgorithmTypeMD5RSA;
        } else if ("1.2.840.113549.1.1.5".equals(algOid)) {
            return CPDFAlgorithmType.PDFSignatureAlgorithmTypeSHA1RSA;
        } else if ("1.2.840.113549.1.1.11".equals(algOid)) {
            return CPDFAlgorithmType.PDFSignatureAlgorithmTypeSHA256RSA;
        } else if ("1.2.156.10197.1.501".equals(algOid)) {
            return CPDFAlgorithmType.PDFSignatureAlgorithmTypeSM3SM2;
        }
        return CPDFAlgorithmType.PDFSignatureAlgorithmTypeUnkown;
    }

    /**
     * Obtain issuer owner info
     * @return issuer owner info
     */
    public CPDFOwnerInfo getIssuer() {
        return issuerInfo;
    }

    /**
     * Obtain subject owner info
     * @return subject owner info
     */
    public CPDFOwnerInfo getSubject() {
        return subjectInfo;
    }

    /**
     * Obtain begin time of the certificate date
     * @return
     */
    public String getValidDateBegin() {
        return validDateBegin;
    }

    /**
     * Obtain end time of certificate date
     * @return
     */
    public String getValidDateEnd() {
        return validDateEnd;
    }

    /**
     * Obtain public key
     * @return public key
     */
    public String getPublicKey() {
        return publicKey;
    }

    /**
     * Obtain x509data
     * @return x509data
     */
    public String getX509Data() {
        return x509Data;
    }

    /**
     * Obtain sha1 digest
     * @return sha1 digest
     */
    public String getSha1Digest() {
        return sha1Digest;
    }

    /**
     * Obtain md5 digest
     * @return md5 digest
     */
    public String getMd5Digest() {
        return md5Digest;
    }

    /**
     * Obtain extinfo
     * @return extinfo
     */
    public CPDFExtInfo getExtInfo() {
        return extInfo;
    }

    /**
     * Obtain ocsp url
     * @return ocsp url
     */
    public String[] getOcspURL() {
        // Returns the stored array itself, so writes by a caller change this object's contents.
        return ocspURL;
    }
}
