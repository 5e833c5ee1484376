package com.bradalia.secret810.common;

import android.app.Activity;
import android.os.SystemClock;

/**
 * Back twice closes the activity: the first press shows the message, a second press within
 * BACK_INTERVAL finishes it.
 */
public class ActivityCtrler
{
    private static final long BACK_INTERVAL = 2000;

    private final Activity activity;
    private final int resid;
    private long backPressedAt = 0;

    public ActivityCtrler(Activity activity, int resid)
    {
        this.activity = activity;
        this.resid = resid;
    }

    public void onBackPressed()
    {
        long now = SystemClock.elapsedRealtime();
        if (backPressedAt != 0 && now - backPressedAt <= BACK_INTERVAL)
        {
            activity.finish();
            return;
        }
        backPressedAt = now;
        Toast.show(resid);
    }
}
