/*
 * Static helpers over the support-library permission APIs. They request a set of permissions,
 * check grant results, test whether some or all permissions are held, and list those that are not.
 * Each boolean check returns at the first permission that decides the answer.
 */
package com.bradalia.secret810.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil
{
    public static void requestPermissions(final Activity activity, final int apiCode, final String... permissions)
    {
        ActivityCompat.requestPermissions(activity, permissions, apiCode);
    }

    /**
     * True only when every result is PERMISSION_GRANTED; an empty array gives true.
     */
    public static boolean verifyPermissions(int... results)
    {
        for (int result : results)
        {
            if (result != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Stops at the first permission not granted; with no permissions given it returns true.
     */
    public static boolean hasSelfPermissions(Context context, String... permissions)
    {
        for (String permission : permissions)
        {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * True if the system advises a rationale for at least one permission; an empty list gives
     * false.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions)
    {

        for (String permission : permissions)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same all-granted test as hasSelfPermissions, but through PermissionChecker, which also
     * counts an app-op denial as not granted.
     */
    public static boolean checkSelfPermission(Context context, String... permissions)
    {
        for (String permission : permissions)
        {
            int permissionCode = PermissionChecker.checkSelfPermission(context, permission);
            if (permissionCode != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    public static String[] checkSelfPermissions(Context context, String... permissions)
    {
        List<String> list = new ArrayList<>();

        for (String permission : permissions)
        {
            int permissionCode = PermissionChecker.checkSelfPermission(context, permission);
            if (permissionCode != PackageManager.PERMISSION_GRANTED)
            {
                list.add(permission);
            }
        }

        // Returns null instead of an empty array when everything is granted or nothing was asked,
        // and PermissionManager tests for exactly that null.
        if (list.size() > 0)
        {
            return list.toArray(new String[list.size()]);
        }

        return null;
    }

}
