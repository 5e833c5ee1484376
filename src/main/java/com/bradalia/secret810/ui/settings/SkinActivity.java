/*
 * Lets the user pick one of three background skins, which behave as a radio group whose selected
 * button can also be toggled off. The saved choice is read from Secret810DBAPIHelper under
 * ANIM_BACKGROUND_TYPE and preselected. On back or close, the selected button's index is stored as
 * a string, or a toast blocks leaving when no skin is selected.
 */
package com.bradalia.secret810.ui.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bradalia.secret810.R;
import com.bradalia.secret810.TYPEDEF;
import com.bradalia.secret810.common.Activity_;
import com.bradalia.secret810.common.Toast;
import com.bradalia.secret810.db.Secret810DBAPIHelper;

public class SkinActivity extends Activity_ {

    /**
     * A button's index in this array is the value stored as the skin type.
     */
    protected Button[] btSkin = null;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the selected button deselects it; selecting one clears the others, so at
            // most one is selected at a time.
            boolean selected = !v.isSelected();

            if(selected){
                for(int i = 0, len = btSkin.length; i < len; i++){
                    if(btSkin[i].getId() != v.getId()){
                        btSkin[i].setSelected(false);
                    }
                }
            }

            v.setSelected(selected);
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin);

        findViewById(R.id.flClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close goes through onBackPressed so that the same check and save apply.
                SkinActivity.this.onBackPressed();
            }
        });

        btSkin = new Button[3];
        btSkin[0] = (Button)findViewById(R.id.btSkin1);
        btSkin[1] = (Button)findViewById(R.id.btSkin2);
        btSkin[2] = (Button)findViewById(R.id.btSkin3);

        for(int i = 0; i < btSkin.length; i++){
            btSkin[i].setOnClickListener(onClickListener);
        }

        // With nothing stored, SKIN_1 is the default; the parsed value is used directly as the
        // index into btSkin.
        int animation_background_type = Integer.parseInt(Secret810DBAPIHelper.get(Secret810DBAPIHelper.ANIM_BACKGROUND_TYPE, Integer.toString(TYPEDEF.SKIN_1)));

        btSkin[animation_background_type].setSelected(true);
    }

    @Override
    public void onBackPressed() {
        int skinNo = -1;
        // With no break the last selected index wins, which is the only one, given the click
        // handler's rule.
        for(int i = 0, len = btSkin.length; i < len; i++){
            boolean isSelected = btSkin[i].isSelected();
            if(isSelected){
                skinNo = i;
            }
        }

        // -1 means the user deselected every skin: a toast is shown and the activity stays open
        // without saving.
        if(skinNo == -1){
            Toast.show(R.string.toast_select_skin);
            return;
        }

        // Saved before super.onBackPressed finishes the activity, e.g. the third button stores
        // "2".
        Secret810DBAPIHelper.set(Secret810DBAPIHelper.ANIM_BACKGROUND_TYPE, Integer.toString(skinNo));

        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
