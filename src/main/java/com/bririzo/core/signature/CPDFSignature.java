/*
 * Wraps a native signature handle together with metadata supplied at construction, and offers
 * checks of the signature and of the whole document, timestamp checking, and static PKCS#12
 * certificate helpers. Each public method that calls native code does so inside a block
 * synchronized on the static lockObj, which CPDFSigner also locks, so native signature work in
 * both classes runs one call at a time. Verification reads the document by absolute path when one
 * is set, otherwise through a descriptor opened from its content Uri, and stores the outcome in a
 * SignatureStatus field so later calls skip native code. Signers are fetched from native code once
 * and kept in signers.
 */
package com.bririzo.core.signature;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.bririzo.core.document.CPDFDocument;

import java.io.File;
import java.io.InputStream;

public class CPDFSignature {

    /**
     * Native handle; zero means no signature or already released, which isValid tests and most
     * methods check before reaching native code.
     */
    private long signaturePtr;
    /**
     * Filled lazily by getSignerArr and reused afterwards; release does not clear it.
     */
    private CPDFSigner[] signers = null;
    private String fieldName;
    private RectF bounds;
    private String name;
    private String date;
    private String filter;
    private String subFilter;
    private String reason;
    private String location;
    /**
     * Shared monitor for all native signature calls, in this class and in CPDFSigner.
     */
    public static final Object lockObj = new Object();

    public enum SignatureStatus {
        PDFUnknown,
        PDFSignatureValid,
        PDFSignatureInvalid
    }
    /**
     * Once verify stores a result here, later verify calls return it without calling native code;
     * verifyDocumentStatus plays the same role for verifyDocument.
     */
    private SignatureStatus verifyStatus = SignatureStatus.PDFUnknown;
    private SignatureStatus verifyDocumentStatus = SignatureStatus.PDFUnknown;

    public CPDFSignature(long signaturePtr, String fieldName, RectF bounds, String name, String date, String filter, String subFilter, String reason, String location) {
        this.signaturePtr = signaturePtr;
        this.fieldName = fieldName;
        this.bounds = bounds;
        this.name = name;
        this.date = date;
        this.filter = filter;
        this.subFilter = subFilter;
        this.reason = reason;
        this.location = location;
    }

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
     * The native call reports success as 1, and any other value counts as failure.
     */
    private boolean verifyByPath(CPDFSigner signer, String file_path) {
        if (!isValid()) {
            return false;
        }
        if (signer == null || !signer.isValid()) {
            return false;
        }
        if (TextUtils.isEmpty(file_path)) {
            return false;
        }
        return nativeVerifyByPath(signaturePtr, signer.getSignerPtr(), file_path) == 1 ? true : false;
    }

    /**
     * A negative fd, such as the -1 getUriFd returns on error, is rejected before native code
     * runs.
     */
    private boolean verifyByFd(CPDFSigner signer, int fd) {
        if (!isValid()) {
            return false;
        }
        if (signer == null || !signer.isValid()) {
            return false;
        }
        if (fd < 0) {
            return false;
        }
        return nativeVerifyByFd(signaturePtr, signer.getSignerPtr(), fd) == 1 ? true : false;
    }

    /**
     * detachFd hands the raw descriptor to the caller, so closing pfd afterwards leaves fd open.
     * Any exception yields -1, which is no descriptor.
     */
    private int getUriFd(Context context, Uri uri) {
        try {
            ContentResolver resolver = context.getContentResolver();
            InputStream is = resolver.openInputStream(uri);
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
            int fd = pfd.detachFd();
            if (is != null) {
                is.close();
            }
            pfd.close();
            return fd;
        } catch(Exception e) {
            return -1;
        }
    }

    /**
     * Builds a directory path ending in a slash so callers can append a file name directly, and
     * creates the directory if it is absent. For example, cacheDir "certificate" on API 23 or
     * later gives the app files directory plus "/certificate/", while below M the external storage
     * root is used instead.
     */
    private String getDirPath(Context context, String cacheDir) {

        String dirPath = "";
        String dirRoot = "";
        if (TextUtils.isEmpty(cacheDir)) {
            dirRoot = "/";
        } else {
            dirRoot = "/"+cacheDir+"/";
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            dirPath = Environment.getExternalStorageDirectory() + dirRoot;
        } else {
            dirPath = context.getFilesDir().getAbsoluteFile() + dirRoot;
        }
        File pathFile = new File(dirPath);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        return dirPath;
    }

    /**
     * ownerInfo is passed as its toString form and flag as its numeric id, so neither may be null;
     * overwrite is always passed as true.
     */
    public static boolean generatePKCS12Cert(CPDFOwnerInfo ownerInfo, String password, String save_path, CertUsage flag) {
        synchronized (lockObj) {
            return nativeGeneratePKCS12Cert(ownerInfo.toString(), password, save_path, flag.id, true);
        }
    }

    public static CPDFX509 getX509ByPKCS12Cert(String p12_path, String password) {
        synchronized (lockObj) {
            return nativeGetX509ByPKCS12Cert(p12_path, password);
        }
    }

    /**
     * A null cert or one with a zero handle returns false before native code runs.
     */
    public static boolean removeCertFromPath(String path, CPDFX509 cert) {
        synchronized (lockObj) {
            if (cert == null || !cert.isValid()) {
                return false;
            }
            return nativeRemoveCertFromPath(path, cert.getPsox509Ptr());
        }
    }

    /**
     * Checks only the first signer, and fills the signer cache first if it is empty. A signature
     * with no signers returns false without storing a status, so it is checked again on the next
     * call.
     */
    public boolean verify(CPDFDocument document) {
        synchronized (lockObj){
            if (signers == null) {
                signers = getSignerArr();
            }
            if (signers == null || signers.length == 0) {
                return false;
            }
            // A stored result wins over re-running the native check, even if the document has
            // changed since.
            if (verifyStatus != SignatureStatus.PDFUnknown) {
                return verifyStatus == SignatureStatus.PDFSignatureValid ? true : false;
    
            }
            // A non-empty path takes precedence; the Uri branch is used only when the path is
            // empty.
            if (!TextUtils.isEmpty(document.getAbsolutePath())) {
                boolean verified = nativeVerifyByPath(signaturePtr, signers[0].getSignerPtr(), document.getAbsolutePath()) == 1 ? true : false;
                verifyStatus = verified ? SignatureStatus.PDFSignatureValid : SignatureStatus.PDFSignatureInvalid;
                return verified;
            } else if (document.getUri() != null) {
                boolean verified = nativeVerifyByFd(signaturePtr, signers[0].getSignerPtr(), getUriFd(document.getContext(), document.getUri())) == 1 ? true : false;
                verifyStatus = verified ? SignatureStatus.PDFSignatureValid : SignatureStatus.PDFSignatureInvalid;
                return verified;
    
            } else {
                return false;
            }
        }
    }

    /**
     * The cached status is read before the lock is taken. An invalid document or released
     * signature returns false without storing a status.
     */
    public boolean verifyDocument(CPDFDocument doc) {
        if (verifyDocumentStatus != SignatureStatus.PDFUnknown) {
            return verifyDocumentStatus == SignatureStatus.PDFSignatureValid ? true : false;
        }
        synchronized (lockObj){
            if (doc == null || !doc.isValid()) {
                return false;
            }
            if (!isValid()) {
                return false;
            }
            if (!TextUtils.isEmpty(doc.getAbsolutePath())) {
                boolean verified = nativeVerifyDocumentByPath(doc.getDocPtr(), signaturePtr, doc.getAbsolutePath()) == 1 ? true : false;
                verifyDocumentStatus = verified ? SignatureStatus.PDFSignatureValid : SignatureStatus.PDFSignatureInvalid;
                return verified;
            } else if (doc.getUri() != null) {
                boolean verified = nativeVerifyDocumentByFd(doc.getDocPtr(), signaturePtr, getUriFd(doc.getContext(), doc.getUri())) == 1 ? true : false;
                verifyDocumentStatus = verified ? SignatureStatus.PDFSignatureValid : SignatureStatus.PDFSignatureInvalid;
                return verified;
    
            } else {
                return false;
            }
        }
    }

    /**
     * The native timestamp check needs the first signer's certificate as a file. An existing copy
     * found by getCertPathInPath in the certificate directory is reused; otherwise the certificate
     * is exported there as PEM. The result is not cached, so each call repeats the work.
     */
    public boolean veryfyTimestamp(Context context) {
        synchronized (lockObj) {
            if (!isValid()) {
                return false;
            }
            // getSignerArr returns the stored array when one exists, so this assignment does not
            // force a fresh fetch.
            signers = getSignerArr();
            if (signers == null || signers.length == 0) {
                return false;
            }
            CPDFSigner signer = signers[0];
            if (signer == null || !signer.isValid()) {
                return false;
            }
            CPDFX509 x509 = signer.getCert();
            if (x509 == null || !x509.isValid()) {
                return false;
            }
            String dir = getDirPath(context, "certificate");
            String path = x509.getCertPathInPath(dir);
            if (TextUtils.isEmpty(path)) {
                // Named from the current time in milliseconds, giving a path like dir +
                // "<millis>.pem".
                String cert = dir + System.currentTimeMillis() + ".pem";
                boolean result = x509.exportToFilePath(cert, CPDFX509.CertFormatType.PEM);
                if (result) {
                    path = cert;
                }
            }
            // Reached empty when no existing copy was found and the export failed.
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            return nativeVerifyTimestamp(signaturePtr, signer.getSignerPtr(), path) == 1 ? true : false;
        }
    }

    /**
     * Returns null after release. If native code yields null, nothing is stored, so the next call
     * asks native code again.
     */
    public CPDFSigner[] getSignerArr() {
        synchronized (lockObj) {
            if (!isValid()) {
                return null;
            }
            if (signers != null) {
                return signers;
            }
            signers = nativeGetSignerArr(signaturePtr);
            return signers;
        }
    }
    /**
     * True only when getSignerArr returns an array with at least one entry; a released signature
     * gives false.
     */
    public boolean isDigitalSigned() {
        CPDFSigner[] list = getSignerArr();
        if (list != null && list.length>0) {
            return true;
        }else {
            return false;
        }

    }

    /**
     * Returns -1 when either handle is invalid; otherwise the index comes from native code.
     */
    public int getPageIndex(CPDFDocument doc) {
        synchronized (lockObj){
            if (!isValid()) {
                return -1;
            }
            if (doc == null || !doc.isValid()) {
                return -1;
            }
            return nativeGetPageIndex(signaturePtr, doc.getDocPtr());
        }
    }

    /**
     * Reads the name from native code on each call, not from the fieldName passed to the
     * constructor, and returns null after release.
     */
    public String getFieldName() {
        synchronized (lockObj) {
            if (!isValid()) {
                return null;
            }
            return nativeGetFieldName(signaturePtr);
        }
    }

    public String getReason() {
        return reason;
    }

    /**
     * A released signature maps to PDFDocMdpPForbidAllModify; otherwise the native int is
     * converted through PDFDocMdpP.valueOf.
     */
    public CPDFDocument.PDFDocMdpP getPermissionType() {
        synchronized (lockObj){
            if (!isValid()) {
                return CPDFDocument.PDFDocMdpP.PDFDocMdpPForbidAllModify;
            }
            return CPDFDocument.PDFDocMdpP.valueOf(nativeGetPermissionType(signaturePtr));
        }
    }

    private static native boolean nativeCheckPKCS12Password(String p12_path, String password);

    /**
     * An empty path or password returns false without calling native code.
     */
    public static boolean checkPKCS12Password(String p12Path, String password) {
        synchronized (lockObj) {
            if (TextUtils.isEmpty(p12Path) || TextUtils.isEmpty(password)) {
                return false;
            }
            return nativeCheckPKCS12Password(p12Path, password);
        }
    }

    private static native boolean nativeRelease(long signaturePtr);

    /**
     * The handle is zeroed before the native release, so later calls see isValid false and a
     * second release does nothing.
     */
    public void release() {
        synchronized (lockObj) {
            if (!isValid()) {
                return;
            }
            long ptr = signaturePtr;
            signaturePtr = 0;
            nativeRelease(ptr);
        }

    }

    private native int nativeVerifyByPath(long signaturePtr, long signerPtr, String filePath);

    private native int nativeVerifyByFd(long signaturePtr, long signerPtr, int fd);

    private native int nativeVerifyDocumentByPath(long docPtr, long signaturePtr, String filePath);

    private native int nativeVerifyDocumentByFd(long docPtr, long signaturePtr, int fd);

    private native int nativeVerifyTimestamp(long signaturePtr, long signerPtr, String certPath);

    private static native boolean nativeGeneratePKCS12Cert(final String  ownerInfo, final String password, final String  save_path, int flag, boolean overwrite);

    private static native CPDFX509 nativeGetX509ByPKCS12Cert(final String  p12_path, final String password);

    private static native boolean nativeRemoveCertFromPath(final String  certDir_path, long cpdfx509Ptr);

    private native CPDFSigner[] nativeGetSignerArr(long signaturePtr);

    private native boolean nativeHaveDiffInfo(long signaturePtr);

    private native int nativeGetPageIndex(long signaturePtr, long docPtr);

    private native String nativeGetFieldName(long signaturePtr);

    private native int nativeGetPermissionType(long signaturePtr);

    /**
     * The id of each constant is the value handed to native code by generatePKCS12Cert.
     */
    public enum CertUsage{
        PDFDigSig(1),       // 数字签名证书
        PDFDataEnc(2),      // 加密证书
        PDFAll(3);          // 所有类型的证书

        public int id;
        CertUsage(int id)  {
            this.id = id;
        }

        /**
         * Any id with no match falls back to PDFDigSig; for example, 7 returns PDFDigSig.
         */
        public static CertUsage toEnum(int id) {
            CertUsage[] values = CertUsage.values();
            for (CertUsage value : values) {
                if (value.id == id) {
                    return value;
                }
            }
            return CertUsage.PDFDigSig;
        }
    }
}
