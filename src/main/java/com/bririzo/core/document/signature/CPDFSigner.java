/*
 * Wraps a native signer handle taken from a signature's signer list. A zero handle counts as
 * invalid, and for it the certificate and timestamp-signature getters return null without calling
 * native code. Otherwise both getters forward the handle to their native methods, and
 * CPDFSignature passes the same handle into its verification calls.
 */
package com.bririzo.core.document.signature;

/**
 * signer class
 */
public class CPDFSigner {
    /**
     * signer pointer
     */
    private long signerPtr;

    public CPDFSigner(long signer_ptr){
        this.signerPtr = signer_ptr;
    }

    private native CPDFX509 nativeGetCert(long signer_ptr);

    private native CPDFSignature nativeGetTimeStampSignature(long signer_ptr);

    public long getSignerPtr() {
        return signerPtr;
    }

    public boolean isValid() {
        return signerPtr != 0;
    }

    /**
     *get cert by object
     */
    public  CPDFX509 getCert() {
        if (!isValid()) return null;
        return nativeGetCert(signerPtr);
    }


    /**
     * get time stamp signature
     *
     * @return
     */
    public CPDFSignature getTimeStampSignature() {
        if (!isValid()) return null;
        return nativeGetTimeStampSignature(signerPtr);
    }
}
