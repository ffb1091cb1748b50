package com.bririzo.core.document;

import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.android.text.TextUtils;
import com.bririzo.core.compare.CPDFCompare;
import com.bririzo.core.compare.CPDFCompareDrawings;
import com.bririzo.core.library.CPDFLibrary;
import com.bririzo.core.page.CPDFPage;
import com.bririzo.core.watermark.CPDFWatermark;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CPDFDocument {

    private static native long nativeCreateDocument();
    private native int nativeLoadDocumentByPath(String absolutePath, String password);
    private native boolean nativeIsEncrypted(long docPtr);
    private native boolean nativeIsLocked(long docPtr);
    private native CPDFInfo nativeGetInfo(long docPtr);
    private native boolean nativeSetInfo(long docPtr, String title, String author, String subject, String creator, String producer, String creationDate, String modificationDate, String keywords);
    private native int nativeGetMajorVersion();
    private native int nativeGetMinorVersion();
    private native int nativeGetReVersion();
    private native String nativeGetBuildTag();
    private native boolean nativeClose(long docPtr);

    private native int nativeGetPermissions(long docPtr);
    private native CPDFDocumentPermissionInfo nativeGetPermissionsInfo(long docPtr);
    private native boolean nativeSetPermissionsInfo(long docPtr, boolean allowsPrinting, boolean allowsHighQualityPrinting, boolean allowsCopying, boolean allowsDocumentChanges, boolean allowsDocumentAssembly, boolean allowsCommenting, boolean allowsFormFieldEntry);
    private native CPDFPage nativeGetPage(long docPtr, int pageIndex);
    private native CPDFPage nativeCopyPage(long docPtr, int pageIndex);
    private native boolean nativeAddPage(long docPtr, long pagePtr, int pageIndex);
    private native boolean nativeInsertPage(long docPtr, int pageIndex, float width, float height);
    private native boolean nativeInsertPageWidthImagePath(long docPtr, int pageIndex, float width, float height, String imagePath, int imageMode);
    private native boolean nativeImportPages(long destDocPtr, CPDFDocument srcDoc, String pages, int insertInDex);
    private native boolean nativeRemovePage(long docPtr, int pageIndex);
    private native boolean nativeMovePage(long docPtr, int sourceIndex, int targetIndex);
    private native boolean nativeExchangePage(long docPtr, int sourceIndex, int targetIndex);
    private native RectF nativeGetPageSize(long docPtr, int pageNum);
    private native String nativeGetPageLabel(long docPtr, int pageNum);
    private native int nativeGetPageIndex(long docPtr, CPDFPage page);
    private native int nativeGetPageCount(long docPtr);
    private native String nativeGetPassword(long docPtr);
    private native boolean nativeSetUserPassword(long docPtr, String password);
    private native boolean nativeSetOwnerPassword(long docPtr, String password);
    private native boolean nativeCheckOwnerPassword(long docPtr, String password);
    private native boolean nativeExportAnnotations(long docPtr, String exportXPDFPath, String tmpCachePath);
    private native boolean nativeImportAnnotations(long docPtr, String importXPDFPath, String tmpCachePath);
    private native boolean nativeSaveAsByFilePath(long docPtr, String absolutePath, int type);
    private native boolean nativeCanSaveIncrementally(long docPtr);
    private native boolean nativeHasRepaired(long docPtr);
    private native boolean nativeIsDirty(long docPtr);
    private native CPDFWatermark nativeGetWatermark(long docPtr, int watermarkIndex);
    private native int nativeGetWatermarkCount(long docPtr);
    private native CPDFCompare nativeCreateCompare(long pdocPtr1, long pdocPtr2);
    private native CPDFCompareDrawings nativeCreateCompareDrawings(long pdocPtr1, long pdocPtr2);
    private native CPDFWatermark nativeCreateWatermark(long docPtr, int type);

    /**
     * Returns null when the native side cannot create a document. filePath stays empty, so
     * save(PDFDocumentSaveType) returns false until a path-based save or open.
     */
    public static CPDFDocument createDocument() {
        long docPtr = nativeCreateDocument();
        if (docPtr == 0) {
            return null;
        }
        CPDFDocument document = new CPDFDocument();
        document.docPtr = docPtr;
        document.pages = new ConcurrentHashMap<>(0);
        document.watermarks = new ArrayList<>();
        return document;
    }

    public enum PDFDocumentSaveType {
        PDFDocumentSaveIncremental(1),
        PDFDocumentSaveNoIncremental(2),
        PDFDocumentSaveRemoveSecurity(3),
        ;

        /**
         * Passed to the native save call as the save type.
         */
        private int id;
        PDFDocumentSaveType(int id) {
            this.id = id;
        }
    }

    public enum PDFDocumentPermissions {
        PDFDocumentPermissionsNone(0),
        PDFDocumentPermissionsUser(1),
        PDFDocumentPermissionsOwner(2),
        ;

        int id;
        PDFDocumentPermissions(int id) {
            this.id = id;
        }


        /**
         * Unknown codes map to PDFDocumentPermissionsNone.
         */
        public static PDFDocumentPermissions toEnum(int id) {
            for (PDFDocumentPermissions permission : values()) {
                if (permission.id == id) {
                    return permission;
                }
            }
            return PDFDocumentPermissionsNone;
        }
    }

    public enum PDFDocumentImageMode {
        /**
         * Scale the content to fill the size of the view. Some portion of the
         * content may be clipped to fill the view's bounds.
         */
        PDFDocumentImageModeScaleToFill(0),

        /**
         * Scale the content to fit the size of the view by maintaining the aspect
         * ratio. Any remaining area of the view's bounds is transparent.
         */
        PDFDocumentImageModeScaleAspectFit(1),

        /**
         * Scale the content to fill the size of the view by maintaining the aspect
         * ratio. Some portion of the content may be clipped to fill the view's
         * bounds.
         */
        PDFDocumentImageModeScaleAspectFill(2),

        /**
         * Center the content in the view's bounds, keeping the aspect ratio.
         */
        PDFDocumentImageModeCenter(3),

        /**
         * Center the content aligned at the top in the view's bounds.
         */
        PDFDocumentImageModeTop(4),

        /**
         * Center the content aligned at the bottom in the view's bounds.
         */
        PDFDocumentImageModeBottom(5),

        /**
         * Align the content on the left of the view.
         */
        PDFDocumentImageModeLeft(6),

        /**
         * Align the content on the right of the view.
         */
        PDFDocumentImageModeRight(7),

        /**
         * Align the content in the top left corner of the view.
         */
        PDFDocumentImageModeTopLeft(8),

        /**
         * Align the content in the top right corner of the view.
         */
        PDFDocumentImageModeTopRight(9),

        /**
         * Align the content in the bottom left corner of the view.
         */
        PDFDocumentImageModeBottomLeft(10),

        /**
         * Align the content in the bottom right corner of the view.
         */
        PDFDocumentImageModeBottomRight(11),
        ;

        public int id;
        PDFDocumentImageMode(int id) {
            this.id = id;
        }

        /**
         * This overloads the built-in valueOf(String). Unknown ids fall back to
         * PDFDocumentImageModeScaleToFill.
         */
        public static PDFDocumentImageMode valueOf(int id) {
            for (PDFDocumentImageMode imageMode : values()) {
                if (imageMode.id == id) {
                    return imageMode;
                }
            }
            return PDFDocumentImageModeScaleToFill;
        }
    }

    /**
     * 文档错误id
     */
    public enum PDFDocumentError {
        PDFDocumentErrorNoReadPermission(-2),
        PDFDocumentNotVerifyLicense(-1),
        PDFDocumentErrorSuccess(0),
        PDFDocumentErrorUnknown(1),
        PDFDocumentErrorFile(2),
        PDFDocumentErrorFormat(3),
        PDFDocumentErrorPassword(4),
        PDFDocumentErrorSecurity(5),
        PDFDocumentErrorPage(6),
        ;
        PDFDocumentError(int id) {
            this.id = id;
        }
        private int id;
        /**
         * Unknown codes map to PDFDocumentErrorUnknown. Negative codes come before success: -2 is
         * no read permission and -1 is an unverified license.
         */
        public static PDFDocumentError toEnum(int id) {
            for (PDFDocumentError error : values()) {
                if (error.id == id) {
                    return error;
                }
            }
            return PDFDocumentErrorUnknown;
        }
    }

    /**
     * Replaces the handle without touching the page, watermark or info caches.
     */
    public void setDocPtr(long docPtr) {
        this.docPtr = docPtr;
    }

    /**
     * 0 means no native document is attached; isValid and every guard test for it. It is volatile
     * so that a reset by close is seen by other threads.
     */
    private volatile long docPtr;

    private long originalFileSize = 0;

    private String filePath = "";

    private boolean shouleReloadDocument = false;

    private String password;

    private CPDFInfo tpdfInfo;
    /**
     * -1 means "not fetched yet". These native calls take no document pointer, so the values do
     * not depend on which document is loaded.
     */
    private int majorVersion = -1;
    private int minorVersion = -1;
    private int reVersion = -1;
    private String buildTag;

    private CPDFDocumentPermissionInfo tDocumentPermissionInfo;

    /**
     * Keyed by 0-based page index. createDocument and a successful open replace it.
     */
    private ConcurrentHashMap<Integer, CPDFPage> pages = new ConcurrentHashMap<>();

    private ArrayList<CPDFWatermark> watermarks = new ArrayList<>();

    public long getDocPtr() {
        return docPtr;
    }

    /**
     * The document is validate or not
     * @return true: document is validate; false: docoment is not validate
     */
    public boolean isValid() {
        return 0 != docPtr;
    }

    /**
     * Whether the document object needs to be reloaded
     * @return true: document needs to be destroyed and reloaded; false: don't need to be handled.
     */
    public boolean shouleReloadDocument() {
        return shouleReloadDocument;
    }
    /**
     * The load document by file path.
     * @param absolutePath the absolute file path(including file structure){@code "/xxx/xxx/xxx/xxx.pdf"}
     * @return {@link PDFDocumentError}
     */
    public PDFDocumentError open(String absolutePath) {
        return this.open(absolutePath, null);
    }

    /**
     * The load document by file path and password.
     * @param absolutePath the absolute file path(including file structure){@code "/xxx/xxx/xxx/xxx.pdf"}
     * @param password the password, if none, pass {@code null}
     * @return {@link PDFDocumentError}
     */
    public PDFDocumentError open(String absolutePath, String password) {
        synchronized (CPDFPage.lockObj) {
            // A second open is refused only when a document is already loaded and isLocked reports
            // true. In every other case the new load goes ahead.
            if (docPtr != 0 && isLocked()) {
                throw new IllegalStateException("Can't open the document twice!");
            }
            long oldDocPtr = docPtr;
            int errid = nativeLoadDocumentByPath(absolutePath, password);
            PDFDocumentError err = PDFDocumentError.toEnum(errid);
            if (err == PDFDocumentError.PDFDocumentErrorSuccess) {
                // A document loaded before is closed, with its pages and watermarks.
                if (oldDocPtr != 0) {
                    releaseAllPages();
                    releaseAllWatermarks();
                    nativeClose(oldDocPtr);
                }
                this.filePath = absolutePath;
                int pageCount = getPageCount();
                // The page cache is sized to the page count and filled eagerly, so every page
                // object exists once open succeeds.
                pages = new ConcurrentHashMap<>(pageCount);
                for(int i=0; i<pageCount; i++) {
                    pageAtIndex(i);
                }

                watermarks = new ArrayList<>();
                tpdfInfo = null;
                tDocumentPermissionInfo = null;
                // The password is kept only when one was given. Otherwise getPassword asks the
                // native side the first time it is needed.
                this.password = TextUtils.isEmpty(password) ? null : password;
                shouleReloadDocument = false;
            }
            return err;
        }
    }

    /**
     * Gets the password of the loaded document.
     * @return the password
     */
    public String getPassword() {
        if (isValid()) {
            if (password == null) {
                this.password = nativeGetPassword(docPtr);
            }
            return password;
        }
        return null;
    }

    /**
     * Is it encrypted by user password.
     * @return the document need input password.
     */
    public boolean isEncrypted() {
        if (!isValid()) {
            return false;
        }
        return nativeIsEncrypted(docPtr);
    }

    /**
     * The document encrypted by owner password.
     * @return the document is locked.
     */
    public boolean isLocked() {
        if (!isValid()) {
            return false;
        }
        return nativeIsLocked(docPtr);
    }

    /**
     * The info of the document.
     * @return {@link CPDFInfo}
     */
    public CPDFInfo getInfo() {
        if (!isValid()) {
            return null;
        }

        // The result is kept until close or the next successful setInfo.
        if (tpdfInfo != null) {
            return tpdfInfo;
        }

        tpdfInfo = nativeGetInfo(docPtr);

        return tpdfInfo;
    }

    /**
     * Set the document info.
     * @param info the info of the document.
     * @return true: set info successfully; false: set info failed.
     */
    public boolean setInfo(CPDFInfo info) {
        if (!isValid() || info == null) {
            return false;
        }
        boolean ret = nativeSetInfo(docPtr, info.getTitle(), info.getAuthor(), info.getSubject(),
                info.getCreator(), info.getProducer(), info.getCreationDate(), info.getModificationDate(),
                info.getKeywords());
        CPDFLibrary.checkLicenseErrorCode();
        if (ret) {
            tpdfInfo = null;
        }
        return ret;
    }

    /**
     * Get the major version, eg: {@code 1.0.x.x}, return {@code 1}.
     * @return the major version
     */
    public int getMajorVersion() {
        if (majorVersion != -1) {
            return majorVersion;
        }
        majorVersion = nativeGetMajorVersion();
        return majorVersion;
    }

    /**
     * Get the minor version, eg: {@code x.1.x.x}, return {@code 1}.
     * @return the minor version
     */
    public int getMinorVersion() {
        if (minorVersion != -1) {
            return minorVersion;
        }
        minorVersion = nativeGetMinorVersion();
        return minorVersion;
    }

    /**
     * Get the re version, eg: {@code x.x.1.x}, return {@code 1}.
     * @return the re version
     */
    public int getReVersion() {
        if (reVersion != -1) {
            return reVersion;
        }
        reVersion = nativeGetReVersion();
        return reVersion;
    }

    /**
     * Get the build tag.
     * @return the build tag
     */
    public String getBuildTag() {
        // The build tag is fetched again for as long as it is null or empty.
        if (TextUtils.isEmpty(buildTag)) {
            buildTag = nativeGetBuildTag();
        }
        return buildTag;
    }

    /**
     * Gets the permissions of the document.
     * @return the permissions.
     */
    public PDFDocumentPermissions getPermissions() {
        if (!isValid()) {
            return PDFDocumentPermissions.PDFDocumentPermissionsNone;
        }
        int permissionID = nativeGetPermissions(docPtr);
        return PDFDocumentPermissions.toEnum(permissionID);
    }

    /**
     * Get permissions info of the document.
     * @return the permissions info of document.
     */
    public CPDFDocumentPermissionInfo getPermissionsInfo() {
        if (!isValid()) {
            return null;
        }

        if (tDocumentPermissionInfo != null) {
            return tDocumentPermissionInfo;
        }

        tDocumentPermissionInfo = nativeGetPermissionsInfo(docPtr);
        return tDocumentPermissionInfo;
    }

    /**
     * Sets the permissions info of the document.
     * @param permissionInfo the permissions info.
     * @return true: set permission info successfully; false: set permission info failed.
     */
    public boolean setPermissionsInfo(CPDFDocumentPermissionInfo permissionInfo) {
        if (!isValid()) {
            return false;
        }
        if (permissionInfo == null) {
            return false;
        }
        boolean ret = nativeSetPermissionsInfo(docPtr, permissionInfo.isAllowsPrinting(), permissionInfo.isAllowsHighQualityPrinting(),
                permissionInfo.isAllowsCopying(), permissionInfo.isAllowsDocumentChanges(), permissionInfo.isAllowsDocumentAssembly(),
                permissionInfo.isAllowsCommenting(), permissionInfo.isAllowsFormFieldEntry());
        CPDFLibrary.checkLicenseErrorCode();
        // On success the caller's object itself becomes the cached value, so later changes to it
        // show through getPermissionsInfo.
        if (ret) {
            this.tDocumentPermissionInfo = permissionInfo;
        }
        return ret;
    }

    /**
     * Get the total number of pages for the document.
     * @return the total number of pages for the document
     */
    public int getPageCount() {
        if (!isValid()) {
            return 0;
        }

        return nativeGetPageCount(docPtr);
    }

    /**
     * Set the user password.
     * @param password user password
     *
     * @return true: set password successfully; false: set password failed
     */
    public boolean setUserPassword(String password) {
        if (!isValid()) {
            return false;
        }
        boolean ret = nativeSetUserPassword(docPtr, password);
        CPDFLibrary.checkLicenseErrorCode();
        return ret;
    }

    /**
     * Set the owner password.
     * @param password owner password
     *
     * @return true: set password successfully; false: set password failed
     */
    public boolean setOwnerPassword(String password) {
        if (!isValid()) {
            return false;
        }
        boolean ret = nativeSetOwnerPassword(docPtr, password);
        CPDFLibrary.checkLicenseErrorCode();
        return ret;
    }

    /**
     * Check the owner password.
     * @param password owner password
     *
     * @return true: owner password is available; false: failed
     */
    public boolean checkOwnerPassword(String password) {
        if (!isValid()) {
            return false;
        }
        return nativeCheckOwnerPassword(docPtr, password);
    }

    /**
     * Import annotations.
     *
     * @param importXFDFPath the xfdf file path to import
     * @param tmpCachePath a temporary cache path, as an absolute path, eg: {@code "/xxx/xxx/xxx"}
     *
     * @return true: import annotations successfully; false: failed
     */
    public boolean importAnnotations(String importXFDFPath, String tmpCachePath) {
        if (!isValid()) {
            return false;
        }
        boolean ret = nativeImportAnnotations(docPtr, importXFDFPath, tmpCachePath);
        CPDFLibrary.checkLicenseErrorCode();
        // After a successful import, every cached page drops its annotation objects, so they are
        // read again with the imported annotations.
        if (ret && pages != null && pages.size() > 0) {
            Set<Map.Entry<Integer, CPDFPage>> pagesSet = pages.entrySet();
            for (Map.Entry<Integer, CPDFPage> entry : pagesSet) {
                CPDFPage page = entry.getValue();
                if (page != null) {
                    page.releaseAllAnnotations();
                }
            }
        }
        return ret;
    }

    /**
     * Import annotations.
     *
     * @param importXFDFPath the xfdf file path to import
     *
     * @return true: import annotations successfully; false: failed
     */
    public boolean importAnnotations(String importXFDFPath) {
        // The document's own file path is passed as the temporary cache path.
        return importAnnotations(importXFDFPath, this.filePath);
    }

    /**
     * Export annotations.
     *
     * @param exportXFDFPath the xfdf file path to export
     * @param tmpCacheDirPath a temporary cache directory, as an absolute path, eg: {@code "/xxx/xxx/xxx"}
     *
     * @return true: export annotations successfully; false: failed
     */
    public boolean exportAnnotations(String exportXFDFPath, String tmpCacheDirPath) {
        if (!isValid()) {
            return false;
        }
        boolean ret = nativeExportAnnotations(docPtr, exportXFDFPath, tmpCacheDirPath);
        CPDFLibrary.checkLicenseErrorCode();
        return ret;
    }

    /**
     * Get page size.
     * @param pageNum the page number, starts from {@code 0}.
     * @return the page size
     */
    public RectF getPageSize(int pageNum) {
        if (!isValid()) {
            return null;
        }
        return nativeGetPageSize(docPtr, pageNum);
    }

    /**
     * Get page label.
     * @param pageNum the page number, starts from {@code 0}.
     * @return the page label. eg: "1"
     */
    public String getPageLabel(int pageNum) {
        if (!isValid()) {
            return null;
        }
        return nativeGetPageLabel(docPtr, pageNum);
    }

    /**
     * The {@link CPDFPage} object of the pageNum th page index.
     * @param pageNum the page number, starts from {@code 0}.
     * @return the page object
     */
    public CPDFPage pageAtIndex(int pageNum) {
        if (!isValid()) {
            return null;
        }
        CPDFPage page = null;
        if (pages != null) {
            page = pages.get(pageNum);
        }

        // A cached page is fetched again when it is missing or has been closed. The fetch and the
        // cache write happen under CPDFPage.lockObj, the same lock taken by open, close and
        // releaseAllPages.
        if ((page == null || !page.isValid()) && 0 != docPtr) {
            synchronized (CPDFPage.lockObj) {
                page = nativeGetPage(docPtr, pageNum);
                if (page!= null) {
                    pages.put(pageNum, page);
                }
            }
        }
        return page;
    }

    /**
     * Get a coped {@link CPDFPage} object.This method is useful for some operations.
     * @param pageNum the page number, starts from {@code 0}.
     * @return the coped page object.
     */
    public CPDFPage copyPage(int pageNum) {
        if (!isValid()) {
            return null;
        }
        // The copy is not cached in pages. It is meant to be passed to addPage.
        CPDFPage copyPage = null;
        synchronized (CPDFPage.lockObj) {
            copyPage = nativeCopyPage(docPtr, pageNum);
            CPDFLibrary.checkLicenseErrorCode();
        }
        return copyPage;
    }

    /**
     * Add the good page.
     * @param page the good page like the return value of {@link #copyPage(int)}.
     * @param pageNum the page index.
     *
     * @return true: add the page successful; false: add the page failed.
     */
    public boolean addPage(CPDFPage page, int pageNum) {
        if (!isValid()) {
            return false;
        }
        if (page == null || !page.isValid()) {
            return false;
        }
        boolean ret = false;
        synchronized (CPDFPage.lockObj) {
            ret = nativeAddPage(docPtr, page.getPagePtr(), pageNum);
            CPDFLibrary.checkLicenseErrorCode();
            if (ret) {
                releaseAllPages();
            }
        }
        return ret;
    }

    /**
     * The insert a new blank page.
     * @param index the page index.
     * @param width the width of page
     * @param height the height of page
     *
     * @return The new blank {@link CPDFPage}
     */
    public CPDFPage insertBlankPage(int index, float width, float height) {
        if (!isValid()) {
            return null;
        }
        boolean result = nativeInsertPage(docPtr, index, width, height);
        CPDFLibrary.checkLicenseErrorCode();
        // Inserting shifts every later page index, so all cached pages and watermarks are
        // released. The new page is fetched before the release and is not put in the cache, so
        // releaseAllPages does not close it.
        if (0 != docPtr && result) {
            CPDFPage page = nativeGetPage(docPtr, index);
            if (page != null) {
                releaseAllPages();
                releaseAllWatermarks();

                return page;
            }
        }

        return null;
    }

    /**
     * Insert a new page by image path.
     * @param index the page index.
     * @param width the width of page
     * @param height the height of page
     * @param imagePath image path
     * @param imageMode Specify image {@link PDFDocumentImageMode} mode.
     *
     * @return The new image {@link CPDFPage}
     */
    public CPDFPage insertPageWithImagePath(int index, float width, float height, String imagePath, PDFDocumentImageMode imageMode) {
        if (!isValid()) {
            return null;
        }
        // imageMode must not be null; its id is read before the native call.
        boolean result = nativeInsertPageWidthImagePath(docPtr, index, width, height, imagePath, imageMode.id);
        CPDFLibrary.checkLicenseErrorCode();
        if (0 != docPtr && result) {
            CPDFPage page = nativeGetPage(docPtr, index);
            if (page != null) {
                releaseAllPages();
                releaseAllWatermarks();

                return page;
            }
        }

        return null;
    }

    /**
     * Insert the page in the doc between startIndex and endIndex.
     * @param doc the insert the doc.
     * @param startIndex the page index in the doc to start insert, Equal to or less than endIndex
     * @param endIndex the page index in the doc to end insert
     * @param index the insert position in the document
     *
     * @return true: insert successful; false: insert failed
     */
    public boolean importPages(CPDFDocument doc, int startIndex, int endIndex, int index) {
        if (!isValid()) {
            return false;
        }
        // index may equal the page count, which appends after the last page. startIndex greater
        // than endIndex is refused before any native call.
        if (doc == null || index > getPageCount() || startIndex > endIndex) {
            return false;
        }

        // The native range is 1-based and inclusive: startIndex 0 and endIndex 2 become "1-3".
        String pages = String.format("%d-%d", startIndex + 1, endIndex + 1);
        boolean ret = nativeImportPages(docPtr, doc, pages, index);
        CPDFLibrary.checkLicenseErrorCode();
        if (ret) {
            releaseAllPages();
            releaseAllWatermarks();
        }
        return ret;
    }

    /**
     * Insert the pages in the doc.
     * @param doc the insert the doc.
     * @param pageNums the page index in the doc to insert.
     * @param insertPosition the insert position in the document
     *
     * @return true: insert successful; false: insert failed
     */
    public boolean importPages(CPDFDocument doc, int[] pageNums, int insertPosition) {
        if (!isValid()) {
            return false;
        }
        if (doc == null || insertPosition > getPageCount()) {
            return false;
        }
        if (pageNums == null || pageNums.length <= 0) {
            return false;
        }

        StringBuilder stringBuilder = new StringBuilder();
        int len = pageNums.length;
        for (int index =0; index < len; index++) {
            if (index != 0) {
                stringBuilder.append(",");
            }
            // The native page list is 1-based and comma separated: {0, 2, 5} becomes "1,3,6".
            stringBuilder.append(pageNums[index]+1);
        }
        boolean ret;

        if (ret = nativeImportPages(docPtr, doc, stringBuilder.toString(), insertPosition)) {
            releaseAllPages();
        }

        return ret;
    }

    /**
     * Delete the pages.
     * @param pageNums the array of delete page numbers.
     *
     * @return true: delete successful; false: delete failed
     */
    public boolean removePages(int[] pageNums) {
        if (pageNums == null || pageNums.length <= 0) {
            return false;
        }
        if (!isValid()) {
            return false;
        }
        // Pages are removed from the highest index down, so each removal leaves the indices still
        // waiting unchanged. For example, {5, 2} is sorted to {2, 5}; page 5 goes first, then page
        // 2. Removing 2 first would have turned the old page 5 into index 4. The sort reorders the
        // caller's array in place.
        Arrays.sort(pageNums);
        boolean ret = false;
        // A duplicated index removes two different pages: {3, 3} removes page 3, then the page
        // that moved into index 3. On the first failed removal the loop stops and returns false.
        // Pages already removed stay removed, and the caches below are still released.
        for (int i = pageNums.length - 1; i >= 0; i--) {
            ret = nativeRemovePage(docPtr, pageNums[i]);
            CPDFLibrary.checkLicenseErrorCode();
            if (!ret) {
                break;
            }
        }
        releaseAllPages();
        releaseAllWatermarks();

        return ret;
    }

    /**
     * Move one page to another.
     * @param from the source page index.
     * @param to the target page index.
     *
     * @return true: move page successful; false: move page failed
     */
    public boolean movePage(int from, int to) {
        if (!isValid()) {
            return false;
        }
        // Equal indices return true without calling the native side or releasing the cache.
        if (from == to) {
            return true;
        }
        boolean ret = nativeMovePage(docPtr, from, to);
        CPDFLibrary.checkLicenseErrorCode();
        if (ret) {
            releaseAllPages();
        }
        return ret;
    }

    /**
     * Exchange two pages.
     * @param from the source page index.
     * @param to the target page index.
     *
     * @return true: exchange page successful; false: exchange page failed
     */
    public boolean exchangePage(int from, int to) {
        if (!isValid()) {
            return false;
        }
        // Equal indices are a no-op reported as success.
        if (from == to) {
            return true;
        }
        boolean ret = nativeExchangePage(docPtr, from, to);
        CPDFLibrary.checkLicenseErrorCode();
        if (ret) {
            releaseAllPages();
            releaseAllWatermarks();
        }
        return ret;
    }

    /**
     * Get the index of the page in the document
     * @param page the {@link CPDFPage}
     * @return the page index.Returns -1 on error.
     */
    public int indexOfPage(CPDFPage page) {
        // Returns -1 for a null page or a closed document. Otherwise the native result is returned
        // as is.
        if (page == null) {
            return -1;
        }
        if (!isValid()) {
            return -1;
        }
        return nativeGetPageIndex(docPtr, page);
    }

    /**
     * Release all pages of document.
     */
    public void releaseAllPages() {
        // Each cached page is closed and the map emptied. The next pageAtIndex fetches a fresh
        // page from the native side.
        synchronized (CPDFPage.lockObj) {
            if (pages != null && pages.size() > 0) {
                Set<Map.Entry<Integer, CPDFPage>> pagesSet = pages.entrySet();
                for (Map.Entry<Integer, CPDFPage> entry : pagesSet) {
                    CPDFPage page = entry.getValue();
                    if (page != null) {
                        page.close();
                    }
                }
                pages.clear();
            }
        }
    }

    /**
     * Releases every watermark handed out by getWatermark or createWatermark. References callers
     * still hold point at released objects after any page insert, remove or exchange.
     */
    public void releaseAllWatermarks() {
        synchronized (CPDFPage.lockObj) {
            if (watermarks == null) return;
            int size = watermarks.size();
            if (size <= 0) {
                return;
            }
            Iterator<CPDFWatermark> iterator = watermarks.iterator();

            while (iterator.hasNext()) {
                CPDFWatermark watermark = iterator.next();
                if (watermark != null) {
                    watermark.release();
                }
            }

            watermarks.clear();
        }
    }

    /**
     * The release document object,release all the pages of the document and save objects.
     */
    public void close() {
        // Pages and watermarks are released while the document handle is still valid. After this,
        // docPtr is 0, so isValid is false and every guarded method returns its empty result.
        synchronized (CPDFPage.lockObj) {
            releaseAllPages();
            releaseAllWatermarks();

            nativeClose(docPtr);
            tDocumentPermissionInfo = null;
            tpdfInfo = null;

            buildTag = null;
            reVersion = -1;
            majorVersion = -1;
            minorVersion = -1;
            docPtr = 0;
            originalFileSize = 0;
            filePath = "";
            password = "";
            System.runFinalization();
        }
    }

    /**
     * Whether the document state will be affected.
     * @return  true: the document changed,can save;
     */
    public boolean hasChanges() {
        if (!isValid()) {
            return false;
        }
        // Taken under the page lock so the dirty check does not run alongside page fetches or
        // saves.
        synchronized (CPDFPage.lockObj) {
            return nativeIsDirty(docPtr);
        }
    }

    /**
     * Can the document be saved incrementally
     * @return true: incrementally; false: no.
     */
    public boolean canSaveIncrementally() {
        if (!isValid()) {
            return false;
        }
        return nativeCanSaveIncrementally(docPtr);
    }

    /**
     * Whether the document has been repaired.
     */
    public boolean hasRepaired() {
        if (!isValid()) {
            return false;
        }
        return nativeHasRepaired(docPtr);
    }

    /**
     * Flatten all pages
     * @param flattenOption reference {@link CPDFPage.PDFFlattenOption}
     * @return true: flatten successful; false: failed
     */
    public boolean flattenAllPages(CPDFPage.PDFFlattenOption flattenOption) {
        if (!isValid()) {
            return false;
        }
        int pageCount = getPageCount();
        for (int i=0; i<pageCount; i++) {
            CPDFPage page = pageAtIndex(i);
            if (!page.flatten(flattenOption)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the file exists or could be created, and false on any exception, such as a
     * missing parent directory.
     */
    private boolean onCheckFile(String absolutePath) {
        try {
            File file = new File(absolutePath);
            if (file.exists()) {
                return true;
            }

            return file.createNewFile();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Save the document as noIncremental type.
     * @param absolutePath the file path
     * @param saveType {@link PDFDocumentSaveType#PDFDocumentSaveNoIncremental} or {@link PDFDocumentSaveType#PDFDocumentSaveRemoveSecurity}
     * @return true: save successful; false: save failed
     */
    private boolean saveByNoIncremental(String absolutePath, PDFDocumentSaveType saveType) {
        File srcFile = new File(filePath);
        File dstFile = new File(absolutePath);
        // File.equals compares path names, not the files they point to. A different spelling of
        // the same file passes this check.
        if (srcFile.equals(dstFile)) {
            throw new RuntimeException("The detection file path is the same, and Non-incremental Save only supports the save as operation.");
        }

        // The target file is created if it does not exist. A failure to create it returns false
        // before the native save is attempted.
        boolean ret = onCheckFile(absolutePath);
        if (!ret) {
            return false;
        }

        boolean result = nativeSaveAsByFilePath(docPtr, absolutePath, saveType.id);
        if (result) {
            // After a non-incremental save the in-memory document no longer matches a file on
            // disk. The flag tells callers to close and reopen; open clears it again.
            shouleReloadDocument = true;
        }
        return result;
    }

    /**
     * The save as method.
     * @param absolutePath the absolute path, include the file path {@code "/xxx/xxx/xxx/xxx.pdf"}
     * @param saveType {@link PDFDocumentSaveType}
     *
     * @return true: save successful; false: save failed
     */
    public boolean save(String absolutePath, PDFDocumentSaveType saveType) {
        if (!isValid()) {
            return false;
        }
        // An empty or null path throws here. An invalid document has already returned false above.
        if (TextUtils.isEmpty(absolutePath)) {
            throw new NullPointerException("absolutePath is null.");
        }
        synchronized (CPDFPage.lockObj) {
            boolean ret;
            if (saveType == PDFDocumentSaveType.PDFDocumentSaveIncremental) {
                // Instead of returning false, this throws when the native side reports that
                // incremental saving is not possible.
                if (!canSaveIncrementally()) {
                    // 当前操作不支持增量保存，请使用非增量保存方式
                    throw new RuntimeException("The current operation does not support incremental save, please use non-incremental save.");
                }
                ret = nativeSaveAsByFilePath(docPtr, absolutePath, saveType.id);
            } else if (saveType == PDFDocumentSaveType.PDFDocumentSaveRemoveSecurity)  {
                File srcFile = new File(filePath);
                File dstFile = new File(absolutePath);
                if (srcFile.equals(dstFile)) {
                    throw new RuntimeException("The detection file path is the same, and Remove Security only supports the save as operation.");
                }
                ret = nativeSaveAsByFilePath(docPtr, absolutePath, saveType.id);
            } else {
                ret = saveByNoIncremental(absolutePath, PDFDocumentSaveType.PDFDocumentSaveNoIncremental);
            }

            return ret;
        }
    }

    /**
     * Save the document non-incrementally to a temporary file next to it, then replace the document file with it.
     * @return true: save successful; false: save failed
     */
    public boolean saveForceByNoincremental() {
        // The temporary file is created beside the document, named after the current time in
        // milliseconds, e.g. "1700000000000.tmp". It is then renamed over filePath. If the write
        // or the rename fails, the temporary file is deleted and false is returned. Any exception
        // also gives false.
        try {
            File tempDirFile = new File(filePath).getParentFile();
            File tmpFile = new File(tempDirFile, String.format("%s.tmp", System.currentTimeMillis()));
            boolean ret = onCheckFile(tmpFile.getAbsolutePath());
            if (!ret) {
                return false;
            }

            boolean result = nativeSaveAsByFilePath(docPtr, tmpFile.getAbsolutePath(), PDFDocumentSaveType.PDFDocumentSaveNoIncremental.id);
            if (result) {
                result = tmpFile.renameTo(new File(filePath));
            }

            if (!result) {
                tmpFile.delete();
            }

            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The save as method.
     * @param saveType {@link PDFDocumentSaveType}
     *
     * @return true: save successful; false: save failed
     */
    public boolean save(PDFDocumentSaveType saveType) {
        // filePath is empty until a successful open and again after close.
        if (filePath.isEmpty()) {
            return false;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        // Saving to the document's own path with PDFDocumentSaveNoIncremental or
        // PDFDocumentSaveRemoveSecurity always throws, because both branches reject a target equal
        // to filePath. Only PDFDocumentSaveIncremental can write back to the open file through
        // this overload.
        return save(filePath, saveType);
    }

    /**
     * The document absolutePath.
     * @return the document absolutePath
     */
    public String getFilePath() {
        return filePath;
    }

    public int getWatermarkCount() {
        if (!isValid()) {
            return 0;
        }
        return nativeGetWatermarkCount(docPtr);
    }


    public CPDFWatermark getWatermark(int index) {
        if (!isValid()) {
            return null;
        }
        // Indices outside 0 to count-1 return null without calling the native side.
        if (index < 0 || index >= getWatermarkCount()) {
            return null;
        }
        CPDFWatermark watermark = nativeGetWatermark(docPtr, index);
        if (watermark == null) {
            return null;
        }

        // Every returned watermark is recorded, including repeated calls for the same index, so
        // that releaseAllWatermarks and close can release it.
        watermarks.add(watermark);

        return watermark;
    }

    public CPDFWatermark createWatermark(CPDFWatermark.Type type) {
        if (!isValid()) {
            return null;
        }
        CPDFWatermark watermark = nativeCreateWatermark(docPtr, type.id);
        if (watermark == null) {
            return null;
        }
        // Recorded for the same reason as in getWatermark, so it is released with the document's
        // other watermarks.
        watermarks.add(watermark);
        return watermark;
    }

    /**
     * Compare the first document with the second document.
     * @param baseDoc compare the first document.
     * @param compDoc compare the second document.
     * @return compare object.
     */
    public CPDFCompare createCompare(CPDFDocument baseDoc, CPDFDocument compDoc) {
        // Works only on the two arguments; this document's own pointer is not used. A null
        // argument throws.
        if (!baseDoc.isValid() || !compDoc.isValid()) {
            return null;
        }
        long ptr1 = baseDoc.getDocPtr();
        long ptr2 = compDoc.getDocPtr();

        return nativeCreateCompare(ptr1, ptr2);
    }

    /**
     * Compare the current document with another document.
     * @param compDoc compare the compared document.
     * @return compare object.
     */
    public CPDFCompare createCompare(CPDFDocument compDoc) {
        if (!isValid() || !compDoc.isValid()) {
            return null;
        }
        long ptr1 = getDocPtr();
        long ptr2 = compDoc.getDocPtr();

        return nativeCreateCompare(ptr1, ptr2);
    }

    /**
     * Compare the current document by drawing.
     * @param compDoc compare the compared document.
     * @return compare drawing object.
     */
    public CPDFCompareDrawings createCompareDrawings(CPDFDocument compDoc) {
        if (!isValid() || !compDoc.isValid()) {
            return null;
        }
        long ptr1 = getDocPtr();
        long ptr2 = compDoc.getDocPtr();

        return nativeCreateCompareDrawings(ptr1, ptr2);
    }
}
