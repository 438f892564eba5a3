/*
 * Compile-time constant flag, so its value is inlined into every class that reads it.
 */
package com.zalrilio.hquc;

public class DebugFlags {
    public static final boolean DEBUG = false;
}
