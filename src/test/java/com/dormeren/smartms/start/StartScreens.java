package com.dormeren.smartms.start;

import android.app.Activity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app as a launcher does (AppStart), prints each screen it passes
 * through with the texts a user sees on it, and writes each screen's picture as a PNG into the folder the
 * start.out property names (target/start by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
public class StartScreens {

    @Test
    public void start() throws Exception {
        File out = new File(System.getProperty("start.out", "target/start"));
        System.out.println("== Application: " + AppStart.startApplication().getClass().getName());
        List<Activity> trail = AppStart.launchToFirstScreen();
        for (int i = 0; i < trail.size(); i++) {
            Activity activity = trail.get(i);
            boolean first = i == trail.size() - 1;
            System.out.println("== Screen " + (i + 1) + ": " + activity.getClass().getName()
                    + (first ? " (first screen)" : " (handed over)"));
            for (String text : AppStart.visibleTexts(activity)) {
                System.out.println("   " + text);
            }
            File png = AppStart.screenshot(activity, new File(out, (i + 1) + "-" + activity.getClass().getSimpleName() + ".png"));
            System.out.println("   picture: " + png.getPath());
        }
    }
}
