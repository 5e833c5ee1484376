/*
 * Each test builds its own Host and starts the crash-report screen from the application context
 * with the given intent. Results are read from the host's mail server, so the test with a trace
 * waits for both the toast and the posted crash report before checking that exactly one message
 * arrived with the expected subject, body and recipient.
 */
package com.bradalia.secret810.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bradalia.secret810.R;

import com.icegreen.greenmail.util.GreenMailUtil;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jakarta.mail.internet.MimeMessage;

/** The crash report: OK mails the trace and toasts; without a trace OK does nothing. */
@RunWith(RobolectricTestRunner.class)
public class CrashMailTest
{
    private Host open(Intent intent) throws Exception
    {
        Host host = new Host(null);
        host.realMsPerStep = 50;
        // The new-task flag is needed because the start comes from the application context, not
        // from an activity.
        host.app.startActivity(intent.setClass(host.app, BugReportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.run(100);
        return host;
    }

    @Test
    public void okMailsTheTraceAndToasts() throws Exception
    {
        Host host = open(new Intent().putExtra("stack_trace", "java.lang.NullPointerException\n\tat Main.run"));
        host.tap("btOk");
        assertTrue(host.runUntil(20000, () -> !host.toasts.isEmpty()));
        // The same tap posts the report; let it arrive before the next test.
        host.runUntil(10000, () -> !host.server().crashes.isEmpty());

        MimeMessage[] mails = host.mail().getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals(host.app.getString(R.string.crash_log_title), mails[0].getSubject());
        // CRLF line ends are turned back into \n, so the body must otherwise match the extra
        // exactly.
        assertEquals("java.lang.NullPointerException\n\tat Main.run", GreenMailUtil.getBody(mails[0]).replace("\r\n", "\n"));
        assertEquals(host.app.getString(R.string.crash_log_recver_id), mails[0].getAllRecipients()[0].toString());
        assertEquals(host.app.getString(R.string.error_app_crash_complete), host.toasts.get(0));
    }

    @Test
    public void withoutATraceOkDoesNothing() throws Exception
    {
        Host host = open(new Intent());
        host.tap("btOk");
        host.run(1000);
        assertEquals(0, host.mail().getReceivedMessages().length);
        assertTrue(host.toasts.isEmpty());
    }
}
