package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.activity.LoginActivity;
import com.dormeren.smartms.ui.activity.SplashScreenActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Starts the app as the README's start command does: the manifest's Application, then the launcher's
 * splash, which hands a device with no signed-in account to the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
// The device's native libraries (the VoIP and messaging user agents, MIKEY-SAKKE, SQLCipher) do not exist on this
// machine: Robolectric instruments their JNI classes, so System.loadLibrary is a no-op there and native methods
// answer default values; SQLCipher's JNI runs on Robolectric's host SQLite (HostSqlCipher). The device is encrypted
// and locked (HostDevice), as the app requires.
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(instrumentedPackages = {"com.dormeren.smartms.voip.", "com.dormeren.mikeysakke.", "com.dormeren.smartms.messaging.ua.",
        "com.dormeren.smartms.messaging.UA", "com.dormeren.smartms.messaging.RegisterParameters",
        "com.dormeren.smartms.lib.security.NativeRootShellUtil", "net.zetetic.database."},
        shadows = {HostSqlCipher.class, HostDevice.EncryptedStorage.class, HostDevice.ScreenLock.class,
                HostDevice.NoRestrictions.class})
public class AppStartTest {

    @Test
    public void splashLeadsToTheSignInScreen() throws Exception {
        assertTrue(AppStart.startApplication() instanceof MainApplication);

        List<Activity> trail = AppStart.launchToFirstScreen();

        assertEquals(SplashScreenActivity.class, trail.get(0).getClass());
        Activity first = trail.get(trail.size() - 1);
        assertEquals(LoginActivity.class, first.getClass());
        assertFalse(first.isFinishing());
        View submit = first.findViewById(R.id.submit_button);
        assertTrue(submit.isShown());
        List<String> texts = AppStart.visibleTexts(first);
        assertTrue(texts.toString(), texts.contains(first.getString(R.string.join_organization)));
        assertTrue(texts.toString(), texts.contains(first.getString(R.string.next)));
    }
}
