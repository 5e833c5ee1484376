/*
 * The first screen. It sets a background colour from the stored skin, checks permissions 100 ms
 * after creation, and starts an intro sound at 300 ms. If the check passes, startMainActivity
 * waits 1 s, then closes this screen and opens AnimActivity. Otherwise onActivityResult waits for
 * PermissionActivity's result code. The shared handler drives the delayed steps. The player is
 * released 6 s after destroy, which lets the sound keep playing into the next screens for up to
 * that long.
 */
package com.bradalia.secret810.ui;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.bradalia.secret810.R;
import com.bradalia.secret810.TYPEDEF;
import com.bradalia.secret810.common.Activity_;
import com.bradalia.secret810.common.PermissionManager;
import com.bradalia.secret810.common.Toast;
import com.bradalia.secret810.db.Secret810DBAPIHelper;
import com.bradalia.secret810.ui.permission.PermissionActivity;

public class IntroActivity extends Activity_
{
    // NOTICE ------------------------------------------- //
    private final static String tag = "IntroActivity";
    // -------------------------------------------------- //

    // NOTICE ------------------------------------------- //
    private Handler handler = null;
    private MediaPlayer player = null;
    // -------------------------------------------------- //
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        
        // NOTICE ------------------------------------------- //
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the check returns false, nothing more happens here. The flow continues in
                // onActivityResult under PERMISSION_REQUEST_CODE.
                if (PermissionManager.permissionCheck(IntroActivity.this, 
                        PermissionActivity.DEFAULT_PERMISSIONS) == false) {
                    return;
                }
                
                startMainActivity();
            }
        }, 100);
        
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // MediaPlayer.create returns a prepared player, so start can follow at once.
                player = MediaPlayer.create(IntroActivity.this, R.raw.intro);
                player.start();
            }
        }, 300);
        // -------------------------------------------------- //
        
        // NOTICE ------------------------------------------- //
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.rlBackground);
        // This is the same skin switch as in the other screens, but it sets plain colours. A
        // stored value outside the three cases keeps the layout's colour.
        switch (Integer.parseInt(Secret810DBAPIHelper.get(Secret810DBAPIHelper.ANIM_BACKGROUND_TYPE, 
                Integer.toString(TYPEDEF.SKIN_1)))) {
            case TYPEDEF.SKIN_1:
                rl.setBackgroundColor(Color.parseColor("#0a1807"));
                break;
            case TYPEDEF.SKIN_2:
                rl.setBackgroundColor(Color.parseColor("#140406"));
                break;
            case TYPEDEF.SKIN_3:
                rl.setBackgroundColor(Color.parseColor("#05111a"));
                break;
        }
        // -------------------------------------------------- //
    }

    // NOTICE --------------------------------------------------------------------------- //
    private void startMainActivity() {
        // Waits 1000 ms before leaving. Both the granted-at-start path and onActivityResult reach
        // this.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                
                // NOTICE !!!!! 뒤로가기 등으로 Activity가 destroy될 경우를 처리함
                if (!isBackPressed()) {
                    Intent animActivity = new Intent(IntroActivity.this, AnimActivity.class);
                    startActivity(animActivity);
                }
            }
        }, 1000);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // :: 권한 요청 결과 (100: 요청 코드, 1: 성공, 0: 실패)
        if (requestCode == PermissionActivity.PERMISSION_REQUEST_CODE) {
            // PERMISSION_RESULT_OK continues as if permissions had been granted at start.
            // PERMISSION_RESULT_ERROR shows a debug toast and closes without opening the next
            // screen. Any other result code does nothing.
            if (resultCode == PermissionActivity.PERMISSION_RESULT_OK) {
                startMainActivity();
            }
            else if (resultCode == PermissionActivity.PERMISSION_RESULT_ERROR){
                Toast.debug(getString(R.string.permission_error));
                finish();
            }
        }
    }
    // ---------------------------------------------------------------------------------- //
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // NOTICE ------------------------------------------- //
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.stop();
                    player.release();
                    player = null;
                }
            }
        }, 6000);
    }

}
