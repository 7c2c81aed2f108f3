package com.dormeren.smartms.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dormeren.smartms.lib.hardware.api.devices.STWSupportedDeviceManager;
import com.dormeren.smartms.lib.logger.LogLevel;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.logger.LoggerConfiguration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import preferences.PreferenceHelper;
import standin.Configuration;

/** Device management: a Knox device profile sent to the signed-in phone makes the app ask for its Knox licence; the activation fails and the app goes on. */
public class KnoxProfileTest extends OnSignInScreen {

    @Test
    public void aKnoxDeviceProfileLeadsTheAppToAFailedLicenceActivation() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        List<String> log = new CopyOnWriteArrayList<>();
        Logger.init(new LoggerConfiguration.Builder().applicationLogLevel(LogLevel.DEBUG).voipLogLevel(LogLevel.ERROR).sipStackLogLevel(LogLevel.ERROR)
                .fallbackLogPrinter((level, tag, message) -> log.add(tag + ": " + message)).build(), null);
        Configuration.sendDeviceProfile(server, server.directory().devices().get(0), "SM-G736B", "KNOX");
        assertTrue(AppStart.settleUntil(() -> STWSupportedDeviceManager.Companion.getInstance().getDeviceConfiguration() != null
                && STWSupportedDeviceManager.Companion.getInstance().getDeviceConfiguration().getDevice().getSpecificLibrary() == 1));
        // The app asks the Knox licence service for activation; the service refuses (no Knox here): logged, not activated.
        assertTrue(AppStart.settleUntil(() -> log.stream().anyMatch(l -> l.contains("error while activating Knox license"))));
        assertTrue(AppStart.settleUntil(() -> log.stream().anyMatch(l -> l.contains("request for activate Knox license : result = false"))));
        assertFalse(PreferenceHelper.getInstance(main).getBoolean("isKnoxLicenceActivated", false));
        assertFalse(main.isFinishing());
    }
}
