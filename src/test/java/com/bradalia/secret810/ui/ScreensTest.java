/*
 * Checks the screens outside the device session one at a time: intro, splash, menu, the main
 * screen's drawer and music button, and the caution, skin, sound and help settings. open returns
 * whatever is on top 100 ms after the start, so each later open lands above the screens already
 * running. Stored choices are set or read through Secret810DBAPIHelper around each screen, and
 * outcomes come from backgrounds, selection state, private MediaPlayer fields, and the toasts,
 * dialogs and intents the host records.
 */
package com.bradalia.secret810.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.TextView;

import com.bradalia.secret810.R;
import com.bradalia.secret810.db.Secret810DBAPIHelper;
import com.bradalia.secret810.ui.settings.CautionActivity;
import com.bradalia.secret810.ui.settings.HelpActivity;
import com.bradalia.secret810.ui.settings.SkinActivity;
import com.bradalia.secret810.ui.settings.SoundActivity;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
    private Host host;

    private Activity open(Class<? extends Activity> cls) throws Exception
    {
        // JUnit makes a new instance for each test, so the host is built on a test's first open
        // and shared by its later ones.
        if (host == null)
        {
            host = new Host(null);
        }
        host.app.startActivity(new Intent(host.app, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.run(100);
        return host.top();
    }

    private int background(Activity activity, int id)
    {
        // Compares backgrounds as the drawable resource ids they were created from.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private int color(Activity activity, int id)
    {
        // Only for views whose background is a plain ColorDrawable; the cast fails otherwise.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private int sound(Activity activity, String field)
    {
        MediaPlayer player = ReflectionHelpers.getField(activity, field);
        // A null player reads as 0, which the music test uses to see playback cleared.
        return player == null ? 0 : shadowOf(player).getSourceResId();
    }

    private boolean selected(Activity activity, int id)
    {
        return activity.findViewById(id).isSelected();
    }

    @Test
    public void introShowsSkinPlaysSoundAndRefusedPermissionsClose() throws Exception
    {
        host = new Host(null);
        // Permissions are set to be refused, and skin type 1 is stored before launch, which gives
        // the intro the #140406 background.
        host.allowPermissions = false;
        Secret810DBAPIHelper.set(Secret810DBAPIHelper.ANIM_BACKGROUND_TYPE, "1");
        Activity intro = host.launch();
        assertEquals(Color.parseColor("#140406"), color(intro, R.id.rlBackground));
        host.tapWhenShown("btPermission", 5000);
        // 300 ms after the permission tap the intro sound is loaded in the private player.
        host.run(300);
        assertEquals(R.raw.intro, sound(intro, "player"));

        // Refusal toasts permission_error and finishes the intro, leaving nothing on top.
        assertEquals(intro.getString(R.string.permission_error), host.toasts.get(0));
        assertTrue(intro.isFinishing());
        assertNull(host.top());
    }

    @Test
    public void splashShowsImageByParityCountsAnimatesAndOpensMenu() throws Exception
    {
        // A stored count of 5 shows icon_intro_b1 and 6 shows icon_intro_a1, both over skin type
        // 2's bg_intro3; both rounds use one host, so the second splash opens above the first
        // menu.
        String[] counts = {"5", "6"};
        int[] images = {R.drawable.icon_intro_b1, R.drawable.icon_intro_a1};
        for (int i = 0; i < 2; i++)
        {
            Secret810DBAPIHelper.set(Secret810DBAPIHelper.ANIM_BACKGROUND_TYPE, "2");
            Secret810DBAPIHelper.set(Secret810DBAPIHelper.EXECUTE_COUNT, counts[i]);
            Activity splash = open(AnimActivity.class);
            assertEquals(R.drawable.bg_intro3, background(splash, R.id.flBackground));
            assertEquals(images[i], background(splash, R.id.ivAnimation));

            // Within 400 ms the count is raised by one, 5 to 6 or 6 to 7, and the frame animation
            // is running.
            host.run(400);
            assertEquals(Integer.toString(Integer.parseInt(counts[i]) + 1), Secret810DBAPIHelper.get(Secret810DBAPIHelper.EXECUTE_COUNT, ""));
            assertTrue(((AnimationDrawable) splash.findViewById(R.id.ivAnimation).getBackground()).isRunning());

            // Within 5 s the menu replaces the splash and shows #05111a.
            assertTrue(host.runUntil(5000, () -> host.top() instanceof MenuActivity));
            assertTrue(splash.isFinishing());
            assertEquals(Color.parseColor("#05111a"), color(host.top(), R.id.rlBackground));
        }
    }

    @Test
    public void menuExecuteOpensMainAndBuyOpensDescription() throws Exception
    {
        Activity menu = open(MenuActivity.class);
        // Buy starts an intent for description_url and leaves the menu up; execute opens main and
        // finishes the menu.
        host.tap("btBuy");
        assertEquals(menu.getString(R.string.description_url), host.intents.get(0).getDataString());
        host.tap("btExecute");
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void drawerOpensSettingsAndBackTwiceCloses() throws Exception
    {
        Activity main = open(MainActivity.class);
        DrawerLayout drawer = main.findViewById(R.id.drawerlayout);
        host.tap("flList");
        host.run(1000);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        host.tap("flHome");
        host.run(1000);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Each entry is tapped from an open drawer, and flClose returns to the same main activity.
        String[] entries = {"flCaution", "flSkin", "flSound", "flHelp"};
        Class<?>[] screens = {CautionActivity.class, SkinActivity.class, SoundActivity.class, HelpActivity.class};
        for (int i = 0; i < entries.length; i++)
        {
            host.tap("flList");
            host.run(1000);
            host.tap(entries[i]);
            assertEquals(screens[i], host.top().getClass());
            host.tap("flClose");
            assertEquals(main, host.top());
        }

        // The first back only toasts common_close; the second finishes main.
        host.back();
        assertEquals(main.getString(R.string.common_close), host.toasts.get(host.toasts.size() - 1));
        assertFalse(main.isFinishing());
        host.back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void musicPlaysTheChosenSoundOrAsksForOne() throws Exception
    {
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity main = open(MainActivity.class);
        // flMusic is only tapped once it has become enabled.
        assertTrue(host.runUntil(10000, () -> main.findViewById(R.id.flMusic).isEnabled()));
        // Sound types 0, 1 and 2 pick rain, wave and water; a tap loads the sound, which is
        // playing 3 s later, and a second tap clears the player.
        int[] sounds = {R.raw.rain, R.raw.wave, R.raw.water};
        for (int i = 0; i < 3; i++)
        {
            Secret810DBAPIHelper.set(Secret810DBAPIHelper.SOUND_TYPE, Integer.toString(i));
            host.tap("flMusic");
            assertEquals(sounds[i], sound(main, "player"));
            host.run(3000);
            assertTrue(ReflectionHelpers.<MediaPlayer>getField(main, "player").isPlaying());
            host.tap("flMusic");
            assertEquals(0, sound(main, "player"));
        }

        // Type 100, the value the sound screen saves when sound is turned off, makes flMusic open
        // the sound screen with toast_select_sound_none.
        Secret810DBAPIHelper.set(Secret810DBAPIHelper.SOUND_TYPE, "100");
        host.tap("flMusic");
        assertTrue(host.top() instanceof SoundActivity);
        assertEquals(main.getString(R.string.toast_select_sound_none), host.toasts.get(host.toasts.size() - 1));
    }

    @Test
    public void cautionPagesStepsNextAndConfirm() throws Exception
    {
        Activity caution = open(CautionActivity.class);
        // On each of the four pages only that page's step icon is selected, and btNext reads
        // btn_next until the last page shows btn_confirm_ok; the fourth tap finishes the screen.
        int[] steps = {R.id.ivStep1, R.id.ivStep2, R.id.ivStep3, R.id.ivStep4};
        Button next = caution.findViewById(R.id.btNext);
        for (int page = 0; page < 4; page++)
        {
            for (int i = 0; i < 4; i++)
            {
                assertEquals(i == page, selected(caution, steps[i]));
            }
            assertEquals(caution.getString(page == 3 ? R.string.btn_confirm_ok : R.string.btn_next), next.getText().toString());
            assertFalse(caution.isFinishing());
            host.tap("btNext");
        }
        assertTrue(caution.isFinishing());
    }

    @Test
    public void skinMustBePickedAndIsSavedAndShown() throws Exception
    {
        Activity skin = open(SkinActivity.class);
        assertTrue(selected(skin, R.id.btSkin1));
        // Skin 1 starts selected; tapping it and then closing toasts toast_select_skin and keeps
        // the screen open.
        host.tap("btSkin1");
        host.tap("flClose");
        assertEquals(skin.getString(R.string.toast_select_skin), host.toasts.get(0));
        assertFalse(skin.isFinishing());

        // After picking 2 then 3, skin 2 is deselected and back saves "2" for button 3, so a
        // reopened skin screen selects btSkin3 and main shows bg_main3 with a #05111a title bar.
        host.tap("btSkin2");
        host.tap("btSkin3");
        assertFalse(selected(skin, R.id.btSkin2));
        host.back();
        assertTrue(skin.isFinishing());
        assertEquals("2", Secret810DBAPIHelper.get(Secret810DBAPIHelper.ANIM_BACKGROUND_TYPE, ""));

        assertTrue(selected(open(SkinActivity.class), R.id.btSkin3));
        Activity main = open(MainActivity.class);
        assertEquals(R.drawable.bg_main3, background(main, R.id.flBackground));
        assertEquals(Color.parseColor("#05111a"), color(main, R.id.flTitleBackground));
    }

    @Test
    public void soundMustBePickedWhenOnAndOffSaves100() throws Exception
    {
        Activity sound = open(SoundActivity.class);
        assertTrue(selected(sound, R.id.btSound) && selected(sound, R.id.btSoundForest));
        // Sound starts on with forest selected; tapping forest and going back toasts
        // toast_select_sound and keeps the screen open.
        host.tap("btSoundForest");
        host.back();
        assertEquals(sound.getString(R.string.toast_select_sound), host.toasts.get(0));
        assertFalse(sound.isFinishing());

        // Wind is saved as "2" when flClose finishes the screen.
        host.tap("btSoundWind");
        host.tap("flClose");
        assertTrue(sound.isFinishing());
        assertEquals("2", Secret810DBAPIHelper.get(Secret810DBAPIHelper.SOUND_TYPE, ""));

        sound = open(SoundActivity.class);
        assertTrue(selected(sound, R.id.btSoundWind) && !selected(sound, R.id.btSoundForest));
        // Turning sound off clears the wind choice, back saves "100", and the reopened screen
        // shows sound off.
        host.tap("btSound");
        assertFalse(selected(sound, R.id.btSoundWind));
        host.back();
        assertEquals("100", Secret810DBAPIHelper.get(Secret810DBAPIHelper.SOUND_TYPE, ""));
        assertFalse(selected(open(SoundActivity.class), R.id.btSound));
    }

    @Test
    public void helpShowsWorkTimeCallsAfterAskingAndMails() throws Exception
    {
        Activity help = open(HelpActivity.class);
        Spanned text = (Spanned) ((TextView) help.findViewById(R.id.tvWorkTime)).getText();
        // The work-time text holds settings_help_text4, and its first foreground span is #555555;
        // the OR with 0xff000000 sets full alpha so only the RGB part is compared with
        // parseColor's opaque result.
        assertTrue(text.toString().contains(help.getString(R.string.settings_help_text4)));
        ForegroundColorSpan[] grey = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(Color.parseColor("#555555"), grey[0].getForegroundColor() | 0xff000000);

        // With CALL_PHONE granted, the phone icon shows popup_call and its OK starts ACTION_CALL
        // to settings_help_text2.
        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE);
        host.tap("ivTel");
        assertEquals(help.getString(R.string.popup_call), host.dialogs.get(0));
        host.tap("btOk");
        assertEquals(Intent.ACTION_CALL, host.intents.get(0).getAction());
        assertEquals("tel:" + help.getString(R.string.settings_help_text2), host.intents.get(0).getDataString());
        // Without the permission the dialer takes the number.
        shadowOf(host.app).denyPermissions(Manifest.permission.CALL_PHONE);
        host.tap("ivTel");
        host.tap("btOk");
        // remove(1) takes the dial intent out so the mail chooser is the next one at index 1.
        assertEquals(Intent.ACTION_DIAL, host.intents.remove(1).getAction());

        // The email icon starts a chooser wrapping a mailto intent addressed to help_url.
        host.tap("ivEmail");
        Intent chooser = host.intents.get(1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(help.getString(R.string.help_url), mail.getData().getSchemeSpecificPart());
    }
}
