/*
 * Shows an explanatory screen with one button that requests the runtime permissions passed in the
 * "permission" string-array extra. The result is handled in onRequestPermissionsResult, which ends
 * the activity with PERMISSION_RESULT_OK or PERMISSION_RESULT_ERROR. The outcome reaches the
 * caller only through setResult, so a caller learns it by starting this activity for a result.
 */
package com.bradalia.secret810.ui.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;

import com.bradalia.secret810.R;
import com.bradalia.secret810.common.PermissionUtil;

@SuppressLint("NewApi")
public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Tags the permission request so that onRequestPermissionsResult can ignore callbacks carrying
     * any other request code.
     */
    public static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * 0 is also the value of Activity.RESULT_CANCELED, so leaving with the back key before any
     * answer reads to the caller as ERROR.
     */
    public static final int PERMISSION_RESULT_ERROR = 0;
    public static final int PERMISSION_RESULT_OK = 1;

    @SuppressLint("InlinedApi")
    public static String[] DEFAULT_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CALL_PHONE
    };

    private Button btPermission = null;
    private String[] permission = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        Intent intent = getIntent();

        if(intent != null){
            // If the extra is absent, the array stays null and the button click does nothing.
            permission = intent.getExtras().getStringArray("permission");
        }

        btPermission = (Button)findViewById(R.id.btPermission);
        // OR-ing keeps the existing paint flags and adds fake bold on top.
        btPermission.setPaintFlags(btPermission.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        btPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(permission != null){
                    // The request is made only on a tap, after the layout is already visible; the
                    // answer arrives asynchronously in onRequestPermissionsResult.
                    PermissionUtil.requestPermissions(PermissionActivity.this, PERMISSION_REQUEST_CODE, permission);
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(requestCode == PERMISSION_REQUEST_CODE){
            // Whether the result is OK or ERROR is decided by PermissionUtil.verifyPermissions
            // over the grant results.
            if(PermissionUtil.verifyPermissions(grantResults)){
                setResult(PERMISSION_RESULT_OK);
            } else {
                setResult(PERMISSION_RESULT_ERROR);
            }
            // Finishes after either outcome, so each launch makes one request; callbacks with
            // another request code leave the screen open.
            finish();
        }
    }
}
