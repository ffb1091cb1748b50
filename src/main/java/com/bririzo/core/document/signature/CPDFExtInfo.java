/*
 * Holds a certificate's X.509 extension values as strings and string arrays, plus CPDFAuinfoac
 * entries for authorized information access. Every value comes from the constructor and is only
 * read back through getters.
 */
package com.bririzo.core.document.signature;

/**
 * X.509 extended info
 */
public class CPDFExtInfo {
    /**
     * key usage.
     */
    private String keyUsage;

    /**
     * certificate policies
     */
    private String certificatePolicies[];

    /**
     * Authorized information access.
     */
    private CPDFAuinfoac authorizedInforAccess[];

    /**
     * CRL distribution point.
     */
    private String crlDistribute[];

    /**
     * subject key identifier
     */
    private String subjectKeyIdentifier;

    /**
     * authority key identifier
     */
    private String authKeyIdentifier;

    /**
     * netscape type
     */
    private String netscapeType;

    /**
     * Every argument is stored as given: arrays are kept by reference, not copied, and nothing is
     * null-checked, so any getter may return null. Match values to getters by name, because the
     * parameter order differs from the getter order.
     */
    public CPDFExtInfo(String key_usage,String  certifice_policies[],
                       CPDFAuinfoac authorized_info_access[], String crl_distribute[],
                       String subjectkey_identifier, String authkey_identifier, String netscape_type) {
        this.keyUsage = key_usage;
        this.certificatePolicies = certifice_policies;
        this.authorizedInforAccess = authorized_info_access;
        this.crlDistribute = crl_distribute;
        this.subjectKeyIdentifier = subjectkey_identifier;
        this.authKeyIdentifier = authkey_identifier;
        this.netscapeType = netscape_type;
    }

    public String getKeyUsage() {
        return keyUsage;
    }

    public CPDFAuinfoac[] getAuthorizedInforAccess() {
        return authorizedInforAccess;
    }

    public String[] getCrlDistribute() {
        return crlDistribute;
    }

    public String getSubjectKeyIdentifier() {
        return subjectKeyIdentifier;
    }

    public String getAuthKeyIdentifier() {
        return authKeyIdentifier;
    }

    public String getNetscapeType() {
        return netscapeType;
    }

    public String[] getCertificatePolicies() {
        return certificatePolicies;
    }
}
