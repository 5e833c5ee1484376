package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalia.secret810.R;
import com.bradalia.secret810.UartService;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part, the phone around the app, on Robolectric: answers permission requests (allow,
 * unless told to refuse), gives ShadowMediaPlayer its media info and prints each sound loaded,
 * hands the bound UartService's binder over, sends the Bluetooth adapter's state broadcasts, takes
 * each activity the app starts and creates it, hands results back to the caller, and runs the
 * clock. It also starts the stand-ins (device, app server, store page) and the SMTP server
 * (GreenMail), and points the settings at them. Shared by the start and the tests.
 */
public class Host
{
    private static final long STEP = 100;
    private static final int MEDIA_MS = 5 * 60 * 1000;

    private static AppServer server;
    private static StorePage store;
    private static GreenMail mail;

    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public final Stimulator device;
    public final PrintStream out;

    /** What the user answers to a permission request. */
    public boolean allowPermissions = true;
    /** Real time given to the app's own threads (HTTP, store check) at each step. */
    public long realMsPerStep = 0;

    /** Everything shown: screens opened, toasts, dialogs, outside intents (VIEW, CALL, DIAL, chooser). */
    public final List<String> screens = new ArrayList<>();
    public final List<String> toasts = new ArrayList<>();
    public final List<String> dialogs = new ArrayList<>();
    public final List<Intent> intents = new ArrayList<>();

    private final List<Screen> stack = new ArrayList<>();
    private final List<Dialog> seenDialogs = new ArrayList<>();
    private final List<Object> answered = new ArrayList<>();
    private boolean bluetoothOn;
    // Any activity reads the started activities that the instrumentation keeps.
    private final Activity probe = new Activity();

    private static class Screen
    {
        ActivityController<? extends Activity> controller;
        Activity caller;
        Intent intent;
        boolean resumed;
    }

    public Host(PrintStream out) throws Exception
    {
        this.out = out;
        // A fresh phone: the support library keeps its broadcast manager in a static field.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Each sound the app loads is printed by its raw name and lasts minutes, so a looping one
        // plays on while the clock runs.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            String source = ReflectionHelpers.getField(ds, "dataSource");
            log("sound: " + app.getResources().getResourceEntryName(Integer.parseInt(Uri.parse(source).getLastPathSegment())));
            return new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0);
        });
        Intent bind = new Intent(app, UartService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class),
                Robolectric.setupService(UartService.class).onBind(bind));
        device = new Stimulator(adapter, out);
        bluetoothOn = adapter.isEnabled();

        // Fresh stand-ins for each run, on the same ports.
        if (server != null)
        {
            server.stop();
            store.stop();
        }
        server = new AppServer();
        server.out = out;
        store = new StorePage();
        store.out = out;
        store.versions.put(app.getPackageName(), app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        if (mail == null)
        {
            mail = new GreenMail(ServerSetupTest.SMTP);
            mail.start();
        }
        else
        {
            mail.reset();
        }
        System.setProperty("mail.smtp.password", "placeholder");
        mail.setUser(app.getString(R.string.crash_log_sender_id), app.getString(R.string.crash_log_sender_id),
                System.getProperty("mail.smtp.password"));
        System.setProperty("market.url", StorePage.URL);
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", Integer.toString(ServerSetupTest.SMTP.getPort()));
    }

    public AppServer server()
    {
        return server;
    }

    public StorePage store()
    {
        return store;
    }

    public GreenMail mail()
    {
        return mail;
    }

    /** Starts the app as the phone's launcher does. */
    public Activity launch()
    {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(intent, null);
    }

    private Activity open(Intent intent, Activity caller)
    {
        Class<? extends Activity> cls;
        try
        {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
        Screen top = top(false);
        if (top != null && top.resumed)
        {
            top.controller.pause();
            top.resumed = false;
        }
        Screen screen = new Screen();
        screen.controller = Robolectric.buildActivity(cls, intent);
        screen.caller = caller;
        screen.intent = intent;
        stack.add(screen);
        log("screen: " + cls.getSimpleName());
        screens.add(cls.getSimpleName());
        screen.controller.setup();
        screen.resumed = true;
        return screen.controller.get();
    }

    private Screen top(boolean live)
    {
        for (int i = stack.size() - 1; i >= 0; i--)
        {
            if (!live || !stack.get(i).controller.get().isFinishing())
            {
                return stack.get(i);
            }
        }
        return null;
    }

    /** The activity the user sees, or null when the app has closed. */
    public Activity top()
    {
        Screen top = top(true);
        return top == null ? null : top.controller.get();
    }

    /** Runs the clock for ms of simulated time. */
    public void run(long ms)
    {
        for (long t = 0; t < ms; t += STEP)
        {
            step();
        }
    }

    /** Runs the clock until the condition holds, for at most ms of simulated time. */
    public boolean runUntil(long ms, BooleanSupplier condition)
    {
        for (long t = 0; t < ms; t += STEP)
        {
            if (condition.getAsBoolean())
            {
                return true;
            }
            step();
        }
        return condition.getAsBoolean();
    }

    private void step()
    {
        if (realMsPerStep > 0)
        {
            try
            {
                Thread.sleep(realMsPerStep);
            }
            catch (InterruptedException ignored)
            {
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(STEP, TimeUnit.MILLISECONDS);
        bluetooth();
        device.tick();
        frame();
        started();
        permissions();
        finished();
        shown();
    }

    /** The screen's refresh: draws the top screen, which moves what animates by scrolling (the drawer). */
    private void frame()
    {
        Activity top = top();
        if (top != null && top.getWindow() != null)
        {
            top.getWindow().getDecorView().draw(new Canvas());
        }
    }

    private void bluetooth()
    {
        if (adapter.isEnabled() == bluetoothOn)
        {
            return;
        }
        bluetoothOn = adapter.isEnabled();
        log("bluetooth: " + (bluetoothOn ? "on" : "off"));
        broadcast(bluetoothOn ? BluetoothAdapter.STATE_TURNING_ON : BluetoothAdapter.STATE_TURNING_OFF);
        broadcast(bluetoothOn ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
    }

    private void broadcast(int state)
    {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void started()
    {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(probe).getNextStartedActivityForResult()) != null)
        {
            Intent intent = next.intent;
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName()))
            {
                open(intent, next.requestCode >= 0 ? top() : null);
            }
            else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()))
            {
                log("intent: " + intent.getAction() + " " + (intent.getData() != null ? intent.getData() : ""));
                intents.add(intent);
            }
        }
    }

    private void permissions()
    {
        Activity top = top();
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (request == null || answered.contains(request))
        {
            return;
        }
        answered.add(request);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allowPermissions)
        {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        log("permission: " + (allowPermissions ? "allowed " : "refused ") + Arrays.toString(request.requestedPermissions));
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void finished()
    {
        for (int i = stack.size() - 1; i >= 0; i--)
        {
            Screen screen = stack.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing())
            {
                continue;
            }
            stack.remove(i);
            log("closed: " + activity.getClass().getSimpleName());
            if (screen.caller != null)
            {
                shadowOf(screen.caller).receiveResult(screen.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            if (screen.resumed)
            {
                screen.controller.pause();
            }
            screen.controller.stop().destroy();
        }
        Screen top = top(true);
        if (top != null && !top.resumed)
        {
            top.controller.resume();
            top.resumed = true;
        }
    }

    private void shown()
    {
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (int i = toasts.size(); i < shown.size(); i++)
        {
            String text = ReflectionHelpers.getField(Shadow.extract(shown.get(i)), "text");
            log("toast: " + text);
            toasts.add(text);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            if (!seenDialogs.contains(dialog) && owned(dialog))
            {
                seenDialogs.add(dialog);
                TextView content = dialog.findViewById(R.id.tvContent);
                String text = content != null ? content.getText().toString() : dialog.toString();
                log("dialog: " + text);
                dialogs.add(text);
            }
        }
    }

    /** The dialog on top, if one of this run's screens shows it. */
    public Dialog dialog()
    {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
        {
            if (shown.get(i).isShowing() && owned(shown.get(i)))
            {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Whether one of this run's screens shows the dialog (a late answer can reach an earlier run's screen). */
    private boolean owned(Dialog dialog)
    {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity))
        {
            context = ((ContextWrapper) context).getBaseContext();
        }
        for (Screen screen : stack)
        {
            if (screen.controller.get() == context)
            {
                return true;
            }
        }
        return false;
    }

    /** The view of that id name on the showing dialog, else on the top screen. */
    public View view(String name)
    {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        Dialog dialog = dialog();
        View view = dialog != null ? dialog.findViewById(id) : null;
        if (view == null && dialog == null && top() != null)
        {
            view = top().findViewById(id);
        }
        return view;
    }

    /** Taps the view as a user does: only a shown, enabled view answers. */
    public boolean tap(String name)
    {
        View view = view(name);
        boolean tapped = view != null && view.isShown() && view.isEnabled() && view.hasOnClickListeners();
        log("tap: " + name + (tapped ? "" : " (nothing happens)"));
        tapped = tapped && view.performClick();
        step();
        return tapped;
    }

    /** Waits up to ms for the view to be there and enabled, then taps it. */
    public boolean tapWhenShown(String name, long ms)
    {
        runUntil(ms, () -> view(name) != null && view(name).isShown() && view(name).isEnabled());
        return tap(name);
    }

    /** The back key. */
    public void back()
    {
        log("back");
        top().onBackPressed();
        step();
    }

    private void log(String s)
    {
        if (out != null)
        {
            out.println(s);
        }
    }
}
