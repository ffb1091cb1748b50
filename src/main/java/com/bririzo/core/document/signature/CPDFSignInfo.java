package com.bririzo.core.document.signature;

import android.text.TextUtils;
import android.util.SparseArray;

public class CPDFSignInfo {
    /**
     * Zero means no native object; every getter returns null or 0 while it is zero.
     */
    public long signInfoPtr = 0L;

    private SparseArray<CPDFSignInfo> signInfos;
    private Integer signInfoCount;
    private CPDFX509 psox509;
    private native boolean nativeVerifySig(long signInfoPtr, long signCertPtr);
    private native CPDFX509 nativeGetSigCert(long signInfoPtr);
    private native int nativeGetTokenInfoNum(long signInfoPtr);
    private native long nativeGetTokenInfoByIndex(long signInfoPtr, int index);
    private native boolean nativeVerifyTimestamp(long signInfoPtr, String derFilePath, String crlPath);

    public CPDFSignInfo(long signInfoPtr) {
        this.signInfoPtr = signInfoPtr;
    }

    /**
     * Validates the signature.
     *
     * @param signer The signer object.
     * @return True if the signature is valid, false otherwise.
     */
    public boolean verifySign(CPDFSigner signer) {
        return nativeVerifySig(this.signInfoPtr, signer.signerPtr);
    }

    /**
     * Obtains the signing certificate.
     *
     * @return A CPDFX509 object representing the signing certificate.
     */
    public CPDFX509 getSignCert() {
        if (!isValid()) {
            return null;
        }
        // The certificate is fetched once and reused until close releases it.
        if (this.psox509 == null) {
            this.psox509 = nativeGetSigCert(this.signInfoPtr);
        }

        return this.psox509;
    }

    /**
     * Obtains the count of timestamp information (TokenInfo) annotated in the signature.
     *
     * @return The count of timestamp information.
     */
    public int getSignInfoCount() {
        if (!isValid()) {
            return 0;
        }
        // The count is read from native code only once, and the child cache is sized to it at the
        // same time.
        if (this.signInfoCount == null) {
            this.signInfoCount = nativeGetTokenInfoNum(this.signInfoPtr);
            this.signInfos = new SparseArray<>(this.signInfoCount);
        }
        return this.signInfoCount;
    }

    /**
     * Obtains the timestamp information by index.
     *
     * @param index The index of the timestamp info.
     * @return A CPDFSignInfo object representing the timestamp information.
     */
    public CPDFSignInfo getSignInfoByIndex(int index) {
        if (!isValid()) {
            return null;
        }

        // This call must come first, since getSignInfoCount is what creates the signInfos cache.
        if (index >= getSignInfoCount() || index < 0) {
            return null;
        }

        if (signInfos == null) {
            return null;
        }
        CPDFSignInfo child = signInfos.get(index);
        // A cached child that was closed has a zero pointer, so it is fetched again and replaces
        // the stale entry.
        if (child != null && child.isValid()) {
            return child;
        }

        long signInfoPtrChild = nativeGetTokenInfoByIndex(this.signInfoPtr, index);
        if (signInfoPtrChild == 0) {
            return null;
        }
        child = new CPDFSignInfo(signInfoPtrChild);
        signInfos.append(index, child);
        return child;
    }

    /**
     * Verifies the timestamp.
     *
     * @param caFilePath  The CA file path.
     * @param caFileDir   The CA file directory path.
     * @return True if the timestamp verification is successful, false otherwise.
     */
    public boolean verifyTimestamp(String caFilePath, String caFileDir) {
        // Empty paths are passed to native code as null.
        return nativeVerifyTimestamp(this.signInfoPtr,
                TextUtils.isEmpty(caFilePath) ? null : caFilePath,
                TextUtils.isEmpty(caFileDir) ? null : caFileDir);
    }

    public boolean isValid() {
        return this.signInfoPtr != 0;
    }

    /**
     * Closes the cached certificate and every cached child, then zeroes the pointer so later calls
     * return null or 0.
     */
    public boolean close() {
        if (psox509 != null) {
            psox509.close();
        }
        if (signInfos != null) {
            for (int i = 0; i < signInfos.size(); i++) {
                CPDFSignInfo child = signInfos.valueAt(i);
                if(child != null){
                   child.close();
                }
            }
        }

        this.signInfoPtr = 0L;

        return true;
    }
}
