package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.activity.LoginActivity;
import com.dormeren.smartms.ui.activity.MainActivity;
import com.dormeren.smartms.ui.activity.NfcLogInLogOutActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A login tag tapped on a fresh install signs its user in with the password it carries; tapped again, it signs him out. */
public class NfcLoginLogoutTest extends OnSignInScreen {

    @Test
    public void aLoginTagSignsTheUserInThenOut() throws Exception {
        String tag = "{\"c\":\"acmecorp\",\"l\":\"33600000001@acme.example\",\"p\":\"Tq7mWx42nfc\"}";
        List<Activity> trail = new ArrayList<>(List.of(login));
        AppStart.follow(tapped(tag), trail);
        assertEquals(NfcLogInLogOutActivity.class, trail.get(1).getClass());
        // Signed in and synchronized, the tag's screen hands over to the welcome wizard, then to the main screen.
        assertTrue(AppStart.settleUntil(() -> trail.get(1).isFinishing()));
        AppStart.followStarted(trail);
        Activity wizard = trail.get(trail.size() - 1);
        if (wizard.findViewById(R.id.check_box) != null && wizard.findViewById(R.id.button) != null) {
            AppStart.click(wizard, R.id.check_box);
            AppStart.click(wizard, R.id.button);
            AppStart.settle();
            AppStart.followStarted(trail);
        }
        assertEquals(trail.toString(), MainActivity.class, trail.get(trail.size() - 1).getClass());
        // The same tag tapped while signed in logs out: the server hears it and the app is back on the sign-in screen.
        AppStart.follow(tapped(tag), trail);
        AppStart.settleUntil(() -> server.directory().devices().get(0).sessionCallId == null);
        AppStart.settle();
        AppStart.followStarted(trail);
        assertEquals(trail.toString(), LoginActivity.class, trail.get(trail.size() - 1).getClass());
        assertTrue(server.sipSide().received().stream().anyMatch(l -> l.startsWith("MESSAGE Logout") && l.contains("-> 200")));
    }

    /** What the system hands the app for a tag the phone touched: the intent the manifest's NDEF_DISCOVERED filter takes. */
    private static Intent tapped(String tag) {
        Application app = RuntimeEnvironment.getApplication();
        NdefMessage ndef = new NdefMessage(NdefRecord.createMime(app.getString(R.string.nfc_mime_type_value_smartms), tag.getBytes(StandardCharsets.UTF_8)));
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setPackage(app.getPackageName())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{ndef}).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.name.equals(NfcLogInLogOutActivity.class.getName())) {
                return intent.setComponent(new ComponentName(app, info.activityInfo.name));
            }
        }
        throw new AssertionError("no activity of the app takes the tag");
    }
}
