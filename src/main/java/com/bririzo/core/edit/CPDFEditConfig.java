/*
 * Holds the colors, widths, dash patterns and drawable resource ids used in edit mode, each with a
 * default from its field initialiser. Values are changed through the nested Builder, which writes
 * straight into one config object; build returns that same object rather than a copy, so a Builder
 * made from an existing config edits it in place. Arrays and the Paint are kept by reference, so
 * later changes to a passed array show through the getters.
 */
package com.bririzo.core.edit;

import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.bririzo.core.utils.ColorUtils;

public class CPDFEditConfig {

    private int defaultBoardColor = Color.GRAY;

    private float defaultBoardWidth = 2f;

    /**
     * Dash arrays start as {10, 10} for both the default and focus borders; each is a separate
     * array instance.
     */
    private float[] defaultBorderDashArr = {10, 10};

    private float[] focusBorderDashArr = {10, 10};

    private int cropImageBorderColor = Color.argb(255, 44, 105, 222);

    private float[] cropImageBorderDashArr = {30, 20};

    private float cropImageBorderWidth = 5f;

    private int focusBorderColor = Color.argb(255, 44, 105, 222);

    private float focusBorderWidth = 2f;

    /**
     * No initialiser, so the radius is 0 until setTouchNodeRadius is called.
     */
    private float touchNodeRadius;

    private int touchNodeColor = Color.argb(255, 44, 105, 222);

    /**
     * Set through ColorUtils.parseColor with four ints rather than Color.argb like the other
     * colors here.
     */
    private int cursorColor = ColorUtils.parseColor(0, 44,105,222);

    private float cursorWidth = 4f;

    /**
     * The four drawable resource ids stay 0 until set through the Builder.
     */
    private int selectLeftDrawableRes;

    private int selectRightDrawableRes;

    private int rotateAnnotationDrawableRes;

    private int selectDrawableRes;

    private int whenKeyboardShownMarginBottom = 100;

    private int replaceColor = 0x400000FF;

    /**
     * Alpha is (int)(255 * 0.8f), which is 204.
     */
    private int screenshotRectColor = Color.argb((int)(255 * 0.8f), 229, 229, 255);

    private float[] screenshotBorderDashArr = {20, 20};

    private int screenshotBorderColor = Color.BLUE;

    private int screenshotOutsideColor = Color.TRANSPARENT;

    /**
     * Alpha is (int)(255 * 0.2f), which truncates to 51.
     */
    private int selectTextColor = Color.argb((int)(255 * 0.2f), 0, 0, 0);

    /**
     * Null unless setFormPreviewPaint is called, so callers of getFormPreviewPaint must handle
     * null.
     */
    private Paint formPreviewPaint;

    /**
     * Every field keeps its initialiser value; nothing is set here.
     */
    public CPDFEditConfig() {

    }

    public Paint getFormPreviewPaint() {
        return formPreviewPaint;
    }

    public int getSelectTextColor() {
        return selectTextColor;
    }

    public int getScreenshotBorderColor() {
        return screenshotBorderColor;
    }

    public int getScreenshotOutsideColor() {
        return screenshotOutsideColor;
    }

    public float[] getScreenshotBorderDashArr() {
        return screenshotBorderDashArr;
    }

    public int getDefaultBoardColor() {
        return defaultBoardColor;
    }

    public float getDefaultBoardWidth() {
        return defaultBoardWidth;
    }

    public float[] getDefaultBorderDashArr() {
        return defaultBorderDashArr;
    }

    /**
     * Replaces the array reference directly, the same as the Builder's setter of this name,
     * without going through a Builder.
     */
    public void setFocusBorderDashArr(float[] focusBorderDashArr){
        this.focusBorderDashArr = focusBorderDashArr;
    }

    public float[] getFocusBorderDashArr() {
        return focusBorderDashArr;
    }

    /**
     * Returns the field named cropImageBorderDashArr, set by setCropImageBorderDashArr.
     */
    public float[] getImageCropBorderDashArr() {
        return cropImageBorderDashArr;
    }

    public int getCropImageBorderColor() {
        return cropImageBorderColor;
    }

    public float getCropImageBorderWidth() {
        return cropImageBorderWidth;
    }

    public float getFocusBorderWidth() {
        return focusBorderWidth;
    }

    public int getFocusBorderColor() {
        return focusBorderColor;
    }

    public int getCursorColor() {
        return cursorColor;
    }

    public float getCursorWidth() {
        return cursorWidth;
    }

    public int getSelectLeftDrawableRes() {
        return selectLeftDrawableRes;
    }

    public int getSelectRightDrawableRes() {
        return selectRightDrawableRes;
    }

    public int getRotateAnnotationDrawableRes() {
        return rotateAnnotationDrawableRes;
    }

    public int getSelectDrawableRes() {
        return selectDrawableRes;
    }

    public float getTouchNodeRadius() {
        return touchNodeRadius;
    }

    public int getTouchNodeColor() {
        return touchNodeColor;
    }

    public int getWhenKeyboardShownMarginBottom() {
        return whenKeyboardShownMarginBottom;
    }

    public int getReplaceColor() {
        return replaceColor;
    }

    public int getScreenshotRectColor() {
        return screenshotRectColor;
    }

    /**
     * Each setter writes one field of the held config and returns this, so calls chain, e.g. new
     * Builder().setCursorWidth(6f).build().
     */
    public static class Builder {

        private final CPDFEditConfig editConfig;

        public Builder() {
            // Starts from a config with every default value.
            editConfig = new CPDFEditConfig();
        }

        public Builder(CPDFEditConfig editConfig) {
            // Keeps the given config itself, not a copy, so setters change that object even before
            // build is called.
            this.editConfig = editConfig;
        }

        public Builder setSelectTextColor(@ColorInt int color) {
            editConfig.selectTextColor = color;
            return this;
        }

        public Builder setDefalutBoardColor(@ColorInt int color) {
            editConfig.defaultBoardColor = color;
            return this;
        }

        public Builder setDefalutBoardWidth(float width) {
            editConfig.defaultBoardWidth = width;
            return this;
        }

        public Builder setDefaultBorderDashArr(float[] defaultBorderDashArr) {
            // Stores the caller's array; changing its elements later changes the pattern this
            // config returns.
            editConfig.defaultBorderDashArr = defaultBorderDashArr;
            return this;
        }

        public Builder setFocusBorderDashArr(float[] focusBorderDashArr) {
            editConfig.focusBorderDashArr = focusBorderDashArr;
            return this;
        }

        public Builder setCropImageBorderDashArr(float[] cropImageBorderDashArr) {
            editConfig.cropImageBorderDashArr = cropImageBorderDashArr;
            return this;
        }

        public Builder setCropImageBorderColor(@ColorInt int color) {
            editConfig.cropImageBorderColor = color;
            return this;
        }

        public Builder setCropImageBorderWidth(float width) {
            editConfig.cropImageBorderWidth = width;
            return this;
        }

        /**
         * Takes an int, widened into the float field, so a width of 3 is stored as 3.0f.
         */
        public Builder setFocusBorderWidth(int focusBorderWidth) {
            editConfig.focusBorderWidth = focusBorderWidth;
            return this;
        }

        public Builder setFocusBorderColor(@ColorInt int focusBorderColor) {
            editConfig.focusBorderColor = focusBorderColor;
            return this;
        }

        public Builder setCursorColor(@ColorInt int cursorColor) {
            editConfig.cursorColor = cursorColor;
            return this;
        }

        public Builder setCursorWidth(float width) {
            editConfig.cursorWidth = width;
            return this;
        }

        public Builder setSelectLeftDrawableRes(@DrawableRes int selectLeftDrawableRes) {
            editConfig.selectLeftDrawableRes = selectLeftDrawableRes;
            return this;
        }

        public Builder setSelectRightDrawableRes(@DrawableRes int selectRightDrawableRes) {
            editConfig.selectRightDrawableRes = selectRightDrawableRes;
            return this;
        }

        public Builder setRotateAnnotationDrawableRes(@DrawableRes int rotateAnnotationDrawableRes) {
            editConfig.rotateAnnotationDrawableRes = rotateAnnotationDrawableRes;
            return this;
        }

        public Builder setSelectDrawableRes(int selectDrawableRes) {
            editConfig.selectDrawableRes = selectDrawableRes;
            return this;
        }

        /**
         * Any float is accepted; nothing checks for a negative radius.
         */
        public Builder setTouchNodeRadius(float radius) {
            editConfig.touchNodeRadius = radius;
            return this;
        }

        public Builder setTouchNodeColor(@ColorInt int touchNodeColor) {
            editConfig.touchNodeColor = touchNodeColor;
            return this;
        }

        public Builder setWhenKeyboardShownMarginBottom(int marginBottom) {
            editConfig.whenKeyboardShownMarginBottom = marginBottom;
            return this;
        }

        public Builder setReplaceColor(int color) {
            editConfig.replaceColor = color;
            return this;
        }

        /**
         * Replaces the 204-alpha default from the field initialiser.
         */
        public Builder setScreenshotRectColor(int color) {
            editConfig.screenshotRectColor = color;
            return this;
        }

        public Builder setScreenshotBorderColor(int color) {
            editConfig.screenshotBorderColor = color;
            return this;
        }

        public Builder setScreenshotOutsideColor(@ColorInt int color) {
            editConfig.screenshotOutsideColor = color;
            return this;
        }

        /**
         * Stores into screenshotBorderDashArr, read by getScreenshotBorderDashArr.
         */
        public Builder setScreenshotBorderDash(float[] dash){
            editConfig.screenshotBorderDashArr = dash;
            return this;
        }

        /**
         * Sets the paint style used for form preview.
         * @param formPreviewPaint The paint style to be used.
         * @return The Builder instance for chaining.
         */
        public Builder setFormPreviewPaint(Paint formPreviewPaint){
            editConfig.formPreviewPaint = formPreviewPaint;
            return this;
        }

        /**
         * Returns the held config itself; calling build twice gives the same object, and further
         * setter calls still change it.
         */
        public CPDFEditConfig build() {
            return editConfig;
        }
    }

}
