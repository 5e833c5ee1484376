/*
 * Runs MainActivity's Bluetooth session against the device simulated by Host, checking the
 * commands written to it, logged as strings in received, and how status packets show in icons,
 * voice prompts and toasts. Most tests wait until btUp is enabled, taken as the sign that a
 * session is live. Packets go in through notifyApp and are handled by idling the main looper,
 * while host.run advances simulated time.
 */
package com.bradalia.secret810.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.bradalia.secret810.R;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceSessionTest
{
    private Host host;
    private MainActivity main;

    /** The main screen as the menu opens it, with Bluetooth on or off. */
    private void open(boolean bluetoothOn) throws Exception
    {
        // Set before Host and the screen are created, so the screen starts with Bluetooth already
        // on or off.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        host = new Host(null);
        host.app.startActivity(new Intent(host.app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.run(100);
        main = (MainActivity) host.top();
    }

    private boolean controlsOn()
    {
        // An enabled btUp counts as controls on; ended() adds that btPower is no longer selected.
        return main.findViewById(R.id.btUp).isEnabled();
    }

    private void session() throws Exception
    {
        open(true);
        assertTrue(host.runUntil(10000, this::controlsOn));
    }

    private int background(int id)
    {
        // Icons are compared as the drawable resource ids their backgrounds were created from.
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private int voice()
    {
        // voice is the screen's private prompt player; while it is null, 0 is returned.
        MediaPlayer voice = ReflectionHelpers.getField(main, "voice");
        return voice == null ? 0 : shadowOf(voice).getSourceResId();
    }

    private void packet(int offReason, int level, int battery, int electrode, int done, int seconds)
    {
        // Twelve bytes: 0x30, the off reason, two fixed 1s, level, battery index, electrode, fixed
        // 0 and 30, the done flag, then seconds as big-endian 16 bits, so 3700 goes in as 0x0E,
        // 0x74 and larger values keep only their low 16 bits.
        host.device.notifyApp(new byte[]{0x30, (byte) offReason, 1, 1, (byte) level, (byte) battery, (byte) electrode, 0, 30,
                (byte) done, (byte) (seconds >> 8), (byte) seconds});
        // Handled at once, before the device's own next event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean ended()
    {
        return !main.findViewById(R.id.btPower).isSelected() && !controlsOn();
    }

    @Test
    public void sessionConnectsStartsAndFollowsThePackets() throws Exception
    {
        session();
        // Connecting writes 1000 then 2001, plays the start prompt and shows the first status:
        // electrode on, battery icon 6, strength 1 and layer icon 01.
        assertEquals(Arrays.asList("1000", "2001"), host.device.received);
        assertEquals(R.raw.start, voice());
        assertEquals(R.drawable.icon_elec_on, background(R.id.ivCharge));
        assertEquals(R.drawable.icon_battery_on6, background(R.id.ivBattery));
        assertEquals(R.drawable.icon_strength_on1, background(R.id.ivStatus));
        assertEquals(R.drawable.icon_led_01, background(R.id.ivLayer));

        // 62 s of running shows minute digits 0 and 1, since 62 s is 01:02.
        host.run(62000);
        assertEquals(R.drawable.icon_time0, background(R.id.ivMinute1));
        assertEquals(R.drawable.icon_time1, background(R.id.ivMinute2));

        // Switching the device's electrode value to 2 plays the connect prompt and turns the
        // charge icon off within about a second.
        host.device.electrode = 2;
        host.run(1100);
        assertEquals(R.raw.connect, voice());
        assertEquals(R.drawable.icon_elec_off, background(R.id.ivCharge));

        host.device.electrode = 1;
        // Running to about 901 s in all, 62 + 1.1 + 838 s, plays the timeout prompt and shows
        // minutes 15.
        host.run(900000 - 62000);
        assertEquals(R.raw.timeout, voice());
        assertEquals(R.drawable.icon_time1, background(R.id.ivMinute1));
        assertEquals(R.drawable.icon_time5, background(R.id.ivMinute2));
    }

    @Test
    public void roundsWithoutTheDeviceFlashToastAndPromptOnce() throws Exception
    {
        open(true);
        // With the device gone, the first 5 s give one toast_start_device toast and the power
        // prompt.
        host.device.present = false;
        host.run(5000);
        assertEquals(Arrays.asList(main.getString(R.string.toast_start_device)), host.toasts);
        assertEquals(R.raw.power, voice());
        MediaPlayer prompt = ReflectionHelpers.getField(main, "voice");

        host.run(5000);
        assertEquals(2, host.toasts.size());
        // Five more seconds add a second toast, but the voice player is the same object, so the
        // prompt was not started again, and no command was written.
        assertSame(prompt, ReflectionHelpers.getField(main, "voice"));
        assertTrue(host.device.received.isEmpty());
    }

    @Test
    public void upAndDownSendPlusAndMinusOnlyWhileControlsAreOn() throws Exception
    {
        open(true);
        main.findViewById(R.id.flPowerUp).performClick();
        assertTrue(host.device.received.isEmpty());

        assertTrue(host.runUntil(10000, this::controlsOn));
        // Each up tap, on btUp or flPowerUp, writes 2201 and raises the device level from 1 to 3,
        // shown as strength icon 3; a click before controls are on writes nothing.
        host.tap("btUp");
        host.tap("flPowerUp");
        host.run(200);
        assertEquals(3, host.device.level);
        assertEquals(R.drawable.icon_strength_on3, background(R.id.ivStatus));

        host.tap("btDown");
        host.tap("flPowerDown");
        // Three downs write 2202 three times, yet the device level ends at 1 rather than 0, and
        // the icon follows it.
        host.tap("btDown");
        host.run(200);
        assertEquals(Arrays.asList("1000", "2001", "2201", "2201", "2202", "2202", "2202"), host.device.received);
        assertEquals(1, host.device.level);
        assertEquals(R.drawable.icon_strength_on1, background(R.id.ivStatus));
    }

    @Test
    public void powerButtonStopsDisconnectsAndDebounces() throws Exception
    {
        session();
        // After 2 s of session, power writes 2002, drops the connection and ends the session; a
        // second tap straight away only toasts toast_processing_now.
        host.run(2000);
        host.tap("btPower");
        assertEquals("2002", host.device.received.get(host.device.received.size() - 1));
        assertFalse(host.device.isConnected());
        assertTrue(ended());

        host.tap("btPower");
        assertEquals(main.getString(R.string.toast_processing_now), host.toasts.get(host.toasts.size() - 1));
    }

    @Test
    public void offReasonsLowBatteryAndFinishedCycleEndTheSession() throws Exception
    {
        int[] toasts = {R.string.toast_off_reason_user, R.string.toast_off_reason_timeover, R.string.toast_off_reason_low_battery};
        session();
        for (int reason = 1; reason <= 3; reason++)
        {
            packet(reason, 1, 5, 1, 0, 10);
            assertTrue(ended());
            assertEquals(main.getString(toasts[reason - 1]), ShadowToast.getTextOfLatestToast());
            host.run(2000);
            host.tap("btPower");
            assertTrue(host.runUntil(10000, this::controlsOn));
        }

        // Off reason 0 with battery index 0 still ends the session, with the battery prompt.
        packet(0, 1, 0, 1, 0, 10);
        assertTrue(ended());
        assertEquals(R.raw.battery, voice());

        host.run(2000);
        host.tap("btPower");
        assertTrue(host.runUntil(10000, this::controlsOn));
        // With the device's cycle set to one minute, 61 s of running ends the session with the
        // close prompt.
        host.device.cycleMinutes = 1;
        host.run(61000);
        assertTrue(ended());
        assertEquals(R.raw.close, voice());
    }

    @Test
    public void bluetoothOffAtPowerOnIsEnabledThenScans() throws Exception
    {
        open(false);
        assertTrue(host.runUntil(10000, this::controlsOn));
        assertTrue(host.adapter.isEnabled());
        assertEquals(Arrays.asList("1000", "2001"), host.device.received);

        // Turning the adapter off ends the session and the connection; turning it on starts a new
        // one, with 2002 logged between the two start sequences.
        host.adapter.disable();
        host.run(200);
        assertTrue(ended());
        assertFalse(host.device.isConnected());

        // On again: the next session starts.
        host.adapter.enable();
        assertTrue(host.runUntil(10000, this::controlsOn));
        assertEquals(Arrays.asList("1000", "2001", "2002", "1000", "2001"), host.device.received);
    }

    @Test
    public void enableRequestResultScansOrToasts() throws Exception
    {
        open(false);
        // A cancelled result for request code 2 toasts toast_bluetooth_on_fail; an OK result with
        // the adapter enabled starts the session.
        shadowOf(main).callOnActivityResult(2, Activity.RESULT_CANCELED, null);
        host.run(100);
        assertEquals(main.getString(R.string.toast_bluetooth_on_fail), host.toasts.get(0));

        host.adapter.enable();
        host.run(100);
        shadowOf(main).callOnActivityResult(2, Activity.RESULT_OK, null);
        assertTrue(host.runUntil(10000, this::controlsOn));
    }

    @Test
    public void deviceWithoutUartEndsTheSession() throws Exception
    {
        open(true);
        // With uart off the device still connects, but within 2 s the session ends without any
        // command written.
        host.device.uart = false;
        assertTrue(host.runUntil(10000, () -> host.device.isConnected()));
        host.run(2000);
        assertTrue(ended());
        assertTrue(host.device.received.isEmpty());
    }

    @Test
    public void packetRules() throws Exception
    {
        session();
        // Elapsed seconds to MMSS, whole hours dropped: 0x0E74 is 3700 s, shown 01:40.
        packet(0, 1, 5, 1, 0, 0x0E74);
        // Read in display order, minute tens and units then second tens and units: 3700 s is 61
        // min 40 s, and only 01:40 is kept.
        int[] digits = {background(R.id.ivMinute1), background(R.id.ivMinute2), background(R.id.ivSecond1), background(R.id.ivSecond2)};
        assertEquals(Arrays.toString(new int[]{R.drawable.icon_time0, R.drawable.icon_time1, R.drawable.icon_time4, R.drawable.icon_time0}),
                Arrays.toString(digits));

        // Levels 1 to 8 pick their icon; above 8 leaves it; 0 shows the disabled one.
        packet(0, 8, 5, 1, 0, 1);
        assertEquals(R.drawable.icon_strength_on8, background(R.id.ivStatus));
        packet(0, 9, 5, 1, 0, 1);
        assertEquals(R.drawable.icon_strength_on8, background(R.id.ivStatus));
        packet(0, 0, 5, 1, 0, 1);
        assertEquals(R.drawable.icon_strength_disable, background(R.id.ivStatus));

        // The battery field indexes the icons; an index past them changes nothing and keeps on.
        packet(0, 1, 2, 1, 0, 1);
        // Index 2 shows on3 and index 5 showed on6, so the icon is one above the index.
        assertEquals(R.drawable.icon_battery_on3, background(R.id.ivBattery));
        packet(0, 1, 6, 1, 0, 1);
        assertEquals(R.drawable.icon_battery_on3, background(R.id.ivBattery));
        assertTrue(controlsOn());

        // "ff" packets are ignored.
        host.device.notifyApp(new byte[]{(byte) 0xff, 1, 1, 1, 5, 0, 1, 0, 30, 1, 0, 0});
        host.run(200);
        assertTrue(controlsOn());
        assertEquals(R.drawable.icon_battery_on3, background(R.id.ivBattery));
    }
}
