/*
 * Exercises the app's version check, crash upload and store-version display under Robolectric,
 * driving screens through Host, which runs a simulated clock and records dialogs, toasts and
 * outside intents. Each test first calls host() to build a fresh Host, whose local HTTP server and
 * store page answer the app. Tests set the versions those hold before opening an activity, wait
 * with runUntil for the app's background request, then assert on what Host and the server
 * recorded.
 */
package com.bradalia.secret810.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bradalia.secret810.R;
import com.bradalia.secret810.ui.permission.PermissionActivity;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import host.AppServer;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The app's server and the store page: update check at the menu, crash post, store version. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest
{
    /**
     * Set by host(); open, text and every test read it, so host() must run first.
     */
    private Host host;

    /** The phone, after the permissions were allowed at the intro. */
    private Host host() throws Exception
    {
        host = new Host(null);
        // Host sleeps this many real milliseconds in each 100 ms simulated step, giving the app's
        // HTTP threads time to answer; at 0 runUntil could spend its whole simulated budget before
        // any response arrives.
        host.realMsPerStep = 50;
        // The opened screens start with the permissions already held, as after the intro.
        shadowOf(host.app).grantPermissions(PermissionActivity.DEFAULT_PERMISSIONS);
        return host;
    }

    private Activity open(Class<? extends Activity> cls, Intent intent) throws Exception
    {
        // A null intent becomes an empty one aimed at cls; NEW_TASK is needed to start from the
        // application context. Host creates the activity in its next step, and run(100) gives
        // exactly one 100 ms step.
        host.app.startActivity((intent != null ? intent : new Intent()).setClass(host.app, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.run(100);
        return host.top();
    }

    private String text(int id)
    {
        // Reads from whatever activity is on top now; a missing view or closed app throws.
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    @Test
    public void anotherVersionShowsUpdateAndOkOpensMarket() throws Exception
    {
        host();
        // The app sends 1.00 and the minimum stays 1.00, so the server answers 200 with a newer
        // app_version: the optional update dialog.
        host.server().latestVersion = "1.01";
        Activity menu = open(MenuActivity.class, null);
        assertTrue(host.runUntil(10000, () -> !host.dialogs.isEmpty()));

        // App-Version comes from the request header; the other keys are query parameters.
        Map<String, String> auth = host.server().auths.get(0);
        assertEquals("1.00", auth.get("App-Version"));
        assertEquals("Android", auth.get("os_type"));
        assertTrue(auth.containsKey("os_version") && auth.containsKey("device_id") && auth.containsKey("device_model"));
        assertEquals(menu.getString(R.string.popup_update), host.dialogs.get(0));

        host.tap("btOk");
        // OK opens marketUrl as an outside intent, which Host records instead of launching.
        assertEquals(host.server().marketUrl, host.intents.get(0).getDataString());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void notAcceptableShowsForcedUpdateAndCancelClosesMenu() throws Exception
    {
        host();
        // The app's 1.00 compares below 2.00, so the server answers 406, shown as the forced
        // update.
        host.server().minimumVersion = "2.00";
        Activity menu = open(MenuActivity.class, null);
        assertTrue(host.runUntil(10000, () -> !host.dialogs.isEmpty()));
        assertEquals(menu.getString(R.string.popup_force_update), host.dialogs.get(0));

        host.tap("btCancel");
        assertTrue(menu.isFinishing());
    }

    @Test
    public void crashReportOkPostsTheReport() throws Exception
    {
        host();
        open(BugReportActivity.class, new Intent().putExtra("stack_trace", "java.lang.IllegalStateException: boom"));
        host.tap("btOk");
        // The server adds crashes on its own thread; the condition is read between steps.
        assertTrue(host.runUntil(10000, () -> !host.server().crashes.isEmpty()));
        // The same tap mails the report; let it go before the next test.
        host.runUntil(20000, () -> !host.toasts.isEmpty());

        JsonObject report = host.server().crashes.get(0);
        assertEquals("java.lang.IllegalStateException: boom", report.get("stack_trace").getAsString());
        assertEquals("Android", report.get("os_type").getAsString());
        assertTrue(report.has("os_version") && report.has("device_model") && report.has("category"));
    }

    @Test
    public void drawerShowsTheStoreVersionAndUpdateOpensTheStore() throws Exception
    {
        host();
        // Host first sets the installed versionName here; 1.01 makes the store newer.
        host.store().versions.put(host.app.getPackageName(), "1.01");
        open(MainActivity.class, null);
        assertTrue(host.runUntil(10000, () -> text(R.id.tvVersionDescription).length() > 0));
        assertEquals(host.app.getString(R.string.gnb_version) + "1.00", text(R.id.tvVersion));
        assertEquals(host.app.getString(R.string.gnb_version_update), text(R.id.tvVersionDescription));

        // Ten steps of drawing let the drawer finish sliding; tap only works on a shown view.
        host.tap("flList");
        host.run(1000);
        host.tap("btUpdate");
        assertEquals("market://details?id=com.bradalia.secret810", host.intents.get(0).getDataString());
    }

    @Test
    public void errorPathsLeaveTheMenuAndDrawerUsable() throws Exception
    {
        // Same version: no dialog.
        host();
        open(MenuActivity.class, null);
        // Equal versions give 200 with the same app_version, so no dialog follows.
        assertTrue(host.runUntil(10000, () -> !host.server().auths.isEmpty()));
        host.run(1000);
        assertTrue(host.dialogs.isEmpty());

        // Server down.
        host.server().stop();
        open(MenuActivity.class, null);
        host.run(1000);
        assertTrue(host.dialogs.isEmpty());

        // An answer that is no JSON.
        HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", AppServer.PORT), 0);
        AtomicInteger asked = new AtomicInteger();
        garbage.createContext("/", ex -> {
            asked.incrementAndGet();
            byte[] page = "<html>maintenance</html>".getBytes();
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        garbage.start();
        try
        {
            open(MenuActivity.class, null);
            // This server records no auths, so the counter shows a request arrived.
            assertTrue(host.runUntil(10000, () -> asked.get() > 0));
            host.run(1000);
        }
        finally
        {
            // Frees the port even when an assertion fails; otherwise the next Host could not bind
            // it.
            garbage.stop(0);
        }
        assertTrue(host.dialogs.isEmpty());
        // The menu still works: btExecute opens MainActivity.
        host.tap("btExecute");
        assertEquals(MainActivity.class, host.top().getClass());

        // Store page without the package, then unreachable: up to date, no update button.
        host.store().versions.clear();
        assertTrue(host.runUntil(10000, () -> text(R.id.tvVersionDescription).length() > 0));
        assertEquals(host.app.getString(R.string.gnb_version_ok), text(R.id.tvVersionDescription));
        assertFalse(host.view("btUpdate").isEnabled());
        assertNull(com.bradalia.secret810.common.MarketVersionChecker.getMarketVersion("com.bradalia.secret810.none"));
        // Port 1 on loopback refuses connections, so the lookup gives null; the next Host resets
        // market.url.
        System.setProperty("market.url", "http://127.0.0.1:1/");
        assertNull(com.bradalia.secret810.common.MarketVersionChecker.getMarketVersion("com.bradalia.secret810"));
    }
}
