package com.bradalia.secret810.common;

import android.os.Build;

/**
 * The phone's OS and model, as sent to the app's server.
 */
public class Android
{
    public static String getType()
    {
        return "Android";
    }

    public static String getVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static String getDevice()
    {
        return Build.MODEL;
    }
}
