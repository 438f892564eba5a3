/*
 * Static helpers that forward to Android's Log at debug, info, warn and error levels. Each does
 * nothing when the shared enabled flag is off or its message or throwable is null. The tag comes
 * from the sender through tagOf.
 */
package com.lib.volley.net;

import android.util.Log;

/**
 * A simple wrapper class of {@link android.util.Log} for LogCat.
 */
public class NetLog {

    /**
     * Public and mutable; setting it to false silences every helper here at once.
     */
    public static boolean enabled = true;

    public static void debug(Object sender, String msg) {
        if (!enabled) return;

        if (msg != null) {
            Log.d(tagOf(sender), msg);
        }
    }

    public static void debug(Object sender, Throwable e) {
        if (!enabled) return;

        if (e != null) {
            // The throwable's message may be null and is passed on as it is.
            Log.d(tagOf(sender), e.getMessage(), e);
        }
    }

    public static void info(Object sender, String msg) {
        if (!enabled) return;

        if (msg != null) {
            Log.i(tagOf(sender), msg);
        }
    }

    public static void warn(Object sender, String msg) {
        if (!enabled) return;

        if (msg != null) {
            Log.w(tagOf(sender), msg);
        }
    }

    public static void warn(Object sender, Throwable e) {
        if (!enabled) return;

        if (e != null) {
            Log.w(tagOf(sender), e.getMessage(), e);
        }
    }

    public static void error(Object sender, String msg) {
        if (!enabled) return;

        if (msg != null) {
            Log.e(tagOf(sender), msg);
        }
    }

    /**
     * A null sender gets a fixed default tag. A String sender is used as the tag text itself, so
     * the literal that FormRequest passes becomes the tag. Any other sender gives its class's
     * simple name, so a NetworkManager instance logs under "NetworkManager".
     */
    private static String tagOf(Object sender) {
        if (sender == null) {
            return "AcmeLog";
        }

        String tag = sender.getClass().getSimpleName();
        if ("String".equals(tag)) {
            return sender.toString();
        }

        return tag;
    }
}
