/*
 * Builds font catalogues from native code, caches them in static fields and answers lookups
 * against them. An external list, filtered and sorted, and an inner list are merged into one list
 * sorted by family name, which is built once and reused after that. Lookups by family name take
 * the first entry whose family name matches exactly, then read its style and PostScript name lists
 * as parallel lists, where the PostScript name at index i belongs to the style at index i.
 */
package com.bririzo.core.font;

import com.bririzo.core.android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CPDFFont {

    /**
     * Merged list built on the first getFontName call and never rebuilt, so it keeps whatever the
     * two source lists held at that moment.
     */
    private static ArrayList<CPDFFontName> fontNameList;

    /**
     * Stays null while the native call returns null, so each getOutFontName call retries until it
     * gets a list.
     */
    private static ArrayList<CPDFFontName> outFontNameList;

    /**
     * Holds the native result as it is; a null result is not kept, so the native call runs again
     * on the next request.
     */
    private static ArrayList<CPDFFontName> innerFontNameList;

    private static native ArrayList<CPDFFontName> nativeGetOutFontName();

    private static native ArrayList<CPDFFontName> nativeGetInnerFontName();

    private static native String nativeGetFamilyName(String psname);

    private static native boolean nativeSetFontPlatform(int family);

    private static native byte[] nativeGetFontDataFromPostName(String psName);

    public static ArrayList<CPDFFontName> getFontName() {
        if (fontNameList == null) {
            fontNameList = new ArrayList<>();
            List<CPDFFontName> outFont = getOutFontName();
            List<CPDFFontName> innerFont = getInnerFontName();
            if (outFont != null) {
                fontNameList.addAll(outFont);
            }
            if (innerFont != null) {
                fontNameList.addAll(innerFont);
            }
            // Collections.sort is stable, so when both lists hold the same family name the
            // external entry stays first and wins every first-match lookup below. Every entry
            // needs a non-null family name, or compareTo throws.
            Collections.sort(fontNameList, new Comparator<CPDFFontName>() {
                @Override
                public int compare(CPDFFontName t0, CPDFFontName t1) {
                    return t0.getFamilyName().compareTo(t1.getFamilyName());
                }
            });
        }
        return fontNameList;
    }

    public static ArrayList<CPDFFontName> getOutFontName() {
        if (outFontNameList == null) {
            outFontNameList = nativeGetOutFontName();
            if (outFontNameList == null) {
                return null;
            }
            // Three fixed family names are dropped before the list is cached, matched exactly and
            // case-sensitively.
            Set<String> removeSet = new HashSet<>(Arrays.asList("MIUI EX", "Emoji icon", "HW-digit"));
            Iterator<CPDFFontName> iterator = outFontNameList.iterator();
            while (iterator.hasNext()) {
                CPDFFontName font = iterator.next();
                if (removeSet.contains(font.getFamilyName())) {
                    iterator.remove();
                }
            }
            Collections.sort(outFontNameList, new Comparator<CPDFFontName>() {
                @Override
                public int compare(CPDFFontName t0, CPDFFontName t1) {
                    return t0.getFamilyName().compareTo(t1.getFamilyName());
                }
            });
        }
        return outFontNameList;
    }

    public static ArrayList<CPDFFontName> getInnerFontName() {
        if (innerFontNameList == null) {
            innerFontNameList = nativeGetInnerFontName();
        }
        return innerFontNameList;
    }

    /**
     * Null or empty input returns null without a native call.
     */
    public static String getFamilyName(String psname) {
        if (TextUtils.isEmpty(psname)) {
            return null;
        }
        return nativeGetFamilyName(psname);
    }

    /**
     * The returned list is the entry's own reference, so a caller that changes it also changes the
     * cached catalogue.
     */
    public static ArrayList<String> getStyleName(String familyName) {
        if (TextUtils.isEmpty(familyName)) {
            return null;
        }
        ArrayList<CPDFFontName> fontNameArrayList = getFontName();
        if (fontNameArrayList == null || fontNameArrayList.size() == 0) {
            return null;
        }
        CPDFFontName curFontName = null;
        for (CPDFFontName fontName : fontNameArrayList) {
            if (fontName == null) {
                continue;
            }
            if (familyName.equals(fontName.getFamilyName())) {
                curFontName = fontName;
                break;
            }
        }
        if (curFontName == null) {
            return null;
        }
        return curFontName.getStyleName();
    }

    /**
     * Same lookup as getStyleName, but returns the PostScript names, whose indices line up with
     * the style list.
     */
    public static ArrayList<String> getPSNameList(String familyName){
        if (TextUtils.isEmpty(familyName)) {
            return null;
        }
        ArrayList<CPDFFontName> fontNameArrayList = getFontName();
        if (fontNameArrayList == null || fontNameArrayList.size() == 0) {
            return null;
        }
        CPDFFontName curFontName = null;
        for (CPDFFontName fontName : fontNameArrayList) {
            if (fontName == null) {
                continue;
            }
            if (familyName.equals(fontName.getFamilyName())) {
                curFontName = fontName;
                break;
            }
        }
        if (curFontName == null) {
            return null;
        }
        return curFontName.getPsName();
    }

    /**
     * The first pass records whether any style is bold or italic, and drops any requested trait
     * the family lacks. The second pass skips styles containing Black, Light, Medium or Thin, and
     * takes the first remaining style whose bold and italic traits equal the adjusted request.
     * Example: with styles [Regular, Bold, Light Italic, Italic, Bold Italic] and both traits
     * requested, index 4 is picked.
     */
    public static String getPsName(String familyName, boolean bold, boolean italic) {
        if (TextUtils.isEmpty(familyName)) {
            return null;
        }
        ArrayList<CPDFFontName> fontNameArrayList = getFontName();
        if (fontNameArrayList == null || fontNameArrayList.size() == 0) {
            return null;
        }
        CPDFFontName curFontName = null;
        for (CPDFFontName fontName : fontNameArrayList) {
            if (fontName == null) {
                continue;
            }
            if (familyName.equals(fontName.getFamilyName())) {
                curFontName = fontName;
                break;
            }
        }
        if (curFontName == null) {
            return null;
        }
        ArrayList<String> styleList = curFontName.getStyleName();
        if (styleList == null) {
            return null;
        }
        // Matching is a case-sensitive substring test, so SemiBold also counts as bold. Both flags
        // are set from every style, including the weights the second pass skips.
        boolean surpportBold = false;
        boolean surpportItalic = false;
        for (int i = 0; i < styleList.size(); i ++) {
            String style = styleList.get(i);
            if (TextUtils.isEmpty(style)) {
                continue;
            }
            if (style.contains("Bold")) {
                surpportBold = true;
            }
            if (containItalic(style)) {
                surpportItalic = true;
            }
            if(surpportBold && surpportItalic){
                break;
            }
        }
        // Example: a family with only [Regular, Light Italic] asked for italic sets isItalic, but
        // Light Italic is skipped below, so index stays -1.
        final boolean isBold = bold && surpportBold;
        final boolean isItalic = italic && surpportItalic;
        int index = -1;
        for (int i = 0; i < styleList.size(); i ++) {
            String style = styleList.get(i);
            if (TextUtils.isEmpty(style)) {
                continue;
            }
            if (style.contains("Black")) {
                continue;
            }
            if (style.contains("Light")) {
                continue;
            }
            if (style.contains("Medium")) {
                continue;
            }
            if (style.contains("Thin")) {
                continue;
            }
            if (isBold && isItalic) {//Bold + Italic
                if (style.contains("Bold") && containItalic(style)) {
                    index = i;
                    break;
                }
            } else if (isBold && !isItalic) {//Bold + no Italic
                if (style.contains("Bold") && !containItalic(style)) {
                    index = i;
                    break;
                }
            } else if (!isBold && isItalic) {//no Bold + Italic
                if (!style.contains("Bold") && containItalic(style)) {
                    index = i;
                    break;
                }
            } else {//no Bold + no Italic
                if (!style.contains("Bold") && !containItalic(style)) {
                    index = i;
                    break;
                }
            }
        }
        ArrayList<String> psNameList = curFontName.getPsName();
        // A match past the end of the PostScript list yields null rather than a fallback.
        if (psNameList == null || psNameList.size() <= 0
                || index >= psNameList.size()) {
            return null;
        }
        // -1 means no style fit the request, so the family's first PostScript name is used.
        if (index < 0) {
            return psNameList.get(0);
        }
        return psNameList.get(index);
    }

    /**
     * Both Italic and Oblique count, matched as case-sensitive substrings.
     */
    private static boolean containItalic(String style) {
        if (style.contains("Italic") || style.contains("Oblique")) {
            return true;
        }
        return false;
    }

    /**
     * Returns the PostScript name at the index of the first style equal to styleName. It returns
     * null if the family, the style or that index is missing.
     */
    public static String getPsName(String familyName, String styleName){
        if (TextUtils.isEmpty(familyName) || TextUtils.isEmpty(styleName)) {
            return null;
        }
        ArrayList<CPDFFontName> fontNameArrayList = getFontName();
        if (fontNameArrayList == null || fontNameArrayList.size() == 0) {
            return null;
        }
        CPDFFontName curFontName = null;
        for (CPDFFontName fontName : fontNameArrayList) {
            if (fontName == null) {
                continue;
            }
            if (familyName.equals(fontName.getFamilyName())) {
                curFontName = fontName;
                break;
            }
        }
        if (curFontName == null) {
            return null;
        }
        ArrayList<String> styleList = curFontName.getStyleName();
        if (styleList == null) {
            return null;
        }
        for (int i = 0; i < styleList.size(); i ++) {
            String style = styleList.get(i);
            if(styleName.equals(style)){
                ArrayList<String> psNames = curFontName.getPsName();
                if (psNames != null && psNames.size() > i) {
                    return psNames.get(i);
                }else{
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Empty input returns null without a native call.
     */
    public static byte[] getFontDataFromPostName(String psName){
        if (TextUtils.isEmpty(psName)) {
            return null;
        }
        return nativeGetFontDataFromPostName(psName);
    }

    private static boolean setFontPlatform(int family) {
        return nativeSetFontPlatform(family);
    }
}
