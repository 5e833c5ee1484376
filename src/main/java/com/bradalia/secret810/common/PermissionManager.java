/*
 * Checks runtime permissions and, when any are missing, opens PermissionActivity to ask for them.
 */
package com.bradalia.secret810.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.bradalia.secret810.ui.permission.PermissionActivity;

public class PermissionManager
{
    public static boolean permissionCheck(Activity context, String[] permissions)
    {
        boolean ret = true;

        // Marshmallow+ Permission APIs
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            String[] needPermissions = PermissionUtil.checkSelfPermissions(context, permissions);

            // A non-null array holds only the permissions not yet granted. The outcome arrives
            // later in the caller's onActivityResult under PERMISSION_REQUEST_CODE, so false means
            // pending, not denied.
            if (needPermissions != null)
            {
                Intent intent = new Intent(context, PermissionActivity.class);
                intent.putExtra("permission", needPermissions);
                context.startActivityForResult(intent, PermissionActivity.PERMISSION_REQUEST_CODE);

                ret = false;
            }
        }

        return ret;
    }
}
