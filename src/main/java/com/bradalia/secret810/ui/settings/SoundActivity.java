/*
 * Offers a master sound toggle and three mutually exclusive sound choices. SOUND_TYPE holds the
 * chosen sound's index as a string, or SOUND_NONE when the master toggle is off. With nothing
 * stored yet, the master toggle is on and the first sound is chosen. Choosing a sound turns the
 * master toggle on. Leaving through back or close saves the state, or shows a toast and stays when
 * the master toggle is on with no sound chosen.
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

public class SoundActivity extends Activity_ {

    private Button btSound = null;
    /**
     * A button's index in this array is the value stored as the sound type.
     */
    private Button[] btSounds = null;

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Turning the master toggle on chooses no sound, so the user must still pick one
                // before onBackPressed will let them leave.
                case R.id.btSound: {
                    // turning sound off clears every sound choice
                    boolean isSelected = !v.isSelected();

                    if (!isSelected) {
                        for (int i = 0, len = btSounds.length; i < len; i++) {
                            btSounds[i].setSelected(false);
                        }
                    }

                    v.setSelected(isSelected);
                }
				break;
                case R.id.btSoundForest:
                case R.id.btSoundWater:
                case R.id.btSoundWind:

                    // Selecting a sound clears the other two and forces the master toggle on.
                    // Tapping the chosen sound again deselects it and leaves the master toggle on
                    // with nothing chosen.
                    boolean isSelected = !v.isSelected();
                    if (isSelected) {
                        for (int i = 0, len = btSounds.length; i < len; i++) {
                            if (v.getId() != btSounds[i].getId()) {
                                btSounds[i].setSelected(false);
                            }
                        }
                        btSound.setSelected(true);
                    }
                    v.setSelected(isSelected);
                    break;
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);

        findViewById(R.id.flClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundActivity.this.onBackPressed();
            }
        });

        btSound = (Button) findViewById(R.id.btSound);
        btSound.setOnClickListener(onClickListener);

        btSounds = new Button[3];
        btSounds[0] = (Button) findViewById(R.id.btSoundForest);
        btSounds[0].setOnClickListener(onClickListener);
        btSounds[1] = (Button) findViewById(R.id.btSoundWater);
        btSounds[1].setOnClickListener(onClickListener);
        btSounds[2] = (Button) findViewById(R.id.btSoundWind);
        btSounds[2].setOnClickListener(onClickListener);

        // Stored values are strings, so SOUND_NONE is compared in its string form.
        final String SOUND_NONE_TYPE = Integer.toString(TYPEDEF.SOUND_NONE);
        // The empty default marks that no sound setting has been saved yet.
        String sound_type = Secret810DBAPIHelper.get(Secret810DBAPIHelper.SOUND_TYPE, "");

        // First run: master on, with the first sound (index 0) chosen.
        if (sound_type.length() == 0) {
            btSound.setSelected(true);
            btSounds[0].setSelected(true);
        } else {
            if (sound_type.equals(SOUND_NONE_TYPE)) {
                btSound.setSelected(false);
                for (int i = 0, len = btSounds.length; i < len; i++) {
                    btSounds[i].setSelected(false);
                }
            } else {
                btSound.setSelected(true);
                // Any other stored value is parsed as an index into btSounds; for example, "2"
                // selects the third sound button.
                int sound_index = Integer.parseInt(sound_type);
                btSounds[sound_index].setSelected(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        boolean isSelected = btSound.isSelected();
        if (isSelected) {
            int selected = -1;
            // Takes the first chosen sound; the click rules allow at most one.
            for (int i = 0, len = btSounds.length; i < len; i++) {
                if (btSounds[i].isSelected()) {
                    selected = i;
                    break;
                }
            }
            // The master toggle is on but no sound is chosen: a toast is shown and nothing is
            // saved, so the activity stays open.
            if (selected == -1 && isSelected) {
                Toast.show(getString(R.string.toast_select_sound));
                return;
            }

            // For example, with the second sound chosen this stores "1".
            Secret810DBAPIHelper.set(Secret810DBAPIHelper.SOUND_TYPE, Integer.toString(selected));
        } else {
            // When the master toggle is off, SOUND_NONE is stored whatever the sound buttons show.
            Secret810DBAPIHelper.set(Secret810DBAPIHelper.SOUND_TYPE, Integer.toString(TYPEDEF.SOUND_NONE));
        }

        // Saving happens before super.onBackPressed finishes the activity, so the setting is
        // written before the screen closes.
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
