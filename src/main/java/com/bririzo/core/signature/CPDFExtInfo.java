/*
 * Holds the extension fields of a certificate: a key usage bit set, policy strings, authority
 * information access entries, CRL distribution points, key identifiers and a Netscape type. Values
 * are fixed at construction and read back through getters. getConvertKeyUsage turns the key usage
 * bits into a comma-separated list of readable names.
 */
package com.bririzo.core.signature;

import com.bririzo.core.android.text.TextUtils;
import com.bririzo.core.document.signature.CPDFAuinfoac;

public class CPDFExtInfo {
    /**
     * Bit masks tested against keyUsage. getConvertKeyUsage visits 32768 first and then 128 down
     * to 1.
     */
    public final int keyUsageTypeEncipherOnly = 1;
    public final int keyUsageTypeCRLSignature = 2;
    public final int keyUsageTypeCertificateSignature = 4;
    public final int keyUsageTypeKeyAgreement = 8;
    public final int keyUsageTypeDataEncipherment = 16;
    public final int keyUsageTypeKeyEncipherment = 32;
    public final int keyUsageTypeNonRepudiation = 64;
    public final int keyUsageTypeDigitalSignature = 128;
    public final int keyUsageTypeDDecipherOnly = 32768;

    /**
     * Bit set made from the masks above; each set bit adds one name in getConvertKeyUsage.
     */
    private int keyUsage;
    private String[] certificatePolicies;
    private CPDFAuinfoac[] authorizedInforAccess;
    private String[] crlDistribute;
    private String subjectKeyIdentifier;
    private String authKeyIdentifier;
    private String netscapeType;

    public CPDFExtInfo(int keyUsage, String[] certificatePolicies, CPDFAuinfoac[] authorizedInforAccess,
                       String[] crlDistribute, String subjectkeyIdentifier, String authKeyIdentifier, String netscapeType) {
        this.keyUsage = keyUsage;
        this.certificatePolicies = certificatePolicies;
        this.authorizedInforAccess = authorizedInforAccess;
        this.crlDistribute = crlDistribute;
        this.subjectKeyIdentifier = subjectkeyIdentifier;
        this.authKeyIdentifier = authKeyIdentifier;
        this.netscapeType = netscapeType;
    }

    /**
     * Obtain key usage
     * @return key usage
     */
    public int getKeyUsage() {
        return keyUsage;
    }

    /**
     * Obtain key usage string
     * @return key usage string
     */
    public String getConvertKeyUsage() {
        // Names follow the order in which their masks are visited: Decipher Only for 32768, then
        // Digital Signature for 128, down to Encipher Only for 1.
        String[] usageArr = {"Decipher Only", "Digital Signature", "Non-Repudiation", "Key Encipherment", "Data Encipherment",
                "Key Agreement", "Certificate Signature", "CRL Signature", "Encipher Only"};
        String usage = "";
        int flag = keyUsageTypeDDecipherOnly;
        for (int i = 0; i < usageArr.length; i++) {
            // A name is added when its bit is set, with a comma before every name after the first.
            // keyUsage 192 (128 + 64) yields "Digital Signature,Non-Repudiation", and 0 yields an
            // empty string.
            int result = keyUsage & flag;
            if (result > 0) {
                if (!TextUtils.isEmpty(usage)) {
                    usage += ",";
                }
                usage += usageArr[i];
            }
            // After the first name, a shift by 8 moves the mask from 32768 to 128. Each later step
            // halves the mask with a shift by 1, ending at 1 for Encipher Only.
            if (i == 0) {
                flag = flag >> 8;
            } else {
                flag = flag >> 1;
            }
        }
        return usage;
    }

    /**
     * Obtain authorized infor access array
     * @return authorized infor access array
     */
    public CPDFAuinfoac[] getAuthorizedInforAccess() {
        return authorizedInforAccess;
    }

    /**
     * Obtain crl distribute array
     * @return crl distribute array
     */
    public String[] getCrlDistribute() {
        return crlDistribute;
    }

    /**
     * Obtain subject key identifier
     * @return subject key identifier
     */
    public String getSubjectKeyIdentifier() {
        return subjectKeyIdentifier;
    }

    /**
     * Obtain auth key identifier
     * @return auth key identifier
     */
    public String getAuthKeyIdentifier() {
        return authKeyIdentifier;
    }

    /**
     * Obtain Netscape type
     * @return Netscape type
     */
    public String getNetscapeType() {
        return netscapeType;
    }

    /**
     * Get certificate Policies
     * @return certificate Policies
     */
    public String[] getCertificatePolicies() {
        return certificatePolicies;
    }
}
