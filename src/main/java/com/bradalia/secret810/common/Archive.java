package com.bradalia.secret810.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed package's name and version, as the manifest gives them.
 */
public class Archive
{
    public static String getPackageName(Context context)
    {
        return context.getPackageName();
    }

    /**
     * The manifest's versionName, e.g. "1.00", or "" when the package can't be read.
     */
    public static String getVersion(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return "";
    }
}
