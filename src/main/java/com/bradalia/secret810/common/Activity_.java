/*
 * Base activity that records whether the back button was pressed. The flag is set after the normal
 * back handling, and nothing in this class clears it.
 */
package com.bradalia.secret810.common;

import android.support.v4.app.FragmentActivity;

public class Activity_ extends FragmentActivity
{
    private boolean isBackPressed = false;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        isBackPressed = true;
    }

    public boolean isBackPressed()
    {
        return isBackPressed;
    }
}
