package com.bririzo.core.edit;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.bririzo.core.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a native text area by pointer. Every public method checks isValid() first and returns
 * null, false, -1 or true instead of calling native code when that check fails.
 */
public class CPDFEditTextArea extends CPDFEditArea {

	public static final String FontCourier = "Courier";

	public static final String FontHelvtics = "Helvetica";

	public static final String FontTimesRoman = "Times-Roman";

	/**
	 * Native align codes start at 2. valueof maps any unknown code to PDFEditAlignLeft, so a
	 * caller that must spot an unreadable value has to test the raw code first, as getAlign does
	 * with -1.
	 */
	public enum PDFEditAlignType {
		PDFEditAlignLeft(2), PDFEditAlignRight(3), PDFEditAlignJustify(4), PDFEditAlignMiddle(
				5), PDFEditAlignChar(6);

		public int type;

		public static PDFEditAlignType valueof(int intValue) {
			for (PDFEditAlignType type : values()) {
				if (type.type == intValue)
					return type;
			}
			return PDFEditAlignLeft;
		}

		PDFEditAlignType(int type) {
			this.type = type;
		}
	}

	/**
	 * valueof maps codes not listed to PDFEditModeFill, not to PDFEditModeUnknown.
	 */
	public enum PDFEditTextRenderingMode {
		PDFEditModeUnknown(-1), PDFEditModeFill(0), PDFEditModeStroke(1), PDFEditModeFillStroke(
				2), PDFEditModeInvisible(3), PDFEditModeFillClip(4), PDFEditModeStrokeClip(
				5), PDFEditModeFillStrokeClip(6), PDFEditModeClip(7);

		public int type;

		public static PDFEditTextRenderingMode valueof(int intValue) {
			for (PDFEditTextRenderingMode type : values()) {
				if (type.type == intValue)
					return type;
			}
			return PDFEditModeFill;
		}

		PDFEditTextRenderingMode(int type) {
			this.type = type;
		}
	}

	private CPDFEditTextArea(long ptr, int pageNum) {
		super(ptr, pageNum);
	}

	private native RectF nativeGetFrame(long ptr);

	private native boolean nativeSetFrame(long ptr, float left, float top,
			float right, float bottom, boolean addToUndo);

	private native CPDFEditCharItem nativeSelectCharItemAtPos(long ptr, float x,
			float y);

	private native CPDFEditCharItem nativeInsertText(long ptr,
			CPDFEditCharPlace place, String content);

	private native CPDFEditCharItem nativeInsertTextRange(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end, String content);

	private native CPDFEditCharRange nativeReplaceText(long ptr,
			CPDFEditCharRange replaceRange, String replaceTo);

	private native CPDFEditCharItem nativeDoAction(long ptr,
			CPDFEditCharPlace place, int type);

	private native CPDFEditSelection nativeGetSelectionForWordPos(long ptr,
			float x, float y);

	private native CPDFEditCharRange nativeRefreshRange(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end);

	private native RectF[] nativeGetCharsRangeAtPos(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end);

	private native CPDFEditCharItem nativeDeleteChars(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end);

	private native CPDFEditCharItem nativeGetEditCharItem(long ptr,
			CPDFEditCharPlace place);

	private native String nativeGetText(long ptr, CPDFEditCharPlace begin,
			CPDFEditCharPlace end);

	private native CPDFEditCharItem nativeGetEndCharPlace(long ptr);

	private native CPDFEditCharItem nativeGetBeginCharPlace(long ptr);

	private native RectF[] nativeSetCharsFontSize(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end, float pointSize);

	private native float nativeGetFontSizeByRange(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end);

	private native int[] nativeGetRGBColorByRange(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end);

	private native float nativeGetTransparencyByRange(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end);

	private native int nativeGetAlignTypeByRange(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end);

	private native boolean nativeSetCharsFontColor(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end, float red,
			float green, float blue);

	private native boolean nativeSetCharsTransparency(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end, float transparency);

	private native boolean nativeSetAligningBlock(long ptr, int type);

	private native boolean nativeSetAligningSection(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end, int type);

	private native boolean nativeRelease(long ptr);

	private native boolean nativeSetCharsFontItalic(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end);

	private native boolean nativeClearCharsFontItalic(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end);

	private native boolean nativeIsItalicByRange(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end);

	private native boolean nativeIsBoldByRange(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end);

	private native String nativeGetFontNameByRange(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end);

	private native boolean nativeSetCharsFontRederingMode(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end, int rederingMode);

	private native boolean nativeSetCharsFontStrokeWidth(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end, int strokeWidth);

	private native boolean nativeSetFontFromNativeTrueTypeFont(long ptr,
			CPDFEditCharPlace begin, CPDFEditCharPlace end, String fontName);
	
	private native float nativeGetFontSize(long ptr, CPDFEditCharPlace thePoint);

	private native int[] nativeGetRGBColor(long ptr, CPDFEditCharPlace thePoint);

	private native float nativeGetTransparency(long ptr, CPDFEditCharPlace thePoint);

	private native int nativeGetAlignType(long ptr, CPDFEditCharPlace thePoint);
	
	private native boolean nativeIsItalic(long ptr, CPDFEditCharPlace thePoint);
	
	private native boolean nativeIsBold(long ptr, CPDFEditCharPlace thePoint);
	
	private native String nativeGetFontName(long ptr, CPDFEditCharPlace place);

	private native int nativeGetSectionCount(long ptr);

	private native CPDFEditCharItem nativeGetSectionBeginCharPlace(long ptr,
			int section_index);

	private native CPDFEditCharItem nativeGetSectionEndCharPlace(long ptr,
			int section_index);

	private native boolean nativeAddUnderline(long ptr,
			CPDFEditCharPlace startPlace, CPDFEditCharPlace endPlace);

	private native boolean nativeRemoveUnderline(long ptr,
			CPDFEditCharPlace startPlace, CPDFEditCharPlace endPlace);

	private native boolean nativeAddStrikethrough(long ptr,
			CPDFEditCharPlace startPlace, CPDFEditCharPlace endPlace);

	private native boolean nativeRemoveStrikethrough(long ptr,
			CPDFEditCharPlace startPlace, CPDFEditCharPlace endPlace);

	/**
	 * 
	 * @return The Frame of text area.<br>
	 *         If the text area is invalid,it will return null.<br>
	 * 
	 */
	public RectF getFrame(boolean forceUpdate) {
		if (!isValid())
			return null;
		// The frame is cached and read from native only when nothing is cached or forceUpdate is
		// set. After setFrame with isUpdate false, getFrame(false) returns a rect the native area
		// never received.
		if (frame == null || forceUpdate)
			frame = nativeGetFrame(ptr);
		return frame;
	}

	/**
	 * 
	 * @param rectF
	 *            The new Frame of the text area,this will force UpdateData of
	 *            page
	 * @return true means successfully set the frame
	 */
	public boolean setFrame(RectF rectF, boolean isUpdate) {
		// This overload always records the resize for undo.
		return setFrame(rectF, isUpdate, true);
	}

	/**
	 * 
	 * @param rectF
	 *            The new Frame of the text area,this will force UpdateData of
	 *            page
	 * @param addToUndo
	 *            true if operate of resize the text area should undo
	 * @return true means successfully set the frame
	 */
	public boolean setFrame(RectF rectF, boolean isUpdate, boolean addToUndo) {
		if (!isValid() || rectF == null)
			return false;
		// The cache takes the new rect before the native call and keeps it whatever that call
		// returns.
		if (frame == null)
			frame = new RectF();
		frame.set(rectF);
		// addToUndo only has an effect here; with isUpdate false only the cache changes and true
		// is returned.
		if (isUpdate) {
			return nativeSetFrame(ptr, rectF.left, rectF.top, rectF.right,
					rectF.bottom, addToUndo);
		}
		return true;
	}

	public CPDFEditCharItem selectCharItemAtPos(float x, float y) {
		if (!isValid())
			return null;
		return nativeSelectCharItemAtPos(ptr, x, y);
	}

	/**
	 * 
	 * @param point
	 *            the place you want to insert
	 * @param string
	 *            the text string to insert
	 * @return CharPlace of the text after inserting text
	 */
	public CPDFEditCharItem insertText(CPDFEditCharPlace point, String string) {
		if (!isValid())
			return null;
		return nativeInsertText(ptr, point, string);
	}

	/**
	 * 
	 * @param beginPlace
	 * @param endPlace
	 * @param string
	 * @return CharPlace of the text after inserting text
	 */
	public CPDFEditCharItem insertTextRange(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace, String string) {
		if (!isValid()) {
			return null;
		}
		return nativeInsertTextRange(ptr, beginPlace, endPlace, string);
	}

	public static enum Action {
		DO_BACK, DO_LEFT, DO_RIGHT, DO_UP, DO_DOWN;
	}

	public CPDFEditCharItem onAction(CPDFEditCharPlace charPlace, Action action) {
		if (!isValid()) {
			return null;
		}
		// Native action codes are 1 back, 2 left, 3 right, 4 up and 5 down. A null action also
		// falls through to 1.
		int action_type = 1;
		if (action == Action.DO_LEFT) {
			action_type = 2;
		} else if (action == Action.DO_RIGHT) {
			action_type = 3;
		} else if (action == Action.DO_UP) {
			action_type = 4;
		} else if (action == Action.DO_DOWN) {
			action_type = 5;
		}
		return nativeDoAction(ptr, charPlace, action_type);
	}

	/**
	 * 
	 * @param x
	 *            x coordinates of the point on the page
	 * @param y
	 *            y coordinates of the point on the page
	 * @return CPDFEditSelection contains Char range of some word
	 */
	public CPDFEditSelection getSelectionForWordPos(float x, float y) {
		if (!isValid()) {
			return null;
		}
		return nativeGetSelectionForWordPos(ptr, x, y);
	}

	/**
	 * Get CPDFEditCharRange of beginPlace and endPlace.
	 * 
	 * @param beginPlace
	 * @param endPlace
	 * @return CPDFEditCharRange
	 */
	public CPDFEditCharRange refreshRange(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace) {
		if (!isValid()) {
			return null;
		}
		return nativeRefreshRange(ptr, beginPlace, endPlace);
	}

	/**
	 * Get RectF of every line.This CPDFEditTextArea will compress the continuous
	 * line.beginPlace and endPlace isn't necessary in a same word,this function
	 * will compress charPlace of beginPlace and endPlace to the nearest word
	 * edge
	 * 
	 * @param beginPlace
	 * @param endPlace
	 * @return RectF of every line of the specific range
	 */
	public RectF[] getCharsRangeAtPos(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace) {
		if (!isValid()) {
			return null;
		}
		return nativeGetCharsRangeAtPos(ptr, beginPlace, endPlace);
	}

	public CPDFEditCharItem getBeginCharPlace() {
		if (!isValid())
			return null;
		return nativeGetBeginCharPlace(ptr);
	}

	public CPDFEditCharItem getEndCharPlace() {
		if (!isValid())
			return null;
		return nativeGetEndCharPlace(ptr);
	}

	public CPDFEditCharItem deleteText(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace) {
		if (!isValid())
			return null;
		return nativeDeleteChars(ptr, beginPlace, endPlace);
	}

	/**
	 * Get EditCharItem of the specific Charplace.If this charplace is in the
	 * line wrapping of text,the CPDFEditCharItem will gives a CPDFEditCharPlace of
	 * char_index 0 of the line wrap
	 * 
	 * @param charPlace
	 * @return
	 */
	public CPDFEditCharItem getEditCharItemFromPlace(CPDFEditCharPlace charPlace) {
		if (!isValid()) {
			return null;
		}
		return nativeGetEditCharItem(ptr, charPlace);
	}

	/**
	 * Set fonts' size of the the beginPlace and endPlace range,This function
	 * will adjust the CPDFEditPage's layout,the frame of this CPDFEditTextArea may
	 * changed.
	 * 
	 * @param beginPlace
	 * @param endPlace
	 * @param pointSize
	 *            the new size of fonts in this range
	 * @return RectF[] of every RectF of line rect after resize fonts of this
	 *         range
	 */
	public RectF[] setCharsFontSize(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace, float pointSize) {
		if (!isValid()) {
			return null;
		}
		return nativeSetCharsFontSize(ptr, beginPlace, endPlace, pointSize);
	}

	/**
	 * Set fonts' color of the the beginPlace and endPlace range
	 * 
	 * @param beginPlace
	 * @param endPlace
	 * @param color
	 */
	public void setCharsFontColor(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace, int color) {
		if (!isValid()) {
			return;
		}
		// Only the first three entries of the array are passed on, each multiplied by 255. The
		// alpha of the color int does not reach this native call.
		float[] rgb = ColorUtils.toFloatArray(color);
		nativeSetCharsFontColor(ptr, beginPlace, endPlace, rgb[0] * 255,
				rgb[1] * 255, rgb[2] * 255);
	}

	/**
	 * Set fonts' transparancy of the the beginPlace and endPlace range
	 * 
	 * @param beginPlace
	 * @param endPlace
	 * @param transparency
	 *            ranges from 0 to 255
	 */
	public void setCharsTransparancy(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace, float transparency) {
		if (!isValid()) {
			return;
		}
		// The public value is 0 to 255 and native takes 0 to 1, so 127.5 becomes 0.5. Nothing is
		// clamped, and 510 is passed on as 2.0.
		nativeSetCharsTransparency(ptr, beginPlace, endPlace, transparency / 255f);
	}

	/**
	 * Set aligning mode of all paragraph of this CPDFEditTextArea
	 * 
	 * @param type
	 */
	public void setAligningBlock(int type) {
		if (!isValid()) {
			return;
		}
		nativeSetAligningBlock(ptr, type);
	}

	/**
	 * Set aligning mode of the specific range
	 * 
	 * @param beginPlace
	 * @param endPlace
	 * @param alignType
	 */
	public void setAligningSection(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace, PDFEditAlignType alignType) {
		if (!isValid()) {
			return;
		}
		nativeSetAligningSection(ptr, beginPlace, endPlace, alignType.type);
	}

	public String getText(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace) {
		if (!isValid()) {
			return null;
		}
		return nativeGetText(ptr, beginPlace, endPlace);
	}

	/**
	 * Get the all content of the CPDFEditTextArea
	 * 
	 * @return
	 */
	public String getAllText() {
		if (!isValid()) {
			return null;
		}
		// The whole text runs from the area's begin place to its end place. If either place cannot
		// be read, the result is null.
		CPDFEditCharItem begin = getBeginCharPlace();
		CPDFEditCharItem end = getEndCharPlace();
		if (begin == null || end == null) {
			return null;
		}
		return nativeGetText(ptr, begin.getPlace(), end.getPlace());
	}

	/**
	 * Release this CPDFEditTextArea,this will release all resources it have
	 */
	public void release() {
		if (!isValid()) {
			return;
		}
		nativeRelease(ptr);
		// The pointer is zeroed after the native release whatever that call returns.
		ptr = 0;
	}

	public boolean setCharsFontItalic(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace) {
		if (!isValid()) {
			return false;
		}
		return nativeSetCharsFontItalic(ptr, beginPlace, endPlace);
	}

	public boolean clearCharsFontItalic(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace) {
		if (!isValid()) {
			return false;
		}
		return nativeClearCharsFontItalic(ptr, beginPlace, endPlace);
	}

	public boolean isItalicByRange(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace) {
		if (!isValid()) {
			return false;
		}
		return nativeIsItalicByRange(ptr, beginPlace, endPlace);
	}

	public boolean isItalic(CPDFEditCharPlace place) {
		if (!isValid()) {
			return false;
		}
		return nativeIsItalic(ptr, place);
	}
	
	public boolean isBoldByRange(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace) {
		if (!isValid()) {
			return false;
		}
		return nativeIsBoldByRange(ptr, beginPlace, endPlace);
	}
	
	public boolean isBold(CPDFEditCharPlace place) {
		if (!isValid()) {
			return false;
		}
		return nativeIsBold(ptr, place);
	}

	public boolean setCharsFontRederingMode(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace, PDFEditTextRenderingMode rederingMode) {
		if (!isValid()) {
			return false;
		}
		return nativeSetCharsFontRederingMode(ptr, beginPlace, endPlace,
				rederingMode.type);
	}

	public boolean setCharsFontStrokeWidth(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace, int strokeWidth) {
		if (!isValid()) {
			return false;
		}
		return nativeSetCharsFontStrokeWidth(ptr, beginPlace, endPlace,
				strokeWidth);
	}

	public boolean setFontFromNativeTrueTypeFont(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace, String fontName) {
		if (!isValid()) {
			return false;
		}
		return nativeSetFontFromNativeTrueTypeFont(ptr, beginPlace, endPlace,
				fontName);
	}

	/**
	 * Builds one selection per line. The range is first normalized by refreshRange, and each line
	 * rect is then hit-tested at its left and right edges at mid height to find that line's char
	 * places.
	 */
	public List<CPDFEditSelection> getCurrentAreaSelections(
			CPDFEditCharPlace beginPlace, CPDFEditCharPlace endPlace) {
		if (!isValid()) {
			return null;
		}
		if (beginPlace == null || endPlace == null) {
			return null;
		}
		CPDFEditCharRange range = refreshRange(beginPlace, endPlace);
		if (range == null) {
			return null;
		}
		// From here on, only the normalized places are used for the first and last lines.
		beginPlace = range.getBegin();
		endPlace = range.getEnd();
		RectF[] rects = getCharsRangeAtPos(beginPlace, endPlace);
		if (rects == null || rects.length == 0) {
			return null;
		}
		List<CPDFEditSelection> selections = new ArrayList<CPDFEditSelection>();
		int count = rects.length;
		for (int i = 0; i < count; i++) {
			RectF rect = rects[i];
			CPDFEditCharItem beginCharItem = selectCharItemAtPos(rect.left,
					rect.centerY());
			CPDFEditCharItem endCharItem = selectCharItemAtPos(rect.right,
					rect.centerY());
			// Lines whose edges hit no char are skipped, so the list can be shorter than rects.
			// The first-line and last-line rules still go by index, not by what was added.
			if (beginCharItem == null || endCharItem == null) {
				continue;
			}
			// A single line is both the first and the last, so it gets the normalized begin and
			// end.
			if (i == 0) {
				PointF lowPoint = beginCharItem.getLowPoint();
				PointF highPoint = beginCharItem.getHighPoint();
				// Keeps the hit-tested points but swaps in the exact begin of the range.
				beginCharItem = new CPDFEditCharItem(beginPlace, lowPoint,
						highPoint);
			}
			if (i == count - 1) {
				PointF lowPoint = endCharItem.getLowPoint();
				PointF highPoint = endCharItem.getHighPoint();
				endCharItem = new CPDFEditCharItem(endPlace, lowPoint, highPoint);
			} else if (i > 0) {
				// Middle lines get char_index -1 on their begin place. This changes the place
				// object returned by the hit test.
				beginCharItem.getPlace().char_index = -1;
			}
			CPDFEditSelection selection = new CPDFEditSelection(rect);
			selection.setBeginPlace(beginCharItem.getPlace());
			selection.setEndPlace(endCharItem.getPlace());
			selections.add(selection);
		}

		return selections;
	}

	public List<CPDFEditSelection> getCurrentAreaSelections() {
		if (!isValid()) {
			return null;
		}
		CPDFEditCharItem beginCharItem = getBeginCharPlace();
		CPDFEditCharItem endCharItem = getEndCharPlace();
		if (beginCharItem == null || endCharItem == null) {
			return null;
		}
		return getCurrentAreaSelections(beginCharItem.getPlace(),
				endCharItem.getPlace());
	}

	/**
	 * Whether this CPDFEditTextArea has no text
	 * 
	 * @return true if this area is invalid or its text is empty
	 */
	public boolean isEmptyArea() {
		if (!isValid()) {
			return true;
		}
		// A null text counts as empty, the same as "".
		String text = getAllText();
		return TextUtils.isEmpty(text);
	}

	/**
	 * Get the font size of the CPDFEditCharPlace
	 * 
	 * @param thePoint
	 * @return
	 */
	public float getFontSize(CPDFEditCharPlace thePoint){
		if(!isValid()){
			// -1 is returned for an invalid area without asking native.
			return -1;
		}
		return nativeGetFontSize(ptr, thePoint);
	}

	/**
	 * Get the font size of the specific range.If there's more than one font size
	 * will return -1 instead
	 * 
	 * @param beginPlace
	 * @param endPlace
	 * @return
	 */
	public float getFontSizeByRange(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace){
		if(!isValid()){
			return -1;
		}
		return nativeGetFontSizeByRange(ptr, beginPlace, endPlace);
	}

	/**
	 * Get the Transparency of the CPDFEditCharPlace
	 * 
	 * @param thePoint
	 * 
	 * @return range of 0 to 255
	 */
	public float getTransparency(CPDFEditCharPlace thePoint){
		if(!isValid()){
			return -1;
		}
		// The native value is 0 to 1 and is scaled to 0 to 255, so 0.5 becomes 127.5.
		return nativeGetTransparency(ptr, thePoint)*255;
	}

	/**
	 * Get the Transparency of the specific range.If there's more than one
	 * Transparency will return -1 instead
	 * 
	 * @param beginPlace
	 * @param endPlace
	 * @return range of 0 to 255
	 */
	public float getTransparancyByRange(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace) {
		if (!isValid()) {
			return -1f;
		}
		// Scaled by 255 as in getTransparency; -1 is returned unscaled only when the area is
		// invalid.
		return nativeGetTransparencyByRange(ptr, beginPlace, endPlace) * 255;
	}

	/**
	 * Get the Color of the CPDFEditCharPlace
	 * 
	 * @param thePoint
	 * 
	 * @return color int, or -1 if it can't be read
	 */
	public int getColor(CPDFEditCharPlace thePoint){
		if(!isValid()){
			return -1;
		}
		int[] rgb = nativeGetRGBColor(ptr, thePoint);
		// -1 is also the color int 0xFFFFFFFF, so by value alone a failed read cannot be told
		// apart from opaque white.
		if (rgb == null) {
			return -1;
		}
		return ColorUtils.parseColor(rgb);
	}

	/**
	 * Get the Color of the specific range.If there's more than one Color will
	 * return -1 instead
	 * 
	 * @param beginPlace
	 * @param endPlace
	 * @return
	 */
	public int getColorByRange(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace) {
		if (!isValid()) {
			return -1;
		}
		int[] rgb = nativeGetRGBColorByRange(ptr, beginPlace, endPlace);
		if (rgb == null) {
			return -1;
		}
		return ColorUtils.parseColor(rgb);
	}

	/**
	 * Get the AlignType of the CPDFEditCharPlace
	 * 
	 * @param thePoint
	 * 
	 * @return the align type, or null if it can't be read
	 */
	public PDFEditAlignType getAlign(CPDFEditCharPlace thePoint){
		if(!isValid()){
			return null;
		}
		int alignType = nativeGetAlignType(ptr, thePoint);
		// Only -1 from native maps to null. Any other unknown code becomes PDFEditAlignLeft
		// through valueof.
		return alignType == -1 ? null : PDFEditAlignType.valueof(alignType);
	}

	/**
	 * Get the AlignType of the specific range.If there's more than one
	 * AlignType will return null instead
	 * 
	 * @param beginPlace
	 * @param endPlace
	 * @return
	 */
	public PDFEditAlignType getAlignByRange(CPDFEditCharPlace beginPlace,
			CPDFEditCharPlace endPlace){
		if(!isValid()){
			return null;
		}
		int align = nativeGetAlignTypeByRange(ptr, beginPlace, endPlace);
		// As in getAlign, -1 (which covers mixed alignment) gives null.
		return align == -1 ? null : PDFEditAlignType.valueof(align);
	}
	
	/**
	 * Get fontName of charPlace
	 * @param place
	 * @return
	 */
	public String getFontName(CPDFEditCharPlace place){
		if (!isValid()) {
			return null;
		}
		return nativeGetFontName(ptr, place);
	}

	/**
	 * Get fontName of specific range.
	 * 
	 * @param begin
	 * @param end
	 * @return
	 */
	public String getFontNameByRange(CPDFEditCharPlace begin,
			CPDFEditCharPlace end){
		if (!isValid()) {
			return null;
		}
		return nativeGetFontNameByRange(ptr, begin, end);
	}
	
	/**
	 * Replace range of text with specific String
	 * @param charRange range that should replace
	 * @param replaceTo string which range should replace to
	 * @return char range after replace
	 */
	public CPDFEditCharRange replaceText(CPDFEditCharRange charRange,String replaceTo){
		if(!isValid()){
			return null;
		}
		if(charRange == null){
			return null;
		}
		// A null replacement is treated as "", so the range is deleted.
		if(replaceTo == null){
			replaceTo = "";
		}
		// This is the only native call in this class made while holding CPDFEditPage.lockObj.
		synchronized (CPDFEditPage.lockObj) {
			return nativeReplaceText(ptr, charRange, replaceTo);
		}
	}
	
	public int getSectionCount() {
		if (!isValid()) {
			return -1;
		}
		// -1 means the area is invalid, which is distinct from an area with zero sections.
		return nativeGetSectionCount(ptr);
	}

	public CPDFEditCharItem getSectionBeginCharPlace(int section_index) {
		if (!isValid()) {
			return null;
		}
		return nativeGetSectionBeginCharPlace(ptr, section_index);
	}

	public CPDFEditCharItem getSectionEndCharPlace(int section_index) {
		if (!isValid()) {
			return null;
		}
		return nativeGetSectionEndCharPlace(ptr, section_index);
	}

	public boolean addUnderline(CPDFEditCharPlace startPlace,
			CPDFEditCharPlace endPlace){
		if(!isValid()){
			return false;
		}
		// Only startPlace is checked; a null endPlace is passed on to native as it is.
		if(startPlace == null){
			return false;
		}
		return nativeAddUnderline(ptr,startPlace,endPlace);
	}
	public boolean removeUnderline(CPDFEditCharPlace startPlace,CPDFEditCharPlace endPlace){
		if(!isValid()){
			return false;
		}
		if(startPlace == null){
			return false;
		}
		return nativeRemoveUnderline(ptr,startPlace,endPlace);
	}

	public boolean addStrikethrough(CPDFEditCharPlace startPlace,CPDFEditCharPlace endPlace){
		if(!isValid()){
			return false;
		}
		if(startPlace == null){
			return false;
		}
		return nativeAddStrikethrough(ptr,startPlace,endPlace);
	}
	public boolean removeStrikethrough(CPDFEditCharPlace startPlace,CPDFEditCharPlace endPlace){
		if(!isValid()){
			return false;
		}
		if(startPlace == null){
			return false;
		}
		return nativeRemoveStrikethrough(ptr,startPlace,endPlace);
	}
}
