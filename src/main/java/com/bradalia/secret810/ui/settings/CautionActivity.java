/*
 * Runs a four-page caution walkthrough in a ViewPager, with four step-indicator images and a Next
 * button. The adapter creates one Caution fragment per page, and the page listener keeps the
 * indicator matching the current page while relabelling the button on the last page. Next advances
 * one page, or finishes the activity with a fade on the last page. The page count of four appears
 * in getCount, in the ivStep size, in POINT_COUNT and in the index 3 checks, so all of these must
 * change together.
 */
package com.bradalia.secret810.ui.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bradalia.secret810.R;
import com.bradalia.secret810.common.Activity_;

@SuppressLint("NewApi")
public class CautionActivity extends Activity_{

    private Button btNext = null;
    private ImageView[] ivStep = null;

    private ViewPager pager = null;
    private CautionPagerAdapter cautionPagerAdapter = null;

    /**
     * Set when a page is selected and cleared when scrolling settles to idle; nothing else in this
     * class reads it.
     */
    private boolean isPageChanged = false;

    /**
     * Overridden methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caution);

        findViewById(R.id.flClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CautionActivity.this.finish();
                // Called right after finish so that the exit plays as a fade instead of the
                // default window animation.
                CautionActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        cautionPagerAdapter = new CautionPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(cautionPagerAdapter);
        pager.setOnPageChangeListener(new PageChangeListener());

        btNext = (Button)findViewById(R.id.btNext);

        ivStep = new ImageView[4];

        ivStep[0] = (ImageView)findViewById(R.id.ivStep1);
        ivStep[1] = (ImageView)findViewById(R.id.ivStep2);
        ivStep[2] = (ImageView)findViewById(R.id.ivStep3);
        ivStep[3] = (ImageView)findViewById(R.id.ivStep4);

        btNext.setText(getString(R.string.btn_next));
        // The first dot is selected by hand because the pager does not report page 0 through
        // onPageSelected when the adapter is first set.
        ivStep[0].setSelected(true);

        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pageIndex = pager.getCurrentItem();
                // Index 3 is the last page. For example, a tap on page 1 moves to page 2, while a
                // tap on page 3 finishes the activity.
                if(pageIndex < 3){
                    pager.setCurrentItem(++pageIndex);
                } else {
                    CautionActivity.this.finish();
                    CautionActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Inner classes
     */
    private class CautionPagerAdapter extends FragmentStatePagerAdapter {

        public CautionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The state adapter may discard off-screen fragments and call this again, so each call
         * builds a new instance; positions outside 0 to 3 get null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new Caution1Fragment();
                    break;
                case 1:
                    fragment = new Caution2Fragment();
                    break;
                case 2:
                    fragment = new Caution3Fragment();
                    break;
                case 3:
                    fragment = new Caution4Fragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the four entries of ivStep and the last-page index 3 used by the Next
            // button and onPageSelected.
            return 4;
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            isPageChanged = true;
            final int POINT_COUNT = 4;

            ImageView iv = null;

            // Exactly one dot ends up selected, the one whose index equals the new page.
            for(int i = 0; i < POINT_COUNT; i++){
                iv = ivStep[i];
                iv.setSelected(i == position);
            }

            // On the last page the Next button reads as a confirm label, matching its finishing
            // behaviour in the click handler.
            if(position == 3){
                btNext.setText(getString(R.string.btn_confirm_ok));
            } else {
                btNext.setText(getString(R.string.btn_next));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state){
                case ViewPager.SCROLL_STATE_IDLE:
                    if(isPageChanged){
                        isPageChanged = false;
                    }
                    break;
            }
        }
    }
}
