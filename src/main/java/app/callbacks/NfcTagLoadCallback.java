/*
 * Receives the outcome of loading an NFC tag for an NFCBaseActivity and hands the message to the
 * tag manager's sendMessage, together with the activity's phone numbers and groups. When all
 * content has loaded, the tag's message goes out with its location and its own autoSend flag. When
 * only the location of a non-auto-send tag completes, the message kept in activity.tagPayload goes
 * out with autoSend false. Both paths first dismiss the progress dialog and show a toast when the
 * location could not be found.
 */
package app.callbacks;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.Context;
import android.util.Pair;
import android.widget.Toast;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.ui.activity.NFCBaseActivity;

import nfc.BaseNfcTagManager;
import nfc.NfcLoadCallback;

import java.util.ArrayList;

public final class NfcTagLoadCallback implements NfcLoadCallback {
    public final NFCBaseActivity activity;
    public final boolean addLocation;
    public final Context context;
    public final BaseNfcTagManager tagHandler;

    public NfcTagLoadCallback(NFCBaseActivity activity, boolean addLocation, Context context, BaseNfcTagManager tagHandler) {
        this.activity = activity;
        this.addLocation = addLocation;
        this.context = context;
        this.tagHandler = tagHandler;
    }

    @Override
    public final void onNfcTagLoadAllSuccess(String message, boolean addLocation, LocationAttachment nfcTagLocation, boolean autoSend, boolean addAudioAttachment) {
        LOGGER.i(Pair.create(NFCBaseActivity.class.getSimpleName(), "onNfcTagLoadAllSuccess"), "APPLICATION|NFC_TAG", "Load all nfc tag content completed");
        Pair pair = Pair.create(NFCBaseActivity.class.getSimpleName(), "onNfcTagLoadAllSuccess");
        LOGGER.d(pair, "APPLICATION|NFC_TAG",
                "addLocation : " + addLocation + ",shouldAutoSend : " + autoSend + ", addSignature : " + addAudioAttachment);

        activity.dismissProgressDialog();

        // The toast appears only when a location was requested and none was found. The message is
        // still sent, with a null location.
        if (addLocation && nfcTagLocation == null) {
            LOGGER.w(Pair.create(NFCBaseActivity.class.getSimpleName(), "onNfcTagLoadAllSuccess"), "APPLICATION|NFC_TAG", "Unable to determinate location");
            Toast.makeText(context, R.string.nfc_unable_location_msg, Toast.LENGTH_LONG).show();
        }

        ArrayList<String> nfcTagPhoneNumbers = activity.phoneNumbers;
        ArrayList<STWGroup> nfcTagGroups = activity.groups;

        tagHandler.sendMessage(activity, message, nfcTagLocation, nfcTagPhoneNumbers, nfcTagGroups, autoSend);
    }

    /**
     * The location of a tag that is not sent automatically is complete: the message kept by the
     * message-only step (activity.tagPayload) goes out with it, not as a voice message.
     */
    @Override
    public final void onNfcTagCompleteLocationForNonAutoSendMessage(LocationAttachment nfcTagLocation) {
        activity.dismissProgressDialog();
        // This toast depends on tagHandler.isSuccess() rather than on addLocation, so a missing
        // location is reported only after a successful tag load.
        if (tagHandler.isSuccess() && nfcTagLocation == null) {
            LOGGER.w(Pair.create(NFCBaseActivity.class.getSimpleName(), "onNfcTagCompleteLocationForNonAutoSendMessage"), "APPLICATION|NFC_TAG", "Unable to determinate location");
            Toast.makeText(context, R.string.nfc_unable_location_msg, Toast.LENGTH_LONG).show();
        }
        // Auto-send is always false on this path, whatever the tag itself asked for.
        tagHandler.sendMessage(activity, activity.tagPayload, nfcTagLocation, activity.phoneNumbers, activity.groups, false);
    }

}
