/*
 * Sets up process-wide services when the app starts and replaces the default crash handler. An
 * uncaught exception on any thread then opens a bug-report screen with the stack trace and ends
 * the process.
 */
package com.bradalia.secret810;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;

import com.bradalia.secret810.common.Toast;
import com.bradalia.secret810.db.DB_SECRET810;
import com.bradalia.secret810.ui.BugReportActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;

public class Secret810Application extends Application
{
    private UncaughtExceptionHandler mUncaughtExceptionHandler;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Keeps the previous default handler before installing the new one.
        mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandlerApplication());

        // Toast must be initialized before anything shows a toast; this Handler is bound to the
        // main thread, where Application.onCreate runs.
        Toast.init(this, new Handler(), TYPEDEF._DEBUG);

        new DB_SECRET810(this);
    }

    private String getStackTrace(Throwable throwable)
    {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        Throwable cause = throwable;
        // Walks the cause chain and prints each throwable in turn into one string.
        while (cause != null)
        {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        final String stacktraceAsString = result.toString();
        printWriter.close();
        return stacktraceAsString;
    }

    private class UncaughtExceptionHandlerApplication implements UncaughtExceptionHandler
    {

        @Override
        public void uncaughtException(Thread thread, Throwable throwable)
        {
            String stack_trace = getStackTrace(throwable);

            Intent intent = new Intent(getApplicationContext(), BugReportActivity.class);
            // The trace is cut to its first 4096 characters before it is sent as an Intent extra.
            intent.putExtra("stack_trace", stack_trace.length() > 4096 ? stack_trace.substring(0, 4096) : stack_trace);

            // Required because the activity is started from the application context, not from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);

            // Ends the process instead of returning to the crashed thread; System.exit(2) runs
            // only if the kill has not already ended it.
            Process.killProcess(Process.myPid());
            System.exit(2);
        }

    }

}
