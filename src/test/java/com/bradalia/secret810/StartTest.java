/*
 * Drives the app from its launcher entry through the permission and execute taps, then checks that
 * the screens opened in the order intro, permission, splash, menu and main, with the main screen
 * left on top.
 */
package com.bradalia.secret810;

import static org.junit.Assert.assertEquals;

import com.bradalia.secret810.ui.MainActivity;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void launcherRunsIntroPermissionSplashMenuMain() throws Exception
    {
        Host host = new Host(null);
        host.launch();
        host.tapWhenShown("btPermission", 5000);
        host.tapWhenShown("btExecute", 10000);
        host.run(1000);

        assertEquals(Arrays.asList("IntroActivity", "PermissionActivity", "AnimActivity", "MenuActivity", "MainActivity"), host.screens);
        assertEquals(MainActivity.class, host.top().getClass());
    }
}
