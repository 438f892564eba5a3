/*
 * Builds the log location on external storage. getLogDir ends with a separator, so it can be
 * joined directly with getLogFileName.
 */
package com.zalrilio.hquc.log;

import android.os.Environment;

import java.io.File;

/** 日志文件位置 */
public class LogPaths {

    /** 日志目录，以分隔符结尾 */
    public static String getLogDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "hquc" + File.separator + "log" + File.separator;
    }

    public static String getLogFileName() {
        return "hquc.log";
    }
}
