/*
 * Shows Android toasts from any thread by posting them to a handler given once at startup. A debug
 * variant shows only when debug mode was on at init.
 */
package com.bradalia.secret810.common;

import android.content.Context;
import android.os.Handler;

public class Toast
{
    private static Handler handler = null;
    private static Context context = null;
    private static boolean debug   = false;

    /**
     * Must run before any show or debug call, because show uses the stored handler and context
     * without a null check.
     */
    static public void init(Context context, Handler handler, boolean debug_mode)
    {
        Toast.handler = handler;
        Toast.context = context;
        Toast.debug = debug_mode;
    }

    static public void debug(String text)
    {
        debug(text, false);
    }

    static public void debug(String text, final boolean longTime)
    {
        if (debug == false) return;

        show(text, longTime);
    }

    static public void show(String text)
    {
        show(text, false);
    }

    static public void show(int resid)
    {
        show(context.getResources().getString(resid), false);
    }

    static public void show(final String text, final boolean longTime)
    {
        // Posting moves the toast onto the handler's thread, so callers on worker threads can use
        // it.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                android.widget.Toast.makeText(context, text, longTime ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

}
