/*
 * The menu screen. It has an execute button that opens MainActivity and a buy button that opens a
 * URL from resources. It sets the skin background and runs an update check through Auth when
 * created. doAuth's listener parses a JSAuth only from 200 or 406 responses. A 200 with a
 * different app version offers an optional update; a 406 forces one, and cancelling it closes the
 * menu. Both dialogs go through runOnUiThread, so they are built on the UI thread whichever thread
 * calls the listener.
 */
package com.bradalia.secret810.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bradalia.http810.http.HttpResponse;
import com.bradalia.http810.http.INTERFACE;
import com.bradalia.http810.http.TYPEDEF.E_HTTP_ERROR;
import com.bradalia.http810.json.Gson_;
import com.bradalia.secret810.R;
import com.bradalia.secret810.TYPEDEF;
import com.bradalia.secret810.common.Activity_;
import com.bradalia.secret810.common.Archive;
import com.bradalia.secret810.db.Secret810DBAPIHelper;
import com.bradalia.secret810.http.api.Auth;
import com.bradalia.secret810.http.json.JSAuth;
import com.bradalia.secret810.ui.popup.CommonDialog;

public class MenuActivity extends Activity_
{
    // NOTICE ------------------------------------------- //
    private final static String tag = "MenuActivity";
    // -------------------------------------------------- //
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        
        // NOTICE ------------------------------------------- //
        View btExecute = findViewById(R.id.btExecute);
        btExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes first, with a fade transition. MainActivity opens only if the
                // user has not already pressed back.
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                
                // NOTICE !!!!! 뒤로가기 등으로 Activity가 destroy될 경우를 처리함
                if (!isBackPressed()) {
                    Intent mainActivity = new Intent(MenuActivity.this, MainActivity.class);
                    startActivity(mainActivity);
                }
            }
        });
        
        View btBuy = findViewById(R.id.btBuy);
        btBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with the resource URL leaves the choice of app to the system.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.description_url)));
                startActivity(intent);
            }
        });
        // -------------------------------------------------- //
        
        // NOTICE ------------------------------------------- //
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.rlBackground);
        // The skin number must parse as an integer. It defaults to SKIN_1, and values outside the
        // three cases keep the layout colour.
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
        
        // NOTICE ------------------------------------------- //
        doAuth();
        // -------------------------------------------------- //
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    // NOTICE ------------------------------------------------------------------- //
    private void goMarket(String market_url) {
        // Opens the store link sent by the server through the same ACTION_VIEW approach as the buy
        // button.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(market_url));
        startActivity(intent);
    }
    
    private void popupforceUpdate(final String market_url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // OK opens the store link and leaves the menu open. Cancel finishes the menu, so
                // it is closed unless the user goes to the store.
                CommonDialog dlg = new CommonDialog(MenuActivity.this, 
                        getString(R.string.popup_force_update), true, new CommonDialog.ICommonDialogListener() {
                    @Override
                    public void onOk() {
                        goMarket(market_url);
                    }
                    
                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
                dlg.show();
            }
        });
    }
    
    private void popupUpdate(final String market_url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancel does nothing, so the optional update can be dismissed and the menu stays
                // usable.
                CommonDialog dlg = new CommonDialog(MenuActivity.this, 
                        getString(R.string.popup_update), true, new CommonDialog.ICommonDialogListener() {
                    @Override
                    public void onOk() {
                        goMarket(market_url);
                    }
                    
                    @Override
                    public void onCancel() {
                    }
                });
                dlg.show();
            }
        });
    }
    
    private void doAuth() {
        Auth auth = new Auth(this);
        auth.send(new INTERFACE.HttpListener() {
            @Override
            public void onResponse(int requestType, E_HTTP_ERROR error, HttpResponse response) {
                // Codes other than 200 and 406 are ignored, and no dialog is shown.
                int code = response.getCode();
                // :: 200: 선택 업데이트 확인, 406: 강제 업데이트
                if (code == 200 || code == 406) {
                    try {
                        // Both codes carry the same JSAuth body. The parse and the getters sit
                        // inside the try, so bad JSON or a missing app_update is only printed and
                        // no popup appears.
                        JSAuth json = Gson_.json2Object(response.getContents(), JSAuth.class);
                        String market_url = json.getApp_update().getMarket_url();
                        String app_version = json.getApp_update().getApp_version();
                        
                        // This is a plain string comparison, not an ordering, so any difference
                        // counts, even an older server version. For example, local "1.00" against
                        // server "1.01" shows the optional popup; equal strings show nothing.
                        if (response.HTTP_OK()) {
                            if (Archive.getVersion(MenuActivity.this).equals(app_version) == false) {
                                popupUpdate(market_url);
                            }
                        }
                        else if (response.HTTP_NOT_ACCEPTABLE()) {
                            // A 406 shows the forced dialog without comparing versions.
                            popupforceUpdate(market_url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            
            @Override
            public void onProgress(int requestType, int maxValue, int progressValue) {
            
            }
        });
    }
    // -------------------------------------------------------------------------- //
}
