/*
 * Builds two matching lists of font names and file paths, then returns font counts, file sizes and
 * raw bytes by index or by name. Fonts come from the SDK's import directory and, when the SDK
 * allows system fonts, a bundled fallback font plus every file in /system/fonts. Every public
 * lookup on the lists first calls GetSysFontName, so the lists are filled on first use and never
 * rebuilt. Later changes to the directories or SDK settings are not seen by index lookups. The
 * default-font methods read their own path and do not touch the lists.
 */
package com.bririzo.core.utils;

import android.text.TextUtils;

import com.bririzo.core.document.CPDFSdk;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class CPDFSysFontUtils {

    /**
     * Both lists are null until the first GetSysFontName call. Entry i of the path list is the
     * file for the name at entry i of the name list, so both must always be appended together.
     */
    private static List<String> sysFontPathList = null;
    private static List<String> sysFontNameList = null;

    public static List<String> getSysFontPathList() {
        GetSysFontName();
        return sysFontPathList;
    }

    public static int GetSysFontCount() {
        GetSysFontName();
        if (sysFontPathList == null) {
            return 0;
        }
        return sysFontPathList.size();
    }

    public static List<String> GetSysFontName() {
        // Only the name list is checked, but both lists are created together, so the path list is
        // never null after this block runs.
        if (sysFontNameList == null) {
            sysFontNameList = new ArrayList<>();
            sysFontPathList = new ArrayList<>();

            // APP importFontDir
            File importFontFile = null;
            String importFontDir = CPDFSdk.getImportFontDir();
            if (importFontDir != null) {
                importFontFile = new File(importFontDir);
            }

            if (importFontFile != null && importFontFile.exists()) {
                File[] files = importFontFile.listFiles();
                if (null != files) {
                    for (File file : files) {
                        String fontpath = file.getAbsolutePath();
                        // The font name is the text between the last '/' and the last '.', e.g.
                        // "/system/fonts/Roboto-Regular.ttf" gives "Roboto-Regular". Files with no
                        // '.' in their own name are skipped.
                        int start = fontpath.lastIndexOf('/');
                        int end = fontpath.lastIndexOf('.');
                        if (start >= 0 && end > start) {
                            String fontname = fontpath.substring(start + 1, end);
                            sysFontNameList.add(fontname);
                            sysFontPathList.add(fontpath);
                        }
                    }
                }
            }

            // Import-directory fonts are added first, so they take the lowest indices and system
            // fonts follow.
            if (CPDFSdk.isAddSystemFont()) {
                // This entry is added without checking that the file exists; its path is built
                // from the SDK's custom font directory.
                sysFontNameList.add("DroidSansFallback"); // 内置字体
                sysFontPathList.add(CPDFSdk.getCustomFontPath() + "/DroidSansFallback.ttf");

                String fontdir = "/system/fonts";
                File fontFile = new File(fontdir);
                if (fontFile.exists()) {
                    File[] files = fontFile.listFiles();
                    if (null != files) {
                        for (File file : files) {
                            String fontpath = file.getAbsolutePath();
                            int start = fontpath.lastIndexOf('/');
                            int end = fontpath.lastIndexOf('.');
                            // This loop only needs a '.' somewhere in the path, for example
                            // "NotoSans.ttf" gives "NotoSans".
                            if (start >= 0 && end >= 0) {
                                String fontname = fontpath.substring(start + 1, end);
                                sysFontNameList.add(fontname);
                                sysFontPathList.add(fontpath);
                            }
                        }
                    }
                }
            }
        }
        return sysFontNameList;
    }

    public static int GetSysFontDataSize(int Index) {
        GetSysFontName();

        // An index outside the list, such as -1 or the list size, gives 0 rather than an
        // exception.
        if (sysFontPathList == null || Index < 0 || Index >= sysFontPathList.size())
            return 0;

        File tmp = new File(sysFontPathList.get(Index));
        // A missing file has length 0, so this also returns 0 for it.
        return (int)tmp.length();
    }

    public static byte[] GetSysFontData(int Index) {
        GetSysFontName();

        if (sysFontPathList == null || Index < 0 || Index >= sysFontPathList.size())
            return null;

        File f = new File(sysFontPathList.get(Index));
        // ensure memory space is enough
        Runtime runtime = Runtime.getRuntime();
        // The font file is compared with the heap memory that is currently free, not with the
        // maximum heap. If free memory is smaller than the file, the method returns null without
        // reading it.
        float freeSpace = runtime.freeMemory();
        float spaceRequirement = f.length();
        if (freeSpace < spaceRequirement) {
            return null;
        }

        byte[] filecontent;
        try {
            filecontent = new byte[(int) f.length()];
        } catch (Exception e) {
            return null;
        }

        try {
            FileInputStream inputStream = new FileInputStream(f);
            inputStream.read(filecontent);
            inputStream.close();
        } catch (Exception e) {
            return null;
        }

        return filecontent;
    }

    /**
     * Looks a font up by name without using the cached lists. It scans the import directory again
     * and takes the first file whose name without extension matches exactly. The DroidSansFallback
     * entry cannot be found this way unless a file with that name exists in one of the searched
     * places.
     */
    public static byte[] GetSysFontData(String name) {
        GetSysFontName();

        if (sysFontPathList == null || TextUtils.isEmpty(name)) {
            return null;
        }

        // APP importFontDir
        File fFile = null;
        File fontFile = null;
        String importFontDir = CPDFSdk.getImportFontDir();
        if (importFontDir != null) {
            fontFile = new File(importFontDir);
        }

        if (fontFile != null && fontFile.exists()) {
            File[] files = fontFile.listFiles();
            if (null != files) {
                for (File file : files) {
                    String fontpath = file.getAbsolutePath();
                    int start = fontpath.lastIndexOf('/');
                    int end = fontpath.lastIndexOf('.');
                    if (start >= 0 && end > start) {
                        String fontname = fontpath.substring(start + 1, end);
                        if (!TextUtils.isEmpty(fontname) && fontname.equals(name)) {
                            fFile = new File(fontpath);
                            break;
                        }
                    }
                }
            }
        }

        // /system/fonts is searched only when system fonts are enabled and the import directory
        // had no match. The .ttf file is preferred, so for "Roboto" the file Roboto.ttf wins over
        // Roboto.otf when both exist.
        if (fFile == null && CPDFSdk.isAddSystemFont()) {
            String dir = "/system/fonts/";
            File fontTTFFile = new File(dir + name + ".ttf");
            File fontOTFFile= new File(dir + name + ".otf");

            if (fontTTFFile.exists()) {
                fFile = fontTTFFile;

            } else if (fontOTFFile.exists()) {
                fFile = fontOTFFile;
            }
        }

        if (fFile == null) {
            return null;
        }

        byte[] filecontent;
        try {
            filecontent = new byte[(int) fFile.length()];
        } catch (Exception e) {
            return null;
        }

        try {
            FileInputStream inputStream = new FileInputStream(fFile);
            inputStream.read(filecontent);
            inputStream.close();
        } catch (Exception e) {
            return null;
        }

        return filecontent;
    }

    /**
     * Index is not used here; the size always comes from the SDK's default font path.
     */
    public static int getDefaultFontDataSize(int Index) {
        File tmp = new File(CPDFSdk.getDefaultFontPath());
        return (int)tmp.length();
    }

    /**
     * Like the other readers, this returns null if the buffer cannot be created or the file cannot
     * be opened or read.
     */
    public static byte[] getDefaultFontData(int Index) {
        File fFile = new File(CPDFSdk.getDefaultFontPath());

        byte[] filecontent;
        try {
            filecontent = new byte[(int) fFile.length()];
        } catch (Exception e) {
            return null;
        }
        try {
            FileInputStream inputStream = new FileInputStream(fFile);
            inputStream.read(filecontent);
            inputStream.close();
        } catch (Exception e) {
            return null;
        }

        return filecontent;
    }
}
