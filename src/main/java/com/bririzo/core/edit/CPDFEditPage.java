/*
 * Wraps a native edit-session handle for one PDF page. Through it, text, image and path areas can
 * be listed, created, removed, copied, pasted, searched and rendered, with undo and redo. Every
 * public method checks `ptr` first; most of them then hold the shared `lockObj` while calling
 * native code. The area getters refill cached lists from native arrays on each call. Image inputs
 * larger than 2048 pixels on a side are shrunk by a power of two before they are handed over.
 * Native code reports undo/redo and UI changes through the public callback methods, which forward
 * them to the registered `EditUndoRedoCallback`.
 */
package com.bririzo.core.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;

import com.bririzo.core.page.CPDFPage;
import com.bririzo.core.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CPDFEditPage {
    /**
     * Bit values; `LoadTextImage` (0x03) equals `LoadText | LoadImage`, and `LoadPath` takes the
     * next free bit.
     */
    public static final int LoadNone = 0x00;
    public static final int LoadText = 0x01;
    public static final int LoadImage = 0x02;
    public static final int LoadTextImage = 0x03;
    public static final int LoadPath = 0x04;

    /**
     * Area kinds passed to `nativeCopyArea`; `getAreaInfoType` returns `EditAreaTypeUnknown` when
     * the page handle is gone.
     */
    public static final int EditAreaTypeUnknown = 0x00;
    public static final int EditAreaTypeText = 0x01;
    public static final int EditAreaTypeImage = 0x02;

    private EditUndoRedoCallback editUndoRedoCallback;
    // 最大bitmap像素边长2048
    private final int maxBitmapWidth = 2048;
    private native boolean nativeBeginEdit(long document, int flag);
    private native boolean nativeEndEdit(long document);
    private native int nativeEditAreaCount(long document);
    private native CPDFEditTextArea[] nativeGetAllTextArea(long document);
    private native CPDFEditImageArea[] nativeGetAllImageArea(long document);
    private native CPDFEditPathArea[] nativeGetAllPathArea(long document);
    private native boolean nativeRemoveTextAreaByPtr(long document, long ptr);
    private native boolean nativeRemoveImageAreaByPtr(long document, long ptr, boolean isAddToUndo);
    private native boolean nativeRemovePathAreaByPtr(long document, long ptr, boolean isAddToUndo);
    private native boolean nativeRelease(long document);
    private native boolean nativeCanUndo(long document);
    private native boolean nativeCanRedo(long document);

    private native CPDFEditArea nativeUndo(long document);
    private native CPDFEditArea nativeRedo(long document);
    private native CPDFEditTextArea nativeCreateNewTextArea(long document, float left, float top, float right, float bottom, String fontName, float fontSize,
                                                                       float color_r, float color_g, float color_b, int color_alpha, boolean isBold, boolean isItalic,
                                                           int align);
    private native CPDFEditImageArea nativeCreateNewImageArea(long document, String filepath, String maskpath, float left, float top, float right, float bottom);
    private native CPDFEditImageArea nativeCreateNewImageAreaWithBitmap(long document, Bitmap bitmap, Bitmap maskBitmap, float left, float top, float right, float bottom);
    private native CPDFEditImageArea nativeReplaceEditImageAreaWithBitmap(long document, long ptr, Bitmap bitmap, Bitmap maskBitmap, float left, float top, float right, float bottom);
    private native long nativeCopyArea(long document, long ptr, int areaType);
    private native CPDFEditArea nativePasteArea(long document, long areaInfoPtr, float rectCenterX, float rectCenterY);
    private native CPDFEditTextArea nativePastTextAreaNoStyle(long document,String text, float left, float top, float right, float bottom, String fontName,
                                                               float fontSize, float color_r, float color_g, float color_b);
    private native int nativeGetAreaInfoType(long document, long ptr);
    private native boolean nativeFindStart(long document,String findWhat, int options, int start_index);
    private native ArrayList<CPDFEditFindSelection> nativeGetFinSelections(long document);
    private native boolean nativeFindClose(long document);
    private native boolean nativeRenderEditPage(long document, Bitmap bitmap, int startX, int startY, int drawSizeHor, int drawSizeVer, int bgColor_r, int bgColor_g, int bgColor_b, int bgColor_a, int renderFlag, boolean isReset, long[] editAreas);
    private native boolean nativeRenderEditPage(long document, Bitmap bitmap, float scale, int width, int height, int startX, int startY, int drawSizeHor, int drawSizeVer, int bgColor_r, int bgColor_g, int bgColor_b, int bgColor_a, int renderFlag, boolean drawAnnot, boolean drawForm, long[] editAreas);
    /**
     * Forwards undo/redo state to the listener. It does nothing when none is set, which includes
     * every call after `release` clears it.
     */
    public void nativeUndoRedoCallback(int status, boolean canUndo, boolean canRedo){

        if (editUndoRedoCallback == null) {
            return;
        }
        editUndoRedoCallback.onUndoRedoCallback(status, canUndo, canRedo);

    }

    /**
     * Passes the page number to be refreshed on to the listener's `onUpdateUI`, with the same null
     * guard as the undo/redo callback.
     */
    public void nativeEditUpdateUi(int nowPage){
        if (editUndoRedoCallback == null) {
            return;
        }
        editUndoRedoCallback.onUpdateUI(nowPage);
    }

    public void nativeFindTextCallback(int findIndex){

    }
    /**
     * The same monitor as `CPDFPage.lockObj`, so edit calls and page calls that lock it never run
     * native code at the same time.
     */
    public static final Object lockObj = CPDFPage.lockObj;
    /**
     * Volatile because `isValid` reads it without the lock. Zero means released or never set, and
     * the guarded methods then return false, null or 0.
     */
    private volatile long ptr = 0L;
    private int pageNum;
    /**
     * One cached list per area kind, reused across calls; a list handed out earlier is cleared and
     * refilled by the next getter call.
     */
    private CopyOnWriteArrayList<CPDFEditTextArea> editTextAreas;
    private CopyOnWriteArrayList<CPDFEditImageArea> editImageAreas;
    private CopyOnWriteArrayList<CPDFEditPathArea> editPathAreas;

    private CPDFEditPage(long ptr, int pageNum) {
        this.ptr = ptr;
        this.pageNum = pageNum;
    }

    /**
     * Starts the native edit session with the given load flags; returns false without calling
     * native code once released.
     */
    public boolean beginEdit(int flag){
        if (!isValid()) {
            return false;
        }
        synchronized (lockObj) {
            return nativeBeginEdit(this.ptr, flag);
        }
    }
    public int getTextAreaCount(){
        return nativeEditAreaCount(this.ptr);
    }
    /**
     * Empties the cached list before asking native code for the areas. If the native array is
     * null, the method returns null and the cached list stays empty.
     */
    public List<CPDFEditTextArea> getEditTextAreas() {
        if (ptr == 0L) {
            return null;
        }
        if (editTextAreas == null) {
            editTextAreas = new CopyOnWriteArrayList<>();
        }
        editTextAreas.clear();

        CPDFEditTextArea[] textAreaArr = nativeGetAllTextArea(ptr);
        if (textAreaArr == null) {
            return null;
        }
        editTextAreas.addAll(Arrays.asList(textAreaArr));
        return editTextAreas;
    }
    public List<CPDFEditImageArea> getEditImageAreas() {
        if (ptr == 0L) {
            return null;
        }
        if (editImageAreas == null) {
            editImageAreas = new CopyOnWriteArrayList<>();
        }
        editImageAreas.clear();

        CPDFEditImageArea[] imageAreaArr = nativeGetAllImageArea(ptr);
        if (imageAreaArr == null) {
            return null;
        }
        editImageAreas.addAll(Arrays.asList(imageAreaArr));
        return editImageAreas;
    }

    public List<CPDFEditPathArea> getEditPathAreas() {
        if (ptr == 0L) {
            return null;
        }
        if (editPathAreas == null) {
            editPathAreas = new CopyOnWriteArrayList<>();
        }
        editPathAreas.clear();

        CPDFEditPathArea[] pathAreaArr = nativeGetAllPathArea(ptr);
        if (pathAreaArr == null) {
            return null;
        }
        editPathAreas.addAll(Arrays.asList(pathAreaArr));
        return editPathAreas;
    }

    /**
     * Text removal takes no undo flag, unlike the image and path overloads below.
     */
    public void removeArea(CPDFEditTextArea textArea){
        if (!isValid()) {
            return;
        }
        synchronized (lockObj) {
             nativeRemoveTextAreaByPtr(this.ptr, textArea.getPtr());
        }
    }

    /**
     * Passes true for `isAddToUndo`, so this removal goes through the native undo path.
     */
    public void removeArea(CPDFEditImageArea imageArea){
        if (!isValid()) {
            return;
        }

        synchronized (lockObj) {
            nativeRemoveImageAreaByPtr(this.ptr, imageArea.getPtr(), true);
        }
    }

    public void removeArea(CPDFEditPathArea pathArea){
        if (!isValid()) {
            return;
        }
        synchronized (lockObj) {
            nativeRemovePathAreaByPtr(this.ptr, pathArea.getPtr(), true);
        }
    }

    //用于替换图片场景
    public void removeAreaForReplace(CPDFEditImageArea imageArea){
        if (!isValid()) {
            return;
        }

        synchronized (lockObj) {
            // Passes false for `isAddToUndo`, unlike `removeArea`, for the case where the image is
            // being swapped out.
            nativeRemoveImageAreaByPtr(this.ptr, imageArea.getPtr(), false);
        }
    }

    public void endEdit(){
        if (!isValid()) {
            return;
        }

        synchronized (lockObj) {
            nativeEndEdit(this.ptr);
        }
    }
    /**
     * Returns whatever area the native undo reports, or null when the page is released.
     */
    public CPDFEditArea undo(){
        if (!isValid()) {
            return null;
        }
        synchronized (lockObj) {
            return nativeUndo(this.ptr);
        }
    }
    public CPDFEditArea redo(){
        if (!isValid()) {
            return null;
        }
        synchronized (lockObj) {
            return nativeRedo(this.ptr);
        }
    }
    public boolean canRedo(){
        if (!isValid()) {
            return false;
        }
        return nativeCanRedo(this.ptr);
    }
    public boolean canUndo(){
        if (!isValid()) {
            return false;
        }
        return nativeCanUndo(this.ptr);
    }
    /**
     * Shortcut with full alpha (255) and left alignment.
     */
    public CPDFEditTextArea createNewTextArea(RectF rect, String fontName, float fontSize, int color, boolean isBold, boolean isItalic){
        return createNewTextArea(rect, fontName, fontSize, color, 255, isBold, isItalic, CPDFEditTextArea.PDFEditAlignType.PDFEditAlignLeft);
    }

    public CPDFEditTextArea createNewTextArea(RectF rect, String fontName, float fontSize, int color, int alpha, boolean isBold, boolean isItalic, CPDFEditTextArea.PDFEditAlignType alignment){
        if (!isValid()) {
            return null;
        }

        // The components returned by `ColorUtils.toFloatArray` are each multiplied by 255 before
        // being passed on, while alpha goes through unchanged.
        float[] colors = ColorUtils.toFloatArray(color);
        synchronized (lockObj) {
            return nativeCreateNewTextArea(this.ptr, rect.left, rect.top, rect.right, rect.bottom, fontName, fontSize, colors[0] * 255, colors[1] * 255, colors[2] * 255, alpha, isBold, isItalic, alignment.type);
        }
    }
    /**
     * Decodes the file twice: first for its dimensions only, then for pixels at a power-of-two
     * subsample chosen from those dimensions. Any exception yields null.
     */
    public CPDFEditImageArea createNewImageArea(RectF rect, String filepath, String maskpath){
        if (!isValid()) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, options);
            int sampleSize = 0;
            // 8192 x 4096 gives 8192/2048 = 4 and 4096/2048 = 2, so scale 4 and sampleSize 4, the
            // same divisor 2^(int)log2(scale) as the Bitmap overloads.
            if (options.outWidth > maxBitmapWidth || options.outHeight > maxBitmapWidth) {
                int scale = 0;
                // Picks the larger whole-number quotient, e.g. 5000x9000 gives 2 against 4, so
                // scale is 4. A 3000-pixel side gives quotient 1 and sample size 1, so no
                // subsampling happens.
                if (options.outWidth / maxBitmapWidth > options.outHeight / maxBitmapWidth) {
                    scale = options.outWidth / maxBitmapWidth;
                } else {
                    scale = options.outHeight / maxBitmapWidth;
                }
                sampleSize = (int) Math.pow(2, (int) log(2, scale));
            }
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Zero is left when both sides are within 2048. BitmapFactory treats values of 1 or
            // less as no subsampling.
            options.inSampleSize = sampleSize;
            Bitmap filebitmap = BitmapFactory.decodeFile(filepath, options);
            // The mask is decoded with the same options, so it gets the same sample size as the
            // image.
            Bitmap maskbitmap = BitmapFactory.decodeFile(maskpath, options);

            synchronized (lockObj) {
                return nativeCreateNewImageAreaWithBitmap(this.ptr, filebitmap, maskbitmap, rect.left, rect.top, rect.right, rect.bottom);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shrinks an oversize bitmap by 1/2^n before creating the area, and passes no mask. It returns
     * null for a released page, a null rect or a null bitmap.
     */
    public CPDFEditImageArea createNewImageArea(RectF rect, Bitmap bitmap){
        if (!isValid()) {
            return null;
        }

        if (rect == null) {
            return null;
        }

        if (bitmap == null) {
            return null;
        }

        Bitmap bmp = bitmap;
        if (bitmap.getWidth() > maxBitmapWidth || bitmap.getHeight() > maxBitmapWidth) {
            int scale = 0;
            if (bitmap.getWidth() / maxBitmapWidth > bitmap.getHeight() / maxBitmapWidth) {
                scale = bitmap.getWidth() / maxBitmapWidth;
            } else {
                scale = bitmap.getHeight() / maxBitmapWidth;
            }
            int iScale = (int)log(2, scale);
            // Example: width 5000 gives scale 2, iScale 1, fScale 0.5, so the bitmap becomes 2500
            // wide.
            float fScale = 1.0f / (float)Math.pow(2, iScale);

            bmp = scaleBitmap(bitmap, fScale);
        }

        synchronized (lockObj) {
            return nativeCreateNewImageAreaWithBitmap(this.ptr, bmp, null, rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * Same sizing as the Bitmap overload of `createNewImageArea`, but it calls the native replace
     * on the given area, which must be non-null and valid.
     */
    public CPDFEditImageArea replaceEditImageAreaWithBitmap(CPDFEditImageArea imageEditArea, RectF rect, Bitmap bitmap){
        if (!isValid()) {
            return null;
        }

        if (rect == null) {
            return null;
        }

        if (bitmap == null) {
            return null;
        }

        if (imageEditArea == null || !imageEditArea.isValid()) {
            return null;
        }

        Bitmap bmp = bitmap;
        if (bitmap.getWidth() > maxBitmapWidth || bitmap.getHeight() > maxBitmapWidth) {
            int scale = 0;
            if (bitmap.getWidth() / maxBitmapWidth > bitmap.getHeight() / maxBitmapWidth) {
                scale = bitmap.getWidth() / maxBitmapWidth;
            } else {
                scale = bitmap.getHeight() / maxBitmapWidth;
            }
            int iScale = (int)log(2, scale);
            float fScale = 1.0f / (float)Math.pow(2, iScale);

            bmp = scaleBitmap(bitmap, fScale);
        }

        synchronized (lockObj) {
            return nativeReplaceEditImageAreaWithBitmap(this.ptr, imageEditArea.getPtr(), bmp, null, rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * File-based replace that uses the same two-pass decode and sample-size rule as the file
     * overload of `createNewImageArea`; exceptions yield null.
     */
    public CPDFEditImageArea replaceEditImageAreaWithBitmap(CPDFEditImageArea imageEditArea, RectF rect, String filepath, String maskpath){
        if (!isValid()) {
            return null;
        }

        if (imageEditArea == null || !imageEditArea.isValid()) {
            return null;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, options);
            int sampleSize = 0;
            if (options.outWidth > maxBitmapWidth || options.outHeight > maxBitmapWidth) {
                int scale = 0;
                if (options.outWidth / maxBitmapWidth > options.outHeight / maxBitmapWidth) {
                    scale = options.outWidth / maxBitmapWidth;
                } else {
                    scale = options.outHeight / maxBitmapWidth;
                }
                sampleSize = (int) Math.pow(2, (int) log(2, scale));
            }
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = sampleSize;
            Bitmap filebitmap = BitmapFactory.decodeFile(filepath, options);
            Bitmap maskbitmap = BitmapFactory.decodeFile(maskpath, options);

            synchronized (lockObj) {
                return nativeReplaceEditImageAreaWithBitmap(this.ptr, imageEditArea.getPtr(), filebitmap, maskbitmap, rect.left, rect.top, rect.right, rect.bottom);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a native area-info handle for later pasting, or 0 when the page is released.
     */
    public long copyTextArea(CPDFEditTextArea textEditArea){
        if (!isValid()) {
            return 0;
        }
        synchronized (lockObj) {
            return nativeCopyArea(this.ptr, textEditArea.getPtr(), EditAreaTypeText);
        }
    }

    /**
     * Reports which kind a copied area-info handle holds, so the matching paste method can be
     * chosen.
     */
    public int getAreaInfoType(long areaInfoPtr){
        if (!isValid()) {
            return EditAreaTypeUnknown;
        }
        synchronized (lockObj) {
            return nativeGetAreaInfoType(this.ptr, areaInfoPtr);
        }
    }

    public long copyImageArea(CPDFEditImageArea imageEditArea){
        if (!isValid()) {
            return 0;
        }
        synchronized (lockObj) {
            return nativeCopyArea(this.ptr, imageEditArea.getPtr(), EditAreaTypeImage);
        }
    }

    /**
     * Copy runs before remove because the copy reads the area through its handle; the returned
     * info handle is what the paste methods take.
     */
    public long cutTextArea(CPDFEditTextArea textEditArea){
        long areaInfoPtr = copyTextArea(textEditArea);
        removeArea(textEditArea);
        return areaInfoPtr;
    }
    public long cutImageArea(CPDFEditImageArea imageEditArea){
        long areaInfoPtr = copyImageArea(imageEditArea);
        removeArea(imageEditArea);
        return areaInfoPtr;
    }

    /**
     * Pastes centred on the rect's centre. The cast fails if the handle holds an image, so
     * `getAreaInfoType` can be checked first.
     */
    public CPDFEditTextArea pasteTextArea(long editTextAreaInfoPtr, RectF rect){
        if (!isValid()) {
            return null;
        }
        synchronized (lockObj) {
            return (CPDFEditTextArea) nativePasteArea(this.ptr, editTextAreaInfoPtr, rect.centerX(), rect.centerY());
        }
    }

    //无字体样式anchor
    public CPDFEditTextArea PastTextAreaNoStyle(String text, RectF rect, String fontName, float fontSize, int color){
        if (!isValid()) {
            return null;
        }
        float[] colors = ColorUtils.toFloatArray(color);
        synchronized (lockObj) {
            // The right edge is sent as one unit past the left edge, and the color components are
            // passed without the ×255 used by `createNewTextArea`.
            return nativePastTextAreaNoStyle(this.ptr, text, rect.left, rect.top, rect.left + 1, rect.bottom, fontName
                    , fontSize, colors[0], colors[1], colors[2]);
        }
    }

    public CPDFEditImageArea pasteImageArea(long editImageAreaInfoPtr, RectF rect){
        if (!isValid()) {
            return null;
        }
        synchronized (lockObj) {
            return (CPDFEditImageArea) nativePasteArea(this.ptr, editImageAreaInfoPtr, rect.centerX(), rect.centerY());
        }
    }

    /**
     * Frees the native page under the lock and zeroes `ptr`, so later guarded calls fail fast. The
     * listener is cleared even if the page was already released.
     */
    public void release() {
        if (isValid()) {
            synchronized (lockObj) {
                nativeRelease(this.ptr);
                ptr = 0L;
            }
        }
        editUndoRedoCallback = null;
    }

    public int getPageNum() {
        return pageNum;
    }

    public boolean isValid() {
        return ptr != 0L;
    }

    /**
     * Rejects empty or null search text and negative start indexes before reaching native code.
     */
    public boolean findStart(String findwhat, int options, int start_index){
        if (!isValid()) {
            return false;
        }

        if (TextUtils.isEmpty(findwhat) || start_index < 0) {
            return false;
        }

        return nativeFindStart(ptr, findwhat, options, start_index);
    }
    public  ArrayList<CPDFEditFindSelection> getFinSelections(){
        if (!isValid()) {
            return null;
        }

        return nativeGetFinSelections(ptr);
    }
    public boolean findClose(){
        if (!isValid()) {
            return false;
        }

        return nativeFindClose(ptr);
    }
    public boolean renderEditPage(final Bitmap bitmap,
                                  int startX, int startY, int drawSizeHor, int drawSizeVer, final int bgColor, final int bgColor_a, int renderFlag, boolean isReset, long[] editAreas){
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        if (!isValid()) {
            return false;
        }

        // Background components are rounded to 0–255 by ×255 + 0.5; e.g. 0.5 gives 127.5 + 0.5 =
        // 128. Alpha is passed as given.
        float[] colors = ColorUtils.toFloatArray(bgColor);
        synchronized (lockObj) {
            return nativeRenderEditPage(this.ptr, bitmap,
                    startX, startY, drawSizeHor, drawSizeVer,
                    (int)(colors[0] * 255.0f + 0.5f), (int)((colors[1] * 255.0f + 0.5f)), (int)((colors[2] * 255.0f + 0.5f)), bgColor_a, renderFlag, isReset, editAreas);
        }
    }

    /**
     * Same checks and color rounding as the overload above, with an explicit scale and target size
     * and flags for drawing annotations and forms.
     */
    public boolean renderEditPage(final Bitmap bitmap,
                                  float scale, int width, int height, int startX, int startY, int drawSizeHor, int drawSizeVer, final int bgColor, final int bgColor_a, int renderFlag, boolean drawAnnot, boolean drawForm, long[] editAreas){
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        if (!isValid()) {
            return false;
        }

        float[] colors = ColorUtils.toFloatArray(bgColor);
        synchronized (lockObj) {
            return nativeRenderEditPage(this.ptr, bitmap,
                    scale, width, height, startX, startY, drawSizeHor, drawSizeVer,
                    (int)(colors[0] * 255.0f + 0.5f), (int)((colors[1] * 255.0f + 0.5f)), (int)((colors[2] * 255.0f + 0.5f)), bgColor_a, renderFlag, drawAnnot, drawForm, editAreas);
        }
    }

    /**
     * Change of base, e.g. log(2, 4) = ln 4 / ln 2 = 2. Callers truncate the result to an int.
     */
    private double log(int base, int n) {
        return Math.log(n)/Math.log(base);
    }

    /**
     * Scales both axes by `ratio` through a matrix without filtering; returns null for a null
     * input or when `createBitmap` throws.
     */
    private Bitmap scaleBitmap(Bitmap origin, float ratio) {
        if (origin == null) {
            return null;
        }
        Bitmap newBM = null;
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio);
        try {
            newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        } catch (Exception e) {
            newBM = null;
        }
        return newBM;
    }

    /**set the undo redo callback.*/
    public void setEditUndoRedoCallback(EditUndoRedoCallback editUndoRedoCallback) {
        this.editUndoRedoCallback = editUndoRedoCallback;
    }

    /**
     * Listener for native undo/redo state changes and page refresh requests.
     */
    public interface EditUndoRedoCallback{
        void onUndoRedoCallback(int status, boolean canUndo, boolean canRedo);

        void onUpdateUI(int nowPage);
    }
}
