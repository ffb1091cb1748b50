/*
 * Wraps a native page-background object reached through a long handle, covering color or image
 * fill, opacity, scale, rotation, alignment with offsets, view and print flags and a page range.
 * Every public accessor first checks isValid, which only tests the handle against 0. When the
 * handle is 0 it returns a fixed fallback (null, -1, 0 or false) and makes no native call. The
 * constructor loads native state for the handle, and release frees it and zeroes the handle, after
 * which every accessor takes its fallback path. Enum values go to native code as their ids and are
 * mapped back by hand on the way out.
 */
package com.bririzo.core.document;

import android.graphics.Bitmap;

import com.bririzo.core.annotation.CPDFImageScaleType;
import com.bririzo.core.utils.ColorUtils;

public class CPDFBackground {

    /**
     * Ids 0 and 1 are what setType sends, and getType maps only 1 back to Image.
     */
    public enum Type {
        Color(0), Image(1);
        private final int id;
        Type(int id) { this.id = id; }
        public int getId() { return id;}
    }

    /**
     * Horizontal and vertical alignments share one int scale: Left and Top are both 0, Center is
     * 1, and Right and Bottom are both 2. Passing Top to setHorizalign therefore sends the same
     * value as Left.
     */
    public enum CPDFBackgroundAlign {
        Left(0), Right(2), Top(0), Bottom(2), Center(1);
        private final int id;
        CPDFBackgroundAlign(int id) {this.id = id;}
        public int getId() { return id; }
    }

    /**
     * Native handle, where 0 means no native object, either never given or already released;
     * isValid reads only this value.
     */
    private long backgroundPtr = 0;

    /**
     * Stores the handle and calls nativeLoad at once without checking its result, so isValid stays
     * true whenever the handle is nonzero.
     */
    private CPDFBackground(long backgroundPtr) {
        this.backgroundPtr = backgroundPtr;
        nativeLoad(backgroundPtr);
    }

    private native boolean nativeLoad(long backgroundPtr);

    private native boolean nativeUpdate(long backgroundPtr);
    private native boolean nativeClear(long backgroundPtr);

    private native int nativeGetType(long backgroundPtr);
    private native boolean nativeSetType(long backgroundPtr, int type);
    private native float nativeGetOpacity(long backgroundPtr);
    private native boolean nativeSetOpacity(long backgroundPtr, float opacity);
    private native float nativeGetScale(long backgroundPtr);
    private native boolean nativeSetScale(long backgroundPtr, float scale);
    private native float nativeGetRotation(long backgroundPtr);
    private native boolean nativeSetRotation(long backgroundPtr, float rotation);
    private native int nativeGetHorizalign(long backgroundPtr);
    private native boolean nativeSetHorizalign(long backgroundPtr, int align);
    private native int nativeGetVertalign(long backgroundPtr);
    private native boolean nativeSetVertalign(long backgroundPtr, int align);
    private native float nativeGetHorizvalue(long backgroundPtr);
    private native boolean nativeSetHorizvalue(long backgroundPtr, float value);
    private native float nativeGetVertvalue(long backgroundPtr);
    private native boolean nativeSetVertvalue(long backgroundPtr, float value);
    private native boolean nativeIsAllowsView(long backgroundPtr);
    private native boolean nativeSetAllowsView(long backgroundPtr, int isAllowsView);
    private native boolean nativeIsAllowsPrint(long backgroundPtr);
    private native boolean nativeSetAllowsPrint(long backgroundPtr, int isAllowsPrint);
    private native String nativeGetPages(long backgroundPtr);
    private native boolean nativeSetPages(long backgroundPtr, String pages);
    private native boolean nativeSetImage(long backgroundPtr, String imagePath, String maskPath, int scaleType);
    private native boolean nativeSetImageByPixels(long backgroundPtr, int[] pixels, int width, int height, int scaleType);
    private native float[] nativeGetColor(long backgroundPtr);
    private native boolean nativeSetColor(long backgroundPtr, float red, float green, float blue);
    private native boolean nativeRelease(long backgroundPtr);

    /**
     * Returns null for an invalid handle; any native code other than 1 is read as Color.
     */
    public Type getType() {
        if(!isValid()){
            return null;
        }
        int type = nativeGetType(backgroundPtr);
        if(type==1){
            return Type.Image;
        }else {
            return Type.Color;
        }
    }

    public boolean setType(Type type) {
        if(!isValid()){
            return false;
        }
        // Any value other than Image, null included, is sent as 0, the Color code.
        if(type==Type.Image) {
            return nativeSetType(backgroundPtr, 1);
        }else {
            return nativeSetType(backgroundPtr, 0);
        }
    }

    /**
     * -1 marks an invalid handle here, as in getScale and getRotation; otherwise the native value
     * is returned unchanged.
     */
    public float getOpacity(){
        if(!isValid()){
            return -1f;
        }
        return nativeGetOpacity(backgroundPtr);
    }

    public boolean setOpacity(float opacity){
        if(!isValid()){
            return false;
        }
        return nativeSetOpacity(backgroundPtr, opacity);
    }

    public float getScale(){
        if(!isValid()){
            return -1f;
        }
        return nativeGetScale(backgroundPtr);
    }

    public boolean setScale(float scale){
        if(!isValid()){
            return false;
        }
        return nativeSetScale(backgroundPtr, scale);
    }

    public float getRotation(){
        if(!isValid()){
            return -1f;
        }
        return nativeGetRotation(backgroundPtr);
    }

    public boolean setRotation(float rotation){
        if(!isValid()){
            return false;
        }
        return nativeSetRotation(backgroundPtr, rotation);
    }

    /**
     * Native codes are mapped back as 0 to Left, 1 to Center and any other value to Right;
     * getVertalign does the same with Top and Bottom.
     */
    public CPDFBackgroundAlign getHorizalign(){
        if(!isValid()){
            return null;
        }
        int align = nativeGetHorizalign(backgroundPtr);
        if(align==0){
            return CPDFBackgroundAlign.Left;
        }else if(align==1){
            return CPDFBackgroundAlign.Center;
        }else{
            return CPDFBackgroundAlign.Right;
        }
    }

    public CPDFBackgroundAlign getVertalign(){
        if(!isValid()){
            return null;
        }
        int align = nativeGetVertalign(backgroundPtr);
        if(align==0){
            return CPDFBackgroundAlign.Top;
        }else if(align==1){
            return CPDFBackgroundAlign.Center;
        }else{
            return CPDFBackgroundAlign.Bottom;
        }
    }

    /**
     * align must be non-null because its id is read directly, and the same holds for setVertalign.
     */
    public boolean setHorizalign(CPDFBackgroundAlign align){
        if(!isValid()){
            return false;
        }
        return nativeSetHorizalign(backgroundPtr, align.getId());
    }

    public boolean setVertalign(CPDFBackgroundAlign align){
        if(!isValid()){
            return false;
        }
        return nativeSetVertalign(backgroundPtr, align.getId());
    }

    /**
     * Unlike getOpacity, getScale and getRotation, this getter and getYOffset return 0 for an
     * invalid handle, the same as a real zero offset. Check isValid to tell the two apart.
     */
    public float getXOffset(){
        if(!isValid()){
            return 0F;
        }
        return nativeGetHorizvalue(backgroundPtr);
    }

    public float getYOffset(){
        if(!isValid()){
            return 0f;
        }
        return nativeGetVertvalue(backgroundPtr);
    }

    public boolean setXOffset(float xOffset){
        if(!isValid()){
            return false;
        }
        return nativeSetHorizvalue(backgroundPtr, xOffset);
    }

    public boolean setYOffset(float yOffset){
        if(!isValid()){
            return false;
        }
        return nativeSetVertvalue(backgroundPtr, yOffset);
    }

    public boolean isAllowsView(){
        if(!isValid()){
            return false;
        }
        return nativeIsAllowsView(backgroundPtr);
    }

    public boolean isAllowsPrint(){
        if(!isValid()){
            return false;
        }
        return nativeIsAllowsPrint(backgroundPtr);
    }

    /**
     * The flag is sent as 1 or 0 because the native setter takes an int; setAllowsPrint does the
     * same.
     */
    public boolean setAllowsView(boolean isAllowsView){
        if(!isValid()){
            return false;
        }
        return nativeSetAllowsView(backgroundPtr, isAllowsView ? 1 : 0);
    }

    public boolean setAllowsPrint(boolean isAllowsPrint){
        if(!isValid()){
            return false;
        }
        return nativeSetAllowsPrint(backgroundPtr, isAllowsPrint ? 1 : 0);
    }

    public String getPages(){
        if(!isValid()){
            return null;
        }
        return nativeGetPages(backgroundPtr);
    }

    public boolean setPages(String rangePages){
        if(!isValid()){
            return false;
        }
        return nativeSetPages(backgroundPtr, rangePages);
    }

    /**
     * Both paths go to native code as given, and scaleType must be non-null because its id field
     * is read.
     */
    public boolean setImage(String imagePath, String backupImagePath, CPDFImageScaleType scaleType){
        if(!isValid()){
            return false;
        }
        return nativeSetImage(backgroundPtr, imagePath, backupImagePath, scaleType.id);
    }

    public boolean setImage(Bitmap bitmap, CPDFImageScaleType scaleType){
        if(!isValid()){
            return false;
        }
        // A null or recycled bitmap is refused before any pixels are read.
        if(bitmap == null || bitmap.isRecycled()){
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Copies every pixel as a packed ARGB int, row by row with a stride equal to the width.
        // For example, a 100 by 50 bitmap gives 5000 entries.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return nativeSetImageByPixels(backgroundPtr, pixels, width, height, scaleType.id);
    }

    public boolean setColor(int color){
        if(!isValid()){
            return false;
        }
        // The int color is split into floats by ColorUtils, and entries 0 to 2 are passed as red,
        // green and blue.
        float[] rgbArray = ColorUtils.toFloatArray(color);
        return nativeSetColor(backgroundPtr, rgbArray[0], rgbArray[1], rgbArray[2]);
    }

    public int getColor(){
        if(!isValid()){
            return 0;
        }
        // Returns 0 for an invalid handle; otherwise ColorUtils packs the native float components
        // back into an int color.
        return ColorUtils.parseColor(nativeGetColor(backgroundPtr));
    }

    /**
     * update and clear do nothing on an invalid handle and drop the native result, so callers get
     * no success signal.
     */
    public void update(){
        if(!isValid()){
            return;
        }
        nativeUpdate(backgroundPtr);
    }

    public void clear(){
        if(!isValid()){
            return;
        }
        nativeClear(backgroundPtr);
    }

    public boolean isValid(){
        return backgroundPtr != 0;
    }

    /**
     * Zeroing the handle after the native release sends later calls down their fallback paths and
     * turns a second release into a no-op.
     */
    public void release(){
        if(!isValid()){
            return;
        }
        nativeRelease(backgroundPtr);
        backgroundPtr = 0;
    }
}
