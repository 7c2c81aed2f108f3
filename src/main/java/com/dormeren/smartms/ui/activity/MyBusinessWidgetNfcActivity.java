/*
 * Reads the "m" text from a mybusiness NFC tag and returns it, with placeholders replaced, as the
 * "result" extra to the activity that started this one. A plain launch with a non-NDEF intent arms
 * the static NfcWidgetState.isNfcWidgetClicked flag, and NFCBaseActivity forwards mybusiness tag
 * intents here only while that flag is set. onCreate and onNewIntent both pass their intent to
 * handleIntent, so the tag can arrive either in a new instance or as a new intent to a waiting
 * one. onDestroy clears the flag, which ends the wait.
 */
package com.dormeren.smartms.ui.activity;

import app.util.UiHelpers;
import app.util.StringUtils;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import app.main.NfcWidgetState;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import events.MainEvent;

public class MyBusinessWidgetNfcActivity extends BaseActivity {

    /**
     * Routes one intent. An NDEF intent is checked for the mybusiness MIME type and its payload is
     * read; any other intent, including the plain launch, only arms the shared flag. A null
     * intent, an empty MIME type or missing NDEF extras finish the activity at once.
     */
    public final void handleIntent(Intent intent) {
        if (intent == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MyBusinessWidgetNfcActivity", "initResolver"), "MY_BUSINESS", "doIntent : intent is null");
            finish();
            return;
        }

        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessWidgetNfcActivity", "initResolver"), "MY_BUSINESS", "Start MyBusinessWidgetNfcActivity from Nfc");
            String nfcMimeType = intent.getType();
            STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessWidgetNfcActivity", "initResolver"), "MY_BUSINESS", "nfcMimeType = " + nfcMimeType);

            if (StringUtils.isEmpty(nfcMimeType)) {
                STWLoggerHelper.LOGGER.w(Pair.create("MyBusinessWidgetNfcActivity", "initResolver"), "MY_BUSINESS", "nfcMimeType is null");
                finish();
                return;
            }

            Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMessages == null) {
                STWLoggerHelper.LOGGER.w(Pair.create("MyBusinessWidgetNfcActivity", "initResolver"), "MY_BUSINESS", "EXTRA_NDEF_MESSAGES is null");
                finish();
                return;
            }

            // get Nfc message
            final NdefMessage nfcMessage = (NdefMessage) rawMessages[0];

            String nfcMyBusinessContent;

            //business
            if (nfcMimeType.equals(getString(R.string.nfc_mime_type_value_for_mybusiness))) {
                STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessWidgetNfcActivity", "initResolver"), "MY_BUSINESS", "nfcMimeType = " + nfcMimeType);
                nfcMyBusinessContent = new String(nfcMessage.getRecords()[0].getPayload(), StandardCharsets.UTF_8);
                STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessWidgetNfcActivity", "initResolver"), "MY_BUSINESS",
                        "nfcMyBusinessContent =  " + nfcMyBusinessContent);
                // Stays empty when the payload has no "m" key or is not valid JSON, so a result,
                // when one is sent, then carries an empty string.
                String nfcMyBusinessResultMessage = "";

                //get Data
                try {
                    JSONObject jsonObject = new JSONObject(nfcMyBusinessContent);
                    if (jsonObject.has("m")) {
                        nfcMyBusinessResultMessage = jsonObject.getString("m");
                        if (!StringUtils.isEmpty(nfcMyBusinessResultMessage)) {
                            nfcMyBusinessResultMessage = UiHelpers.replacePlaceholders(this, nfcMyBusinessResultMessage);
                        }
                    }
                } catch (final JSONException e) {
                    STWLoggerHelper.LOGGER.e(Pair.create("MyBusinessWidgetNfcActivity", "initResolver"), e, "MY_BUSINESS", "Error when parsing data");
                }

                // Fill the "result" intent and finish the activity
                boolean isNfcWidgetClicked = NfcWidgetState.isNfcWidgetClicked;
                STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessWidgetNfcActivity", "initResolver"), "MY_BUSINESS", "isNfcWidgetClicked =  " + isNfcWidgetClicked);
                // The result is set only while the flag armed by a plain launch is still true;
                // otherwise the activity finishes with the default cancelled result.
                if (isNfcWidgetClicked) {
                    final Intent result = new Intent();
                    result.putExtra("result", nfcMyBusinessResultMessage);
                    setResult(RESULT_OK, result);
                }

                finish();
            } else {
                // A different MIME type leaves the activity open, with no result set.
                STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessWidgetNfcActivity", "initResolver"), "MY_BUSINESS", "nfc tag not related to nfcWidgetProcess ");
            }
        } else {
            STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessWidgetNfcActivity", "initResolver"), "MY_BUSINESS", "open from ProcessFormActivity");
            // This is the flag NFCBaseActivity checks before forwarding mybusiness tags here.
            NfcWidgetState.isNfcWidgetClicked = true;
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.mybusiness_widget_nfc_activity);

        STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessWidgetNfcActivity", "onCreate"), "MY_BUSINESS", "MyBusinessWidgetNfcActivity is started");
        handleIntent(getIntent());
    }

    @Override
    public final void onDestroy() {
        // Once the flag is cleared here, tags scanned after this activity is gone are no longer
        // forwarded to it.
        NfcWidgetState.isNfcWidgetClicked = false;
        STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessWidgetNfcActivity", "onDestroy"), "MY_BUSINESS", "MyBusinessWidgetNfcActivity is destroyed");
        super.onDestroy();
    }

    @Override
    public final int getActivityType() {
        return 4;
    }

    @Override
    public final void onMainEventReceived(MainEvent mainEvent) {
        // not used
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // NFCBaseActivity starts this activity with FLAG_ACTIVITY_SINGLE_TOP, so a tag scanned
        // while an instance is on top of its task arrives here instead of in a second instance.
        handleIntent(intent);
    }
}
