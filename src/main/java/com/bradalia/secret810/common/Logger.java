/*
 * Static wrappers around android.util.Log at the verbose, error, warning, info and debug levels,
 * each with and without a Throwable. Two debug shortcuts use fixed tags. Every method returns at
 * once without logging unless the DEBUG flag is true.
 */
package com.bradalia.secret810.common;

import android.util.Log;

public final class Logger
{
    private static boolean DEBUG;

    public static void v(String tag, String s)
    {
        if (!DEBUG) return;

        Log.v(tag, s);
    }

    public static void v(String tag, String s, Throwable tr)
    {
        if (!DEBUG) return;

        Log.v(tag, s, tr);
    }

    public static void e(String tag, String s)
    {
        if (!DEBUG) return;

        Log.e(tag, s);
    }

    public static void e(String tag, String s, Throwable tr)
    {
        if (!DEBUG) return;

        Log.e(tag, s, tr);
    }

    public static void w(String tag, String s)
    {
        if (!DEBUG) return;

        Log.w(tag, s);
    }

    public static void w(String tag, String s, Throwable tr)
    {
        if (!DEBUG) return;

        Log.w(tag, s, tr);
    }

    public static void i(String tag, String s)
    {
        if (!DEBUG) return;

        Log.i(tag, s);
    }

    public static void i(String tag, String s, Throwable tr)
    {
        if (!DEBUG) return;

        Log.i(tag, s, tr);
    }

    public static void d(String tag, String s)
    {
        if (!DEBUG) return;

        Log.d(tag, s);
    }

    public static void d(String tag, String s, Throwable tr)
    {
        if (!DEBUG) return;

        Log.d(tag, s, tr);
    }

    /**
     * Logs at debug level under the fixed tag DEBUGLOG, while l below logs at debug level under
     * LOGIN MSG.
     */
    public static void d(String s)
    {// 디버깅시 로그
        if (!DEBUG) return;

        Log.d("DEBUGLOG", s);
    }

    public static void l(String value)
    {// 로그인시 로그
        if (!DEBUG) return;

        Log.d("LOGIN MSG", value);
    }

}
