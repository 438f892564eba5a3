/*
 * Sends debug and error messages both to Android logcat and to an appended log file, under one
 * shared on/off switch. Every public method checks the switch and a null message, then passes the
 * same tag and text to Log and to write. write opens, appends to and closes the file on each call.
 */
package com.zalrilio.hquc.utils;

import android.util.Log;

import com.zalrilio.hquc.log.LogPaths;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
    /**
     * Public and mutable; setting it to false silences both logcat and the file.
     */
    public static boolean enabled = true;

    public static void debug(String msg) {
        if (!enabled || msg ==  null) {
            return;
        }
        Log.d("AppLog", msg);
        write("AppLog", msg);
    }

    public static void debug(Object tag, String msg) {
        if (!enabled || msg == null) {
            return;
        }
        Log.d(tagOf(tag), msg);
        write(tagOf(tag), msg);
    }

    public static void error(Object tag, String msg) {
        if (!enabled || msg == null) {
            return;
        }
        Log.e(tagOf(tag), msg);
        write(tagOf(tag), msg);
    }

    public static void error(Object tag, Throwable throwable) {
        if (!enabled || throwable == null) {
            return;
        }
        Log.e(tagOf(tag), throwable.getMessage(), throwable);
        // The file gets the full stack trace text, while logcat receives the message together with
        // the throwable.
        write(tagOf(tag), Log.getStackTraceString(throwable));
    }

    /** 追加一行到日志文件（时间 标签 内容），写不了就跳过 */
    private static synchronized void write(String tag, String msg) {
        // Synchronized so lines from different threads do not interleave; any failure, such as an
        // unwritable directory, is swallowed.
        try {
            File dir = new File(LogPaths.getLogDir());
            dir.mkdirs();
            // true opens in append mode so existing lines are kept; the directory and name are
            // re-read from LogPaths on every call.
            FileWriter writer = new FileWriter(new File(dir, LogPaths.getLogFileName()), true);
            try {
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                        + " " + tag + " " + msg + "\n");
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            // 日志写不了不影响运行
        }
    }

    /**
     * The tag is the argument's simple class name, so passing this gives the caller's class; a
     * String argument is used as the tag text itself, and null falls back to AppLog.
     */
    private static String tagOf(Object obj){
        if (obj == null){
            return "AppLog";
        }
        String tag = obj.getClass().getSimpleName();
        if("String".equals(tag)){
            tag = obj.toString();
        }
        return tag;
    }
}
