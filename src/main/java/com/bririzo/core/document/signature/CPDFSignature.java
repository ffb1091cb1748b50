/*
 * Wraps a native handle for a PDF signature form field, keeping the field name, bounds and signing
 * details given at construction. Verification, signer lookup, page lookup, removal and permission
 * queries are forwarded to native methods keyed by that handle. Each instance method that calls
 * native code first checks isValid(), so a zero handle gives false, null, -1 or a default
 * permission instead of a native call. Path-based and fd-based verification share one cached
 * SignatureStatus, so the first completed check fixes the result for later calls. Static helpers
 * create, read, check and remove PKCS#12 certificates without needing a signature instance.
 */
package com.bririzo.core.document.signature;

import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.bririzo.core.document.CPDFDocument;

import java.io.File;

/**
 * form signature class
 */
public class CPDFSignature {

    /**
     * form field signature pointer
     */
    private long signaturePtr;

    /**
     * form signature field name
     */
    private String fieldName;

    /**
     * form signature position area, coordinates on standard-size pdf pages
     */
    private RectF bounds;
    /**
     * signature name
     */
    private String name;
    /**
     * signature date
     */
    private String date;
    /**
     * signature filter
     */
    private String filter;
    /**
     * signature sub filter
     */
    private String subFilter;
    /**
     * signature reason
     */
    private String reason;

    /**
     * signature location
     */
    private String location;
    /**
     * status Unknown or UnSigned
     */
    private SignatureStatus verifyStatus = SignatureStatus.PDFUnknown;

    /**
     * Native verifiers return an int; the Java callers treat only 1 as success and any other value
     * as failure.
     */
    private native int nativeVerifyByPath(long signature_ptr, long signer_ptr, String file_path);
    private native int nativeVerifyByFd(long signature_ptr, long signer_ptr, int fd);

    private native int nativeVerifyDocumentByPath(long doc_ptr, long signature_ptr, String file_path);
    private native int nativeVerifyDocumentByFd(long doc_ptr, long signature_ptr, int doc_fd);
    private native int nativeVerifyTimestamp(long signature_ptr, long signer_ptr, String save_path);

    private native CPDFSigner[] nativeGetSignerArr(long signature_ptr);

    private native boolean nativeHaveDiffInfo(long new_ptr);

    private native int nativeGetPageIndex(long signature_ptr, long doc_ptr);

    private native String nativeGetFieldName(long signature_ptr);

    private native boolean nativeRemoveSignature(long signature_ptr, long doc_ptr, boolean is_delete_ap);

    private native String nativeGetReason(long signature_ptr);

    private native boolean nativeSetReason(long signature_ptr, String reason);


    private static native boolean nativeGeneratePKCS12Cert(String certificate_info, String password,
                                                           String save_path, int key_usage, boolean is_2048);

    private static native CPDFX509 nativeGetX509ByPKCS12Cert(String p12_path, String password);

    private static native boolean nativeRemoveCertFromPath(String file_path, long x509_cert_ptr);

    private native int nativeGetPermissionType(long signature_ptr);

    private static native boolean nativeCheckPKCS12Password(String p12Path, String password);

    /**
     * The owner's toString() output becomes the subject text, and cert_usage.id (1, 2 or 3)
     * becomes the key usage sent to native code. A null owner_info or cert_usage throws
     * NullPointerException before any native call.
     */
    public static boolean generatePKCS12Cert(CPDFOwnerInfo owner_info, String password, String save_path, CertUsage cert_usage, boolean is_2048){
        return nativeGeneratePKCS12Cert(owner_info.toString(), password, save_path, cert_usage.id,is_2048);
    }

    public static CPDFX509 getX509ByPKCS12Cert(String p12_path, String password) {
        return nativeGetX509ByPKCS12Cert(p12_path, password);
    }

    public static boolean removeCertFromPath(String file_path, CPDFX509 cpdfx509) {
        // A null certificate, or one with a zero handle, is rejected here, so native code only
        // receives a nonzero x509 handle.
        if(cpdfx509 == null || !cpdfx509.isValid()) {
            return false;
        }
        return nativeRemoveCertFromPath(file_path, cpdfx509.getPsox509Ptr());
    }

    public static boolean checkPKCS12Password(String p12Path, String password) {
        // The single | evaluates both checks; if either the path or the password is null or empty,
        // this returns false without calling native code.
        if(TextUtils.isEmpty(p12Path) | TextUtils.isEmpty(password)) {
            return false;
        }
        return nativeCheckPKCS12Password(p12Path, password);
    }

    public CPDFSignature(long signature_ptr, String field_name, RectF bound, String name, String date, String filter,
                         String sub_filter, String reason, String location){
        this.signaturePtr = signature_ptr;
        this.fieldName = field_name;
        this.bounds = bound;
        this.name = name;
        this.date = date;
        this.filter = filter;
        this.subFilter = sub_filter;
        this.reason = reason;
        this.location = location;
    }

    /**
     * A zero handle marks an instance with no native signature behind it; the instance methods
     * below test this before calling native code.
     */
    public boolean isValid() {
        return signaturePtr != 0;
    }

    public long getSignaturePtr() {
        return signaturePtr;
    }

    public RectF getBounds() {
        return bounds;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getFilter() {
        return filter;
    }

    public String getSubFilter() {
        return subFilter;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Verify a document based on the file path
     *
     * @param signer
     * @param file_path
     * @return true is valid, false is invalid
     */
    public boolean veryfyByPath(CPDFSigner signer, String file_path) {
        // if has verifystatus, return it
        if(this.verifyStatus != SignatureStatus.PDFUnknown){
            // The cache is checked before any argument. Once either verifier has run, later calls
            // return the stored result even with another signer or path, a null signer or a zero
            // handle.
            return this.verifyStatus == SignatureStatus.PDFSignatureValid;
        }
        if (!isValid()) return false;
        if(signer == null || !signer.isValid()) return false;
        if(TextUtils.isEmpty(file_path)) return false;

        // Only a native result of 1 counts as valid. The outcome is cached in verifyStatus, which
        // verifyByFd also reads, and it is never reset to PDFUnknown.
        boolean isVerify = nativeVerifyByPath(signaturePtr, signer.getSignerPtr(), file_path) == 1;
        this.verifyStatus = isVerify ? SignatureStatus.PDFSignatureValid : SignatureStatus.PDFSignatureInvalid;
        return isVerify;
    }

    /**
     * Verify a document based on the file fd
     *
     * @param signer
     * @param fd
     * @return true is valid, false is invalid
     */
    public boolean verifyByFd(CPDFSigner signer, int fd){
        // if has verifystatus, return it
        if(this.verifyStatus != SignatureStatus.PDFUnknown){
            // Shares the cache with veryfyByPath, so a result from the path-based check is
            // returned here without reading fd.
            return this.verifyStatus == SignatureStatus.PDFSignatureValid;
        }
        if (!isValid()) return false;
        if(signer == null || !signer.isValid()) return false;
        // Negative descriptors are rejected; zero is allowed through.
        if(fd < 0) return false;

        boolean isVerify = nativeVerifyByFd(signaturePtr, signer.getSignerPtr(), fd) == 1;
        this.verifyStatus = isVerify ? SignatureStatus.PDFSignatureValid : SignatureStatus.PDFSignatureInvalid;
        return isVerify;
    }

    /**
     * Verify the document and signature based on the file path
     */
    public boolean verifyDocument(CPDFDocument doc,String file_path){
        if(doc == null || !doc.isValid()) return false;
        if(!isValid()) return false;
        if(TextUtils.isEmpty(file_path)) return false;

        // Unlike the signer-based checks, this neither reads nor updates verifyStatus, so every
        // call goes to native code.
        return nativeVerifyDocumentByPath(doc.getDocPtr(), signaturePtr, file_path) == 1;
    }

    /**
     * Verify the document and signature based on the file fd
     */
    public boolean verifyDocument(CPDFDocument doc){
        if(doc == null || !doc.isValid()) return false;
        if(!isValid()) return false;

        // Uses the descriptor that the document reports through getFd().
        return nativeVerifyDocumentByFd(doc.getDocPtr(), signaturePtr, doc.getFd()) == 1;
    }

    /**
     * Verify the timestamp based on the file path
     *
     * @param context context
     * @param signer signer
     * @return true is valid
     */
    public boolean veryfyTimestamp(Context context,CPDFSigner signer){
        if (!isValid()) return false;
        if(signer == null || !signer.isValid()) return false;
        File savefile = null;
        // Below Android M (API level 23) the .pem file is placed in external storage; from M on it
        // goes in the app's private files directory. context is only used on the second branch.
        // The current-millisecond name gives a new file path on each call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            savefile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".pem");
        } else {
            savefile = new File(context.getFilesDir().getAbsoluteFile(), System.currentTimeMillis() + ".pem");
        }
        String path = savefile.getAbsolutePath();
        // The path is passed to native code as the save location. Only a native result of 1 counts
        // as a valid timestamp, and verifyStatus is left untouched.
        return nativeVerifyTimestamp(signaturePtr, signer.getSignerPtr(), path) == 1;
    }

    /**
     * get signer array
     */
    public CPDFSigner[] getSignerArr(){
        // Returns null, not an empty array, for a zero handle.
        if(!isValid()) return null;
        return nativeGetSignerArr(signaturePtr);
    }

    /**
     * Check Document Status
     *
     * @return true is digital signed,false if not
     */
    public boolean isDigitalSigned() {
        CPDFSigner[] arr = getSignerArr();
        // True only when the native lookup returns a non-null array with at least one signer; a
        // zero handle gives false through getSignerArr's null.
        return (arr != null) && arr.length > 0;
    }

    /**
     * Get signature page index
     * @param doc
     * @return page index, -1 is not found
     */
    public int getPageIndex(CPDFDocument doc){
        if(!isValid()) return -1;
        if(doc == null || !doc.isValid()) return -1;
        // Returns -1 for a zero handle or an invalid document; otherwise the native result is
        // returned unchanged.
        return nativeGetPageIndex(signaturePtr, doc.getDocPtr());
    }

    public String getFieldName(){
        if(!isValid()) return null;
        return nativeGetFieldName(signaturePtr);
    }


    /**
     * certificate use
     * flag: pdf_digsig or pdf_dataenc or pdf_all
     */
    public enum CertUsage{
        /**
         * Each id is the value that generatePKCS12Cert sends to native code as key_usage.
         */
        PDFDigSig(1),PDFDataEnc(2),PDFAll(3);
        public int id;
        CertUsage(int i){
            this.id = i;
        }

        /**
         * Searches the three constants by id. For example, toEnum(2) gives PDFDataEnc, while an
         * unmatched value such as 0 or 7 falls back to PDFDigSig instead of failing.
         */
        public static CertUsage toEnum(int value){
            for (CertUsage usage:CertUsage.values()) {
                if(usage.id == value){
                    return usage;
                }
            }
            return PDFDigSig;
        }
    }

    /**
     * verify document status
     */
    public enum SignatureStatus{
        /**
         * Initial state, meaning not yet verified; the path and fd verifiers only move out of this
         * state and never back to it.
         */
        PDFUnknown,//no verify
        PDFSignatureValid,//verify success
        PDFSignatureInvalid//verify fail
    }

    public boolean removeSignature(CPDFDocument document, boolean isRemoveAP){
        if(!isValid())return false;
        // document is used without a null check, so it must not be null; isRemoveAP is passed to
        // native code as the is_delete_ap flag.
        return nativeRemoveSignature(signaturePtr, document.getDocPtr(),isRemoveAP);
    }

    public String getReason(){
        // Returns the reason given at construction, not a value read from native code.
        return reason;
    }

    public CPDFDocument.PDFDocMdpP getPermissionType() {
        // A zero handle returns PDFDocMdpPAllowFillForm without a native call; otherwise the
        // native int is converted through PDFDocMdpP.valueOf.
        if(!isValid())return CPDFDocument.PDFDocMdpP.PDFDocMdpPAllowFillForm;
        return CPDFDocument.PDFDocMdpP.valueOf(nativeGetPermissionType(signaturePtr));
    }
}
