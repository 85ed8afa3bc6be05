/*
 * Builds cache subdirectory paths once, when the class is first initialised, from the cache
 * directory of the object SysApplication.getInstance() returns at that moment; for a cache dir /c
 * the values are /c/temp, /c/temp/image and /c/temp/record.
 */
package cn.dradaria.notepad.utils;

import cn.dradaria.notepad.SysApplication;

import java.io.File;

public class Constant {
    private static final String TEMP_DIR = "temp";
    public static final String CACHE_TEMP_DIR = SysApplication.getInstance()
            .getCacheDir().getAbsolutePath() + File.separator + TEMP_DIR;
    public static final String CACHE_IMAGE_DIR = SysApplication.getInstance().getCacheDir().getAbsolutePath()
            + File.separator + TEMP_DIR + File.separator + "image";
    public static final String CACHE_RECORD_DIR = SysApplication.getInstance().getCacheDir().getAbsolutePath()
            + File.separator + TEMP_DIR + File.separator + "record";
}
