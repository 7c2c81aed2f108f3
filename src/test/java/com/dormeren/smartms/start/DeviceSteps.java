package com.dormeren.smartms.start;

import android.app.Activity;

import java.util.List;

/** Steps the device tests share: the settings list of the main screen. */
final class DeviceSteps {

    private DeviceSteps() {
    }

    /** Signs in, opens the main screen's settings tab and taps the row the id names; returns the trail, the screen it opened last. */
    static List<Activity> openSetting(Activity login, int row) throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        List<String> tabs = AppStart.tabs(main);
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).endsWith("SettingListFragment")) {
                AppStart.openTab(main, i);
            }
        }
        SettingsCustomizeAppTest.tapSetting(main, row);
        AppStart.followStarted(trail);
        return trail;
    }
}
