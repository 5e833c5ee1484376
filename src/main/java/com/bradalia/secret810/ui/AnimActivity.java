/*
 * Plays the splash animation after the intro screen. It picks a background from the stored skin
 * setting and a first frame from the parity of the stored launch count. After 300 ms it increments
 * that count and starts a frame animation. 1.2 s later it fades in an overlay layer. When the fade
 * ends, the screen closes and opens MenuActivity unless back was pressed. Both reads of the count
 * see the same stored value, so the first frame and the animation come from the same a/b pair.
 */
package com.bradalia.secret810.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bradalia.secret810.R;
import com.bradalia.secret810.TYPEDEF;
import com.bradalia.secret810.common.Activity_;
import com.bradalia.secret810.db.Secret810DBAPIHelper;

public class AnimActivity extends Activity_
{
    // NOTICE ------------------------------------------- //
    private final static String tag = "AnimActivity";
    // -------------------------------------------------- //

    // NOTICE ------------------------------------------- //
    private FrameLayout flBackground = null;
    private ImageView ivAnimation = null;
    private ImageView ivLayer = null;
    // -------------------------------------------------- //

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anim);

        // NOTICE ------------------------------------------- //
        flBackground = (FrameLayout)findViewById(R.id.flBackground);
        // The skin type is stored as text and parsed with parseInt, so the stored value must be a
        // decimal integer. The default is SKIN_1's number. A value matching none of the three
        // cases leaves the layout's own background.
        switch (Integer.parseInt(Secret810DBAPIHelper.get(Secret810DBAPIHelper.ANIM_BACKGROUND_TYPE,
                Integer.toString(TYPEDEF.SKIN_1)))) {
            case TYPEDEF.SKIN_1:
                flBackground.setBackgroundResource(R.drawable.bg_intro);
                break;
            case TYPEDEF.SKIN_2:
                flBackground.setBackgroundResource(R.drawable.bg_intro2);
                break;
            case TYPEDEF.SKIN_3:
                flBackground.setBackgroundResource(R.drawable.bg_intro3);
                break;
        }
        
        ivAnimation = (ImageView)findViewById(R.id.ivAnimation);
        ivLayer = (ImageView)findViewById(R.id.ivLayer);

        // :: 실행 횟수의 짝/홀에 따라 인트로 이미지를 번갈아 사용한다.
        if (Integer.parseInt(Secret810DBAPIHelper.get(Secret810DBAPIHelper.EXECUTE_COUNT, "0")) % 2 == 0) {
            // Even counts, including the default 0 on a first run, show the a1 frame. Odd counts
            // show b1.
            ivAnimation.setBackgroundResource(R.drawable.icon_intro_a1);
        } else {
            ivAnimation.setBackgroundResource(R.drawable.icon_intro_b1);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The count is read again and stored incremented, so the next launch takes the
                // other branch. For example, a stored 4 becomes 5.
                int cnt = Integer.parseInt(Secret810DBAPIHelper.get(Secret810DBAPIHelper.EXECUTE_COUNT, "0"));
                Secret810DBAPIHelper.set(Secret810DBAPIHelper.EXECUTE_COUNT, Integer.toString(cnt + 1));

                // cnt is the value before the increment, so it matches the parity chosen in
                // onCreate. A count of 4 gives icon_intro_a1 and then splash1.
                if (cnt % 2 == 0) {
                    ivAnimation.setBackgroundResource(R.anim.splash1);
                } else {
                    ivAnimation.setBackgroundResource(R.anim.splash2);
                }

                // The background set from R.anim.splash1 or splash2 is cast to AnimationDrawable,
                // so those resources must be frame animations.
                AnimationDrawable ad = (AnimationDrawable)ivAnimation.getBackground();
                ad.start();

                // 1200 ms after the frame animation starts, the overlay is made visible and faded
                // with R.anim.alpha.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivLayer.setVisibility(View.VISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(AnimActivity.this, R.anim.alpha);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The screen is closed first, and the fade pair replaces the
                                // default transition.
                                finish();
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                                // Checking isBackPressed from Activity_ keeps MenuActivity from
                                // opening once the user has backed out during the animation.
                                if (!isBackPressed()) {
                                    Intent menuActivity = new Intent(AnimActivity.this, MenuActivity.class);
                                    startActivity(menuActivity);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        ivLayer.startAnimation(anim);
                    }
                }, 1200);
            }
        }, 300);
        // ---------------------------------------------------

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
}
