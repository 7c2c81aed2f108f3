/*
 * Resolves message recipients from a smartms NFC tag or, failing that, from the contact picker,
 * and hands them to BaseNfcTagManager for an asynchronous load. onCreate validates the intent and
 * routes it by MIME type. Mybusiness tags are forwarded to MyBusinessWidgetNfcActivity only while
 * the shared NfcWidgetState flag is set, and smartms tags go to loadNfcTagRecipients, which fills
 * phoneNumbers and groups. A tag with no usable recipients opens the contact picker under request
 * code 1822, and onActivityResult replaces both lists with the selection. Both paths end in
 * startRecipientResolution, which cancels any earlier task on the shared manager, resets it and
 * starts an NfcTagLoadTask.
 */
package com.dormeren.smartms.ui.activity;

import app.util.ListUtils;
import app.util.StringUtils;

import app.callbacks.IntentValidatingActivity;
import app.callbacks.NfcTagLoadCallback;

import app.messaging4.NfcTagLoadTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;
import android.widget.Toast;

import com.dormeren.smartms.R;
import com.dormeren.smartms.exception.InvalidArgumentException;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber;
import com.dormeren.smartms.lib.template.serialization.OperationNotAllowed;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.main.NfcWidgetState;

import app.contact2.ContactUseCase;

import nfc.BaseNfcTagManager;

import java.io.InvalidClassException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used to handle all actions concerning the NFC Tag process.
 */
public class NFCBaseActivity extends IntentValidatingActivity {
    public ProgressDialog progressDialog;
    /**
     * Recipients for the current resolution. loadNfcTagRecipients appends tag recipients to these
     * lists, while onActivityResult replaces them with the picker's selection.
     */
    public ArrayList<String> phoneNumbers = new ArrayList<>();
    public ArrayList<STWGroup> groups = new ArrayList<>();
    public String tagPayload = "";

    /**
     * Bundle and String are the only classes listed as accepted for the IntentValidatingActivity
     * base, and no class is listed as rejected.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public final Class[] getAcceptedClasses() {
        return new Class[]{
                Bundle.class,
                String.class
        };
    }

    @SuppressWarnings("rawtypes")
    @Override
    public final Class[] getRejectedClasses() {
        return new Class[0];
    }

    /**
     * Method to load recipients by reading the content of the NFC tag. <br>
     * <br>
     * This process must be triggered from onCreate Activity.
     *
     * @param context The context instance on which the recipients are bound.
     */
    public final void loadNfcTagRecipients(final Context context) {
        Intent intent = getIntent();
        // Intents that are not NDEF discoveries leave this method without any effect.
        if (intent != null && NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            STWLoggerHelper.LOGGER.d(Pair.create("NFCBaseActivity", "checkNfcTag"),
                    "MESSAGE", "Load Nfc tag");

            BaseNfcTagManager.getInstance();
            Intent tagIntent = getIntent();
            ArrayList<String> tagPhoneNumbers = new ArrayList<>();
            ArrayList<STWGroup> tagGroups = new ArrayList<>();
            Parcelable[] rawMessages = tagIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMessages != null) {
                NdefMessage nfcMessage = (NdefMessage) rawMessages[0];
                // Any failure in decoding, JSON parsing or group lookup is caught and logged, and
                // whatever was already added to tagGroups or tagPhoneNumbers is still passed on
                // below.
                try {
                    String payload = new String(nfcMessage.getRecords()[0].getPayload(), StandardCharsets.UTF_8);
                    JSONObject jsonObject = new JSONObject(payload);
                    if (jsonObject.has("d")) {
                        JSONArray destinations = jsonObject.getJSONArray("d");
                        STWLoggerHelper.LOGGER.d(Pair.create("BaseNfcTagManager", "handleNfcTagRecipients"),
                                "APPLICATION|NFC_TAGMESSAGE", "NFC_FIELD_DESTINATION");
                        if (destinations != null && destinations.length() > 0) {
                            // entries starting with "#" are group names, the others are phone numbers
                            ArrayList<String> groupNames = new ArrayList<>();
                            ArrayList<String> numbers = new ArrayList<>();
                            // Example: ["#Sales", "+33600000000", ""] gives the group name "Sales"
                            // and the number "33600000000", and the empty entry is skipped. Every
                            // '#' or '+' in an entry is removed, not only the leading one.
                            for (int i = 0; i < destinations.length(); i++) {
                                String destination = destinations.getString(i);
                                if (!StringUtils.isEmpty(destination)) {
                                    if (destination.startsWith("#")) {
                                        groupNames.add(destination.replace("#", ""));
                                    } else {
                                        numbers.add(destination.replace("+", ""));
                                    }
                                }
                            }
                            if (ListUtils.isNotEmpty(groupNames)) {
                                for (String groupName : groupNames) {
                                    // Each name is resolved through STWContactApi, and names with
                                    // no matching group are dropped without notice.
                                    STWGroup group = STWContactApi.INSTANCE.getContactByGroupName(this, groupName);
                                    if (group != null) {
                                        tagGroups.add(group);
                                    }
                                }
                            }
                            if (ListUtils.isNotEmpty(numbers)) {
                                tagPhoneNumbers.addAll(numbers);
                            }
                        }
                    }
                } catch (Exception e) {
                    STWLoggerHelper.LOGGER.d(Pair.create("BaseNfcTagManager", "handleNfcTagRecipients"),
                            "APPLICATION|NFC_TAGMESSAGE", "Exception treating NFC : " + e.getMessage());
                }
            }

            Pair<ArrayList<String>, ArrayList<STWGroup>> pair = new Pair<>(tagPhoneNumbers, tagGroups);
            if (pair.first != null) {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("NFCBaseActivity", "checkNfcTag"),
                        "APPLICATION|NFC_TAG",
                        "PhoneNumber size = " + pair.first.size());
                // Appended rather than replaced, so these lists keep anything they already held.
                phoneNumbers.addAll(pair.first);
            }

            if (pair.second != null) {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("NFCBaseActivity", "checkNfcTag"),
                        "APPLICATION|NFC_TAG",
                        "stwContactsGroups size = " + pair.second.size());
                groups.addAll(pair.second);
            }


            // When the tag gives nothing usable, the user picks recipients in the contact picker,
            // started with request code 1822. Its answer is handled in onActivityResult, which
            // then starts resolution itself.
            if (phoneNumbers.isEmpty() && groups.isEmpty()) {
                    STWLoggerHelper.LOGGER.i(
                            Pair.create("NFCBaseActivity", "checkNfcTag"),
                            "APPLICATION|NFC_TAG",
                            " no recipient added in NFC tag");
                    Toast.makeText(context, getString(R.string.NO_RECIPIENT_ADDED_IN_NFC_TAG), Toast.LENGTH_SHORT).show();
                    ContactUseCase.INSTANCE.openSelectContact(this, null, Boolean.TRUE, null, 1822, false, null, null, false);
            } else {
                // true marks the recipients as coming from the tag; the picker path passes false.
                startRecipientResolution(context, true);
            }
        }
    }

    /**
     * Method to dismiss the loading processing dialog.
     */
    public final void dismissProgressDialog() {
        // Does nothing when no dialog exists or when it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Method to start recipient resolution processing based on the current recipients.
     *
     * @param context  The context instance on which the recipients are bound.
     * @param readNfcTag Flag to set whether the recipients are bind from NFC Tag or from Selected Contacts.
     */
    public final void startRecipientResolution(Context context, boolean readNfcTag) {
        // Resolution runs on the instance returned by getInstance, so each call reconfigures that
        // same object; when there is none, the call returns without doing anything.
        BaseNfcTagManager nfcTagManager = BaseNfcTagManager.getInstance();
        if (nfcTagManager == null) {
            return;
        }

        NfcTagLoadCallback callback = new NfcTagLoadCallback(this, readNfcTag, context, nfcTagManager);
        // Before each run the manager gets a timeout value of 10000, this activity, and a fresh
        // callback that carries readNfcTag and context.
        nfcTagManager.setLocationTimeout(10000L);
        nfcTagManager.activity = this;
        nfcTagManager.callback = callback;
        AsyncTask previousTask = nfcTagManager.getLocationListener();
        // At most one load task is kept per manager. A task still stored from an earlier call is
        // cancelled with interruption and unregistered before a new one is built.
        if (previousTask != null) {
            previousTask.cancel(true);
            nfcTagManager.setLocationListener(null);
        }
        // All result and error state is cleared before the new task, so the
        // callback never sees values from the previous run.
        // (The state the callback is given: BaseNfcTagManager.sendLocationCallback.)
        nfcTagManager.setLoadComplete(false);
        nfcTagManager.label = null;
        nfcTagManager.setSuccess(false);
        nfcTagManager.setAutoSend(false);
        nfcTagManager.locationAttachment = null;
        nfcTagManager.prepareLoad();
        // activity was just set to this, so the task receives the intent this activity was started
        // with.
        NfcTagLoadTask loadTask = new NfcTagLoadTask(nfcTagManager.activity.getIntent(),
                (NfcTagLoadCallback) nfcTagManager.callback, nfcTagManager);
        // Stored before execution so that the next call to this method can find and cancel it.
        nfcTagManager.setLocationListener(loadTask);
        loadTask.execute(new Void[0]);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        STWLoggerHelper.LOGGER.d(Pair.create("NFCBaseActivity", "onActivityResult"),
                "MESSAGE", "requestCode = " + requestCode + ", resultCode = " + resultCode);

        // Only the contact picker result requested from loadNfcTagRecipients is handled; other
        // request codes go no further than the superclass.
        if (requestCode == 1822) {
            STWLoggerHelper.LOGGER.d(Pair.create("NFCBaseActivity", "onActivityResult"),
                    "MESSAGE", "Request code: SELECT_CONTACT_REQUEST_CODE");

            // If no data has been returned -> end the process.
            if ((data == null) || (data.getExtras() == null) || (resultCode != RESULT_OK)) {
                // Cancelling the picker therefore closes this activity without starting any
                // resolution.
                finish();
                return;
            }

            ArrayList<STWContact> selectedContactsResults = data.getExtras().getParcelableArrayList("selected_contacts");

            // If no contacts has been added -> end the process.
            if (selectedContactsResults.isEmpty()) {
                STWLoggerHelper.LOGGER.d(Pair.create("NFCBaseActivity", "onActivityResult"),
                        "MESSAGE", "no recipients selected");
                this.finish();
                return;
            }

            ArrayList<String> phoneNumbersTmp = new ArrayList<>();
            ArrayList<STWGroup> stwContactsGroupsTmp = new ArrayList<>();

            // Each contact is tested against all three types independently: a subscriber adds its
            // one phone, an external contact adds every phone it lists, and a group is kept whole.
            for (STWContact contact : selectedContactsResults) {
                if (contact instanceof STWSubscriber) {
                    STWPhone phone = ((STWSubscriber) contact).getPhone();
                    if (phone != null) {
                        String phoneNumber = phone.getInternationalNumber();
                        if (phoneNumber != null) {
                            phoneNumbersTmp.add(phoneNumber);
                        }
                    }
                }

                if (contact instanceof STWExternalContact) {
                    Iterable<STWPhone> phones = ((STWExternalContact) contact).getPhones();
                    if (phones != null) {
                        for (STWPhone phone : phones) {
                            // As in the subscriber branch, null international numbers are skipped.
                            String phoneNumber = phone.getInternationalNumber();
                            if (phoneNumber != null) {
                                phoneNumbersTmp.add(phoneNumber);
                            }
                        }
                    }
                }

                if (contact instanceof STWGroup) {
                    stwContactsGroupsTmp.add((STWGroup) contact);
                }
            }

            Pair<ArrayList<String>, ArrayList<STWGroup>> pair = new Pair<>(phoneNumbersTmp, stwContactsGroupsTmp);
            // Set the contents of variables (these ones are updated each time a user select a contact or a group),
            // things separate nfc tag and manually selected numbers.
            this.phoneNumbers = pair.first;
            this.groups = pair.second;

            // Then proceed the recipient resolution.
            startRecipientResolution(this, false);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // White background here, unlike the transparent MyBusinessWidgetNfcActivity.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        STWLoggerHelper.LOGGER.i(Pair.create("NFCBaseActivity", "onCreate"), "MY_BUSINESS", "NFCBaseActivity is started");

        try {
            // getValidatedIntent may throw any of the three exceptions caught at the end, and each
            // of them just finishes the activity.
            final ValidatingIntent intent = getValidatedIntent();
            // An intent other than an NDEF discovery passes validation but leaves the activity
            // open with nothing started.
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                // check if it's an smartms tag or mybusiness
                String nfcMimeType = intent.getType();
                STWLoggerHelper.LOGGER.d(Pair.create("NFCBaseActivity", "initResolver"), "APPLICATION|NFC_TAG", "nfcMimeType = " + nfcMimeType);

                // Routing by MIME type: empty or unknown types finish, smartms tags load
                // recipients here, and mybusiness tags go to the widget activity.
                if (StringUtils.isEmpty(nfcMimeType)) {
                    STWLoggerHelper.LOGGER.w(Pair.create("NFCBaseActivity", "initResolver"), "APPLICATION|NFC_TAG", "nfcMimeType is null");
                    finish();
                }
                else if (nfcMimeType.equals(getString(R.string.nfc_mime_type_value_smartms)) ||
                        nfcMimeType.equals(getString(R.string.nfc_mime_type_value_for_mybusiness))) {
                    boolean isAllowedOpenApp;
                    boolean isNfcWidgetClicked = NfcWidgetState.isNfcWidgetClicked;

                    isAllowedOpenApp = isNfcWidgetClicked ;

                    //business
                    if (nfcMimeType.equals(getString(R.string.nfc_mime_type_value_for_mybusiness))) {
                        STWLoggerHelper.LOGGER.d(Pair.create("NFCBaseActivity", "initResolver"), "MY_BUSINESS", "nfcMimeType is mybusiness");
                        // Mybusiness tags are forwarded only while MyBusinessWidgetNfcActivity has
                        // armed NfcWidgetState.isNfcWidgetClicked; otherwise the tag is ignored
                        // and this activity closes.
                        if (isAllowedOpenApp) {
                            STWLoggerHelper.LOGGER.d(Pair.create("NFCBaseActivity", "initResolver"), "APPLICATION|NFC_TAG", "START_MB_WIDGET_NFC_ACTIVITY");
                            final Intent myBusinessWidgetNfcActivityIntent = new Intent(this, MyBusinessWidgetNfcActivity.class);
                            myBusinessWidgetNfcActivityIntent.setAction(NfcAdapter.ACTION_NDEF_DISCOVERED);

                            // The copied extras carry the NDEF messages that the widget activity
                            // reads from EXTRA_NDEF_MESSAGES. The MIME type is set again because
                            // its handler compares it against the mybusiness value.
                            final Bundle intentExtras = intent.getExtras();
                            if (intentExtras != null) {
                                myBusinessWidgetNfcActivityIntent.putExtras(intentExtras);
                            }
                            myBusinessWidgetNfcActivityIntent.setType(getString(R.string.nfc_mime_type_value_for_mybusiness));
                            // SINGLE_TOP lets a widget instance already on top of its task take
                            // the tag through onNewIntent instead of a second instance being
                            // created.
                            myBusinessWidgetNfcActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(myBusinessWidgetNfcActivityIntent);
                            finish();
                        } else {
                            finish();
                        }
                    } else if (nfcMimeType.equals(getString(R.string.nfc_mime_type_value_smartms))) {
                        //smartms
                        STWLoggerHelper.LOGGER.d(Pair.create("NFCBaseActivity", "initResolver"), "MY_BUSINESS", "nfcMimeType is smartms");
                        // Recipients come from this activity's own intent, which
                        // loadNfcTagRecipients reads again through getIntent.
                        loadNfcTagRecipients(this);
                    }
                } else {
                    STWLoggerHelper.LOGGER.w(Pair.create("NFCBaseActivity", "initResolver"), "APPLICATION|NFC_TAG", "nfcMimeType is not recognized");
                    finish();
                }
            }
        }
        catch (OperationNotAllowed | InvalidArgumentException | InvalidClassException e){
            finish();
        }
    }

}
