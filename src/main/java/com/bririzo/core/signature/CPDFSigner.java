/*
 * Wraps a native signer handle; getCert and getTimeStampSignature lock CPDFSignature.lockObj,
 * return null when the handle is zero, and otherwise ask native code.
 */
package com.bririzo.core.signature;

public class CPDFSigner {

    public long getSignerPtr() {
        return signerPtr;
    }

    /**
     * Zero marks an invalid signer, which CPDFSignature checks before verification.
     */
    private long signerPtr;
    public boolean isValid() {
        return signerPtr != 0;
    }
    public CPDFSigner(long signer) {
        signerPtr = signer;
    }

    public CPDFX509 getCert() {
        synchronized (CPDFSignature.lockObj) {
            if (!isValid()) {
                return null;
            }
            return nativeGetCert(signerPtr);
        }
    }

    public CPDFSignature getTimeStampSignature() {
        synchronized (CPDFSignature.lockObj) {
            if (!isValid()) {
                return null;
            }
            return nativeGetTimeStampSignature(signerPtr);
        }
    }

    private native CPDFX509 nativeGetCert(long signerPtr);

    private native CPDFSignature nativeGetTimeStampSignature(long signerPtr);

}
