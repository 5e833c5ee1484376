/*
 * Shows a crash report screen for a stack trace passed in the launching intent. Pressing OK sends
 * the trace two ways: as a Crash POST to the server, and as an email on a background thread. The
 * screen then closes. Without a "stack_trace" extra, the layout is shown but the button gets no
 * listener.
 */
package com.bradalia.secret810.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bradalia.secret810.R;
import com.bradalia.secret810.common.Android;
import com.bradalia.secret810.common.GMailSender;
import com.bradalia.secret810.common.Toast;
import com.bradalia.secret810.http.api.Crash;
import com.bradalia.secret810.http.json.JSCrashReq;

public class BugReportActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bugreport);

        Intent intent = getIntent();
        // Returning here leaves btOk without a click listener, so the screen stays open until the
        // user leaves it.
        if (intent == null || intent.hasExtra("stack_trace") == false) {
            return;
        }

        final String stack_trace = intent.getStringExtra("stack_trace");
        View btOk = findViewById(R.id.btOk);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null, so this screen never sees the upload's outcome.
                new Crash(getApplicationContext()).send(null, new JSCrashReq(Android.getType(), Android.getVersion(), Android.getDevice(), "crash", stack_trace));
                // The mail send runs on its own thread, keeping that work off the main thread. The
                // thread goes on after finish() below.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Sender and recipient come from string resources. The password is
                            // read from the "mail.smtp.password" system property.
                            GMailSender sender = new GMailSender(getString(R.string.crash_log_sender_id),
                                    System.getProperty("mail.smtp.password"));
                            sender.sendMail(getString(R.string.crash_log_title), stack_trace,
                                    getString(R.string.crash_log_sender_id), getString(R.string.crash_log_recver_id));

                            // The toast is reached only if sendMail returned without throwing.
                            Toast.show(R.string.error_app_crash_complete);
                        }
                        catch (Exception e) {
                            // Any failure is only printed, and the user sees no message.
                            e.printStackTrace();
                        }
                    }
                }).start();

                // The activity closes right after starting the thread, without waiting for either
                // send to finish.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
