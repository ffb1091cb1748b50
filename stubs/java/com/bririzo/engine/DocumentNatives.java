/*
 * Stand-in for the native PDF engine: the natives of CPDFDocument, through PDFBox.
 */
package com.bririzo.engine;

import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.document.CPDFDocument;
import com.bririzo.core.document.CPDFDocumentPermissionInfo;
import com.bririzo.core.document.CPDFInfo;
import com.bririzo.core.page.CPDFPage;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDPageLabels;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.PDEncryption;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.encryption.StandardSecurityHandler;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Version;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class DocumentNatives {
    private static final int ERROR_SUCCESS = 0;
    private static final int ERROR_FILE = 2;
    private static final int ERROR_FORMAT = 3;
    private static final int ERROR_PASSWORD = 4;

    private static final int SAVE_INCREMENTAL = 1;
    private static final int SAVE_NO_INCREMENTAL = 2;
    private static final int SAVE_REMOVE_SECURITY = 3;

    private static final int PERMISSIONS_NONE = 0;
    private static final int PERMISSIONS_USER = 1;
    private static final int PERMISSIONS_OWNER = 2;

    /**
     * The keys of the Info dictionary, in the order of nativeSetInfo's parameters.
     */
    private static final COSName[] INFO = {COSName.TITLE, COSName.AUTHOR, COSName.SUBJECT, COSName.CREATOR,
            COSName.PRODUCER, COSName.CREATION_DATE, COSName.MOD_DATE, COSName.KEYWORDS};
    /**
     * The page attributes a page may inherit from the page tree.
     */
    private static final COSName[] INHERITED = {COSName.RESOURCES, COSName.MEDIA_BOX, COSName.CROP_BOX,
            COSName.ROTATE};
    /**
     * Where each PDFDocumentImageMode puts the image: the share of the free width left of it and
     * of the free height above it.
     */
    private static final float[] IMAGE_X = {0, .5f, .5f, .5f, .5f, .5f, 0, 1, 0, 1, 0, 1};
    private static final float[] IMAGE_Y = {0, .5f, .5f, .5f, 0, 1, .5f, .5f, 0, 0, 1, 1};

    private DocumentNatives() {
    }

    static long nativeCreateDocument(Class<?> cls) {
        return Handles.put(new Doc(new PDDocument()));
    }

    static int nativeLoadDocumentByPath(CPDFDocument self, String absolutePath, String password) {
        File file = absolutePath == null ? null : new File(absolutePath);
        byte[] bytes;
        try {
            bytes = file == null || !file.isFile() ? null : Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            bytes = null;
        }
        if (bytes == null) {
            return ERROR_FILE;
        }
        String used = password == null ? "" : password;
        PDDocument pd;
        try {
            pd = Loader.loadPDF(bytes, used);
        } catch (InvalidPasswordException e) {
            return ERROR_PASSWORD;
        } catch (IOException e) {
            return ERROR_FORMAT;
        }
        Doc doc = new Doc(pd);
        doc.file = file;
        doc.password = password;
        doc.length = bytes.length;
        doc.repaired = !xrefFound(bytes);
        if (pd.isEncrypted()) {
            boolean owner = pd.getCurrentAccessPermission().isOwnerPermission();
            doc.ownerPassword = owner ? used : null;
            doc.userPassword = !owner || matches(pd, used, false) ? used : matches(pd, "", false) ? "" : null;
            doc.permissions = new AccessPermission(pd.getEncryption().getPermissions());
        }
        self.setDocPtr(Handles.put(doc));
        return ERROR_SUCCESS;
    }

    /**
     * PDFBox rebuilds the cross-reference data when it can't find it where the file says: when
     * the last startxref does not point at an xref table or stream, the file needed that repair.
     */
    private static boolean xrefFound(byte[] bytes) {
        int offset = (int) startxref(bytes);
        if (offset <= 0 || offset >= bytes.length) {
            return false;
        }
        String there = new String(bytes, offset, Math.min(64, bytes.length - offset), StandardCharsets.ISO_8859_1);
        return there.matches("(?s)\\s*(xref|\\d+\\s+\\d+\\s+obj).*");
    }

    /**
     * @return the offset after the last startxref of the file, or -1
     */
    private static long startxref(byte[] bytes) {
        String tail = new String(bytes, Math.max(0, bytes.length - 1024), Math.min(1024, bytes.length),
                StandardCharsets.ISO_8859_1);
        int at = tail.lastIndexOf("startxref");
        try {
            return at < 0 ? -1 : Long.parseLong(tail.substring(at + 9).trim().split("\\s")[0]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * @return whether the password is the user (or owner) password of the encrypted document
     */
    private static boolean matches(PDDocument pd, String password, boolean owner) {
        try {
            PDEncryption e = pd.getEncryption();
            COSArray ids = pd.getDocument().getDocumentID();
            byte[] id = ids == null || ids.size() == 0 ? new byte[0] : ((COSString) ids.getObject(0)).getBytes();
            StandardSecurityHandler handler = new StandardSecurityHandler();
            return owner
                    ? handler.isOwnerPassword(password, e.getUserKey(), e.getOwnerKey(), e.getPermissions(), id,
                    e.getRevision(), e.getLength() / 8, e.isEncryptMetaData())
                    : handler.isUserPassword(password, e.getUserKey(), e.getOwnerKey(), e.getPermissions(), id,
                    e.getRevision(), e.getLength() / 8, e.isEncryptMetaData());
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static boolean locked(Doc doc) {
        return doc.pd.isEncrypted() && !doc.pd.getCurrentAccessPermission().isOwnerPermission();
    }

    /**
     * True when the file asks for a password to open.
     */
    static boolean nativeIsEncrypted(CPDFDocument self, long docPtr) {
        Doc doc = Doc.of(docPtr);
        return doc != null && doc.pd.isEncrypted() && !matches(doc.pd, "", false);
    }

    /**
     * True when the file is encrypted and was opened without the owner password.
     */
    static boolean nativeIsLocked(CPDFDocument self, long docPtr) {
        Doc doc = Doc.of(docPtr);
        return doc != null && locked(doc);
    }

    static int nativeGetPermissions(CPDFDocument self, long docPtr) {
        Doc doc = Doc.of(docPtr);
        if (doc == null || !doc.pd.isEncrypted()) {
            return PERMISSIONS_NONE;
        }
        return locked(doc) ? PERMISSIONS_USER : PERMISSIONS_OWNER;
    }

    static String nativeGetPassword(CPDFDocument self, long docPtr) {
        Doc doc = Doc.of(docPtr);
        return doc == null ? null : doc.password;
    }

    static boolean nativeSetUserPassword(CPDFDocument self, long docPtr, String password) {
        Doc doc = Doc.of(docPtr);
        if (doc == null || locked(doc)) {
            return false;
        }
        doc.userPassword = password == null ? "" : password;
        return securityChanged(doc);
    }

    static boolean nativeSetOwnerPassword(CPDFDocument self, long docPtr, String password) {
        Doc doc = Doc.of(docPtr);
        if (doc == null || locked(doc)) {
            return false;
        }
        doc.ownerPassword = password == null ? "" : password;
        return securityChanged(doc);
    }

    static boolean nativeSetPermissionsInfo(CPDFDocument self, long docPtr, boolean allowsPrinting,
                                            boolean allowsHighQualityPrinting, boolean allowsCopying,
                                            boolean allowsDocumentChanges, boolean allowsDocumentAssembly,
                                            boolean allowsCommenting, boolean allowsFormFieldEntry) {
        Doc doc = Doc.of(docPtr);
        if (doc == null || locked(doc)) {
            return false;
        }
        AccessPermission permissions = new AccessPermission();
        permissions.setCanPrint(allowsPrinting);
        permissions.setCanPrintFaithful(allowsHighQualityPrinting);
        permissions.setCanExtractContent(allowsCopying);
        permissions.setCanModify(allowsDocumentChanges);
        permissions.setCanAssembleDocument(allowsDocumentAssembly);
        permissions.setCanModifyAnnotations(allowsCommenting);
        permissions.setCanFillInForm(allowsFormFieldEntry);
        doc.permissions = permissions;
        return securityChanged(doc);
    }

    private static boolean securityChanged(Doc doc) {
        doc.securityChanged = true;
        doc.changed();
        return true;
    }

    /**
     * The permissions the next full save writes: those of the file, or as set since.
     */
    static CPDFDocumentPermissionInfo nativeGetPermissionsInfo(CPDFDocument self, long docPtr) {
        Doc doc = Doc.of(docPtr);
        if (doc == null) {
            return null;
        }
        AccessPermission p = doc.permissions == null ? new AccessPermission() : doc.permissions;
        return Reflection.create(CPDFDocumentPermissionInfo.class, p.canPrint(), p.canPrintFaithful(),
                p.canExtractContent(), p.canModify(), p.canAssembleDocument(), p.canModifyAnnotations(),
                p.canFillInForm());
    }

    /**
     * The owner password set since opening, or else the one of the file.
     */
    static boolean nativeCheckOwnerPassword(CPDFDocument self, long docPtr, String password) {
        Doc doc = Doc.of(docPtr);
        if (doc == null || password == null) {
            return false;
        }
        return doc.ownerPassword != null ? doc.ownerPassword.equals(password) : matches(doc.pd, password, true);
    }

    static CPDFInfo nativeGetInfo(CPDFDocument self, long docPtr) {
        Doc doc = Doc.of(docPtr);
        if (doc == null) {
            return null;
        }
        COSDictionary d = doc.pd.getDocumentInformation().getCOSObject();
        CPDFInfo info = new CPDFInfo();
        info.setTitle(d.getString(INFO[0]));
        info.setAuthor(d.getString(INFO[1]));
        info.setSubject(d.getString(INFO[2]));
        info.setCreator(d.getString(INFO[3]));
        info.setProducer(d.getString(INFO[4]));
        info.setCreationDate(d.getString(INFO[5]));
        info.setModificationDate(d.getString(INFO[6]));
        info.setKeywords(d.getString(INFO[7]));
        return info;
    }

    /**
     * A null string removes the entry.
     */
    static boolean nativeSetInfo(CPDFDocument self, long docPtr, String title, String author, String subject,
                                 String creator, String producer, String creationDate, String modificationDate,
                                 String keywords) {
        Doc doc = Doc.of(docPtr);
        if (doc == null) {
            return false;
        }
        COSDictionary d = doc.pd.getDocumentInformation().getCOSObject();
        String[] values = {title, author, subject, creator, producer, creationDate, modificationDate, keywords};
        for (int i = 0; i < INFO.length; i++) {
            d.setString(INFO[i], values[i]);
        }
        doc.changed();
        return true;
    }

    static int nativeGetMajorVersion(CPDFDocument self) {
        return 1;
    }

    static int nativeGetMinorVersion(CPDFDocument self) {
        return 0;
    }

    static int nativeGetReVersion(CPDFDocument self) {
        return 0;
    }

    static String nativeGetBuildTag(CPDFDocument self) {
        return "stand-in (PDFBox " + Version.getVersion() + ")";
    }

    static boolean nativeClose(CPDFDocument self, long docPtr) {
        Doc doc = Doc.of(docPtr);
        if (doc == null) {
            return false;
        }
        Handles.remove(docPtr);
        try {
            doc.pd.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    static int nativeGetPageCount(CPDFDocument self, long docPtr) {
        Doc doc = Doc.of(docPtr);
        return doc == null ? 0 : doc.pd.getNumberOfPages();
    }

    static boolean has(Doc doc, int pageIndex) {
        return doc != null && pageIndex >= 0 && pageIndex < doc.pd.getNumberOfPages();
    }

    /**
     * Whether a page may be inserted at the index: one of the document's pages, or its end.
     */
    private static boolean canInsert(Doc doc, int pageIndex) {
        return doc != null && pageIndex >= 0 && pageIndex <= doc.pd.getNumberOfPages();
    }

    static CPDFPage nativeGetPage(CPDFDocument self, long docPtr, int pageIndex) {
        Doc doc = Doc.of(docPtr);
        return has(doc, pageIndex) ? Page.wrap(doc, doc.pd.getPage(pageIndex)) : null;
    }

    static RectF nativeGetPageSize(CPDFDocument self, long docPtr, int pageNum) {
        Doc doc = Doc.of(docPtr);
        if (!has(doc, pageNum)) {
            return null;
        }
        PDRectangle box = doc.pd.getPage(pageNum).getCropBox();
        return new RectF(0, 0, box.getWidth(), box.getHeight());
    }

    /**
     * The label from /PageLabels, else the 1-based page number.
     */
    static String nativeGetPageLabel(CPDFDocument self, long docPtr, int pageNum) {
        Doc doc = Doc.of(docPtr);
        if (!has(doc, pageNum)) {
            return null;
        }
        String label = null;
        try {
            PDPageLabels labels = doc.pd.getDocumentCatalog().getPageLabels();
            label = labels == null ? null : labels.getLabelsByPageIndices()[pageNum];
        } catch (IOException | RuntimeException e) {
            // no usable labels: the page number
        }
        return label != null ? label : String.valueOf(pageNum + 1);
    }

    static int nativeGetPageIndex(CPDFDocument self, long docPtr, CPDFPage page) {
        Doc doc = Doc.of(docPtr);
        Page p = Page.of(page);
        return doc == null || p == null || p.doc != doc ? -1 : p.index();
    }

    /**
     * A copy of the page that belongs to no page tree, for addPage.
     */
    static CPDFPage nativeCopyPage(CPDFDocument self, long docPtr, int pageIndex) {
        Doc doc = Doc.of(docPtr);
        try {
            return has(doc, pageIndex) ? Page.wrap(doc, copy(doc.pd.getPage(pageIndex))) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Inserts a copy of the page (of this or another document).
     */
    static boolean nativeAddPage(CPDFDocument self, long docPtr, long pagePtr, int pageIndex) {
        Doc doc = Doc.of(docPtr);
        Page page = Page.of(pagePtr);
        if (!canInsert(doc, pageIndex) || page == null) {
            return false;
        }
        try {
            insert(doc, copy(page.page), pageIndex);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    static boolean nativeInsertPage(CPDFDocument self, long docPtr, int pageIndex, float width, float height) {
        Doc doc = Doc.of(docPtr);
        if (!canInsert(doc, pageIndex) || width <= 0 || height <= 0) {
            return false;
        }
        insert(doc, new PDPage(new PDRectangle(width, height)), pageIndex);
        return true;
    }

    /**
     * Inserts a page with the image (1 pixel = 1 point) placed as PDFDocumentImageMode says:
     * stretched (0), scaled to fit (1) or to fill (2), or at its size (3..11), at its place.
     */
    static boolean nativeInsertPageWidthImagePath(CPDFDocument self, long docPtr, int pageIndex, float width,
                                                  float height, String imagePath, int imageMode) {
        Doc doc = Doc.of(docPtr);
        if (!canInsert(doc, pageIndex) || width <= 0 || height <= 0
                || imagePath == null || imageMode < 0 || imageMode >= IMAGE_X.length) {
            return false;
        }
        PDPage page = new PDPage(new PDRectangle(width, height));
        try {
            PDImageXObject image = PDImageXObject.createFromFileByContent(new File(imagePath), doc.pd);
            float scale = imageMode == 1 ? Math.min(width / image.getWidth(), height / image.getHeight())
                    : imageMode == 2 ? Math.max(width / image.getWidth(), height / image.getHeight()) : 1;
            float w = imageMode == 0 ? width : image.getWidth() * scale;
            float h = imageMode == 0 ? height : image.getHeight() * scale;
            try (PDPageContentStream content = new PDPageContentStream(doc.pd, page)) {
                content.drawImage(image, (width - w) * IMAGE_X[imageMode], (height - h) * (1 - IMAGE_Y[imageMode]), w, h);
            }
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
        insert(doc, page, pageIndex);
        return true;
    }

    /**
     * @param pages 1-based page numbers and ranges, e.g. "1-3" or "1,3,6"
     */
    static boolean nativeImportPages(CPDFDocument self, long destDocPtr, CPDFDocument srcDoc, String pages,
                                     int insertInDex) {
        Doc doc = Doc.of(destDocPtr);
        Doc src = Doc.of(srcDoc);
        if (!canInsert(doc, insertInDex) || src == null || pages == null) {
            return false;
        }
        List<PDPage> copies = new ArrayList<>();
        try {
            for (String part : pages.split(",")) {
                String[] range = part.split("-");
                int from = Integer.parseInt(range[0].trim());
                int to = Integer.parseInt(range[range.length - 1].trim());
                if (range.length > 2 || from < 1 || from > to || to > src.pd.getNumberOfPages()) {
                    return false;
                }
                for (int n = from; n <= to; n++) {
                    copies.add(copy(src.pd.getPage(n - 1)));
                }
            }
        } catch (IOException | NumberFormatException e) {
            return false;
        }
        for (PDPage page : copies) {
            insert(doc, page, insertInDex++);
        }
        return true;
    }

    static boolean nativeRemovePage(CPDFDocument self, long docPtr, int pageIndex) {
        Doc doc = Doc.of(docPtr);
        if (!has(doc, pageIndex)) {
            return false;
        }
        doc.pd.removePage(pageIndex);
        doc.changed();
        return true;
    }

    /**
     * Moves the page at sourceIndex so that it ends at targetIndex.
     */
    static boolean nativeMovePage(CPDFDocument self, long docPtr, int sourceIndex, int targetIndex) {
        Doc doc = Doc.of(docPtr);
        if (!has(doc, sourceIndex) || !has(doc, targetIndex)) {
            return false;
        }
        PDPage page = doc.pd.getPage(sourceIndex);
        doc.pd.getPages().remove(page);
        insert(doc, page, targetIndex);
        return true;
    }

    static boolean nativeExchangePage(CPDFDocument self, long docPtr, int sourceIndex, int targetIndex) {
        int first = Math.min(sourceIndex, targetIndex);
        int last = Math.max(sourceIndex, targetIndex);
        return first == last ? has(Doc.of(docPtr), first) : nativeMovePage(self, docPtr, last, first) && nativeMovePage(self, docPtr, first + 1, last);
    }

    private static void insert(Doc doc, PDPage page, int index) {
        if (index == doc.pd.getNumberOfPages()) {
            doc.pd.addPage(page);
        } else {
            doc.pd.getPages().insertBefore(page, doc.pd.getPage(index));
        }
        doc.changed();
    }

    /**
     * A deep copy of the page with its content, resources and annotations, the attributes it
     * inherits included, in no page tree. Other pages it refers to (links) are referred to, not
     * copied.
     */
    private static PDPage copy(PDPage page) throws IOException {
        Map<COSBase, COSBase> done = new IdentityHashMap<>();
        COSDictionary source = page.getCOSObject();
        COSDictionary copy = (COSDictionary) copy(source, done);
        for (COSName key : INHERITED) {
            COSBase value = copy.containsKey(key) ? null : Annotations.inherited(source, key);
            if (value != null) {
                copy.setItem(key, copy(value, done));
            }
        }
        copy.removeItem(COSName.PARENT);
        return new PDPage(copy);
    }

    private static COSBase copy(COSBase base, Map<COSBase, COSBase> done) throws IOException {
        if (base instanceof COSObject) {
            base = ((COSObject) base).getObject();
        }
        if (done.containsKey(base)) {
            return done.get(base);
        }
        if (base instanceof COSArray) {
            COSArray array = new COSArray();
            done.put(base, array);
            for (COSBase item : (COSArray) base) {
                array.add(copy(item, done));
            }
            return array;
        }
        if (!(base instanceof COSDictionary) || !done.isEmpty()
                && (COSName.PAGE.equals(((COSDictionary) base).getCOSName(COSName.TYPE))
                || COSName.PAGES.equals(((COSDictionary) base).getCOSName(COSName.TYPE)))) {
            return base;
        }
        COSDictionary dictionary = (COSDictionary) base;
        COSDictionary copy = base instanceof COSStream ? new COSStream() : new COSDictionary();
        done.put(base, copy);
        for (Map.Entry<COSName, COSBase> entry : dictionary.entrySet()) {
            copy.setItem(entry.getKey(), copy(entry.getValue(), done));
        }
        if (base instanceof COSStream) {
            try (InputStream in = ((COSStream) base).createRawInputStream();
                 OutputStream out = ((COSStream) copy).createRawOutputStream()) {
                in.transferTo(out);
            }
        }
        copy.setDirect(dictionary.isDirect());
        return copy;
    }

    /**
     * Incremental saves need the file the document came from, unchanged since, and no security
     * change (that takes a full save).
     */
    static boolean nativeCanSaveIncrementally(CPDFDocument self, long docPtr) {
        Doc doc = Doc.of(docPtr);
        return doc != null && doc.file != null && doc.file.length() == doc.length && !doc.repaired
                && !doc.securityChanged;
    }

    static boolean nativeHasRepaired(CPDFDocument self, long docPtr) {
        Doc doc = Doc.of(docPtr);
        return doc != null && doc.repaired;
    }

    static boolean nativeIsDirty(CPDFDocument self, long docPtr) {
        Doc doc = Doc.of(docPtr);
        return doc != null && doc.dirty;
    }

    static boolean nativeSaveAsByFilePath(CPDFDocument self, long docPtr, String absolutePath, int type) {
        Doc doc = Doc.of(docPtr);
        if (doc == null || absolutePath == null || type < SAVE_INCREMENTAL || type > SAVE_REMOVE_SECURITY
                || type == SAVE_INCREMENTAL && !nativeCanSaveIncrementally(self, docPtr)
                || type == SAVE_REMOVE_SECURITY && locked(doc)) {
            return false;
        }
        File target = new File(absolutePath);
        try {
            if (type == SAVE_INCREMENTAL) {
                saveIncremental(doc, target);
            } else {
                saveFull(doc, target, type == SAVE_NO_INCREMENTAL);
            }
        } catch (IOException e) {
            return false;
        }
        doc.dirty = false;
        return true;
    }

    /**
     * Writes the file the document came from with an update appended that holds every object
     * changed since (PDFBox tracks them). Saved onto that file, the document then comes from the
     * longer file, so the next update follows this one.
     */
    private static void saveIncremental(Doc doc, File target) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.pd.saveIncremental(out);
        byte[] bytes = out.toByteArray();
        Files.write(target.toPath(), bytes);
        if (target.getCanonicalFile().equals(doc.file.getCanonicalFile())) {
            Reflection.set(doc.pd, "pdfSource", new RandomAccessReadBuffer(bytes));
            doc.pd.getDocument().setStartXref(startxref(bytes));
            doc.length = bytes.length;
        }
    }

    /**
     * Writes the whole document, unencrypted, then encrypts that copy when the document is to be
     * secured, so the open document keeps the security it was read with.
     */
    private static void saveFull(Doc doc, File target, boolean secured) throws IOException {
        COSDictionary trailer = doc.pd.getDocument().getTrailer();
        COSBase encrypt = trailer.getItem(COSName.ENCRYPT);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.pd.setAllSecurityToBeRemoved(true);
        try {
            doc.pd.save(out);
        } finally {
            doc.pd.setAllSecurityToBeRemoved(false);
            trailer.setItem(COSName.ENCRYPT, encrypt);
        }
        if (!secured || "".equals(doc.userPassword) && "".equals(doc.ownerPassword) && doc.permissions == null) {
            Files.write(target.toPath(), out.toByteArray());
            return;
        }
        // A password the document was not opened with is not known: an unknown owner password
        // becomes a random one, an unknown user password the owner password.
        String owner = doc.ownerPassword != null ? doc.ownerPassword : UUID.randomUUID().toString();
        StandardProtectionPolicy policy = new StandardProtectionPolicy(owner,
                doc.userPassword != null ? doc.userPassword : owner,
                doc.permissions != null ? doc.permissions : new AccessPermission());
        policy.setEncryptionKeyLength(256);
        try (PDDocument plain = Loader.loadPDF(out.toByteArray())) {
            plain.protect(policy);
            plain.save(target);
        }
    }
}
