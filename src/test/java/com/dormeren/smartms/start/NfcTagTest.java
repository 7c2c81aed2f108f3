package com.dormeren.smartms.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.activity.NFCBaseActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Messaging;

/** An NFC tag the signed-in phone touches: its message goes to the recipients it names, through the server. */
public class NfcTagTest extends OnSignInScreen {

    @Test
    public void anNfcTagSendsItsMessageToItsRecipients() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        // The system hands a tag the phone touched to the activity that takes its NDEF type.
        String tag = "{\"d\":[\"+33600000002\"],\"m\":\"Gate 4 checked\",\"a\":\"y\"}";
        NdefMessage ndef = new NdefMessage(NdefRecord.createMime(main.getString(R.string.nfc_mime_type_value_smartms), tag.getBytes(StandardCharsets.UTF_8)));
        Robolectric.buildActivity(NFCBaseActivity.class, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .setType(main.getString(R.string.nfc_mime_type_value_smartms)).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{ndef})).create();
        // Its message went out at once ("a": auto send) to its recipient: the server keeps it for bob.
        assertTrue(AppStart.settleUntil(() -> Messaging.storedFor(server, "acmecorp", "bob").toString().contains("\"Content\":\"Gate 4 checked\"")));

        // A tag naming a phone and a group opens a conversation named after both, comma-separated.
        String both = "{\"d\":[\"+33600000004\",\"#Team\"],\"m\":\"Gate 5 checked\",\"a\":\"y\"}";
        ndef = new NdefMessage(NdefRecord.createMime(main.getString(R.string.nfc_mime_type_value_smartms), both.getBytes(StandardCharsets.UTF_8)));
        Robolectric.buildActivity(NFCBaseActivity.class, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .setType(main.getString(R.string.nfc_mime_type_value_smartms)).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{ndef})).create();
        assertTrue(AppStart.settleUntil(() -> Messaging.storedFor(server, "acmecorp", "chloe").toString().contains("\"Content\":\"Gate 5 checked\"")));
        assertTrue(Messaging.storedFor(server, "acmecorp", "chloe").toString(),
                Messaging.storedFor(server, "acmecorp", "chloe").toString().contains("\"GroupName\":\"33600000004, Team\""));
    }
}
