package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.activity.BugReportActivity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import standin.BusinessLogs;

/** More settings -> About -> Update: the bug report screen opens; a description typed and Send uploads the report
 * (a zip of the logs, the description and the device info) to the server's /log_upload. */
public class SettingsBugReportTest extends OnSignInScreen {

    @Test
    public void bugReportSendsTheReport() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        AppStart.openTab(trail.get(trail.size() - 1), 1);
        SettingsCustomizeAppTest.tapSetting(trail.get(trail.size() - 1), R.id.setting_list_more_settings);
        AppStart.followStarted(trail);
        SettingsCustomizeAppTest.tapSetting(trail.get(trail.size() - 1), R.id.more_features_settings_about);
        AppStart.followStarted(trail);
        AppStart.click(trail.get(trail.size() - 1), R.id.update_button);
        AppStart.followStarted(trail);
        Activity report = trail.get(trail.size() - 1);
        assertEquals(BugReportActivity.class, report.getClass());
        AppStart.type(report, R.id.description, "Calls drop after 10 s");
        int before = server.httpSide().received().size();
        AppStart.click(report, R.id.submit_button);
        AppStart.settleUntil(report::isFinishing);
        List<String> sent = server.httpSide().received().subList(before, server.httpSide().received().size());
        System.out.println("BUGREPORT finishing=" + report.isFinishing() + " http=" + sent);
        assertTrue(sent.toString(), report.isFinishing());
        // The uploaded archive holds the typed description as comments.txt.
        String id = sent.stream().filter(l -> l.startsWith("PUT /log_upload/")).findFirst().orElseThrow().split("[/ ]")[3];
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(BusinessLogs.upload(id)));
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null && !entry.getName().equals("comments.txt")) {
        }
        assertEquals("Calls drop after 10 s", entry == null ? null : new String(zip.readAllBytes(), StandardCharsets.UTF_8));
    }
}
