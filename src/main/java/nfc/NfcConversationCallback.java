/*
 * Receives the result of creating a conversation for an NFC tag and then sends or drafts the
 * message in it. On success it stores the conversation id in the tag manager and converts the
 * optional location attachment, with its nearby locations, into a messaging Location. It then
 * sends the text at once or hands it to the draft handler, depending on sendDirectly. On failure
 * it logs and finishes the activity.
 */
package nfc;

import android.app.Activity;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi;
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLocationItem;
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback;
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CreationConversationCallback;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.lib.core.data.item.LocationDataModel;
import com.dormeren.smartms.voip.viewmodel.DispatchLambda;

import java.util.ArrayList;

public final class NfcConversationCallback implements CreationConversationCallback {
    public final LocationAttachment locationAttachment;
    public final Activity activity;
    public final String messageText;
    public final boolean sendDirectly;
    public final BaseNfcTagManager nfcTagManager;
    public final CompletionCallback completionCallback;

    /**
     * The completion callback is stored under the general CompletionCallback type; the direct-send
     * path casts it back to NfcSendCompletionCallback, which holds because this constructor
     * accepts only that type.
     */
    public NfcConversationCallback(BaseNfcTagManager nfcTagManager, LocationAttachment locationAttachment, boolean sendDirectly, Activity activity, String messageText, NfcSendCompletionCallback completionCallback) {
        this.nfcTagManager = nfcTagManager;
        this.locationAttachment = locationAttachment;
        this.sendDirectly = sendDirectly;
        this.activity = activity;
        this.messageText = messageText;
        this.completionCallback = completionCallback;
    }

    @Override
    public void error(MessagingError error) {
        MessagingError messagingError = (MessagingError) error;
        STWLoggerHelper.LOGGER.w(Pair.create("BaseNfcTagManager", "sendMessage"), "APPLICATION|NFC_TAG", "error when create conversation " + messagingError.getMessage());
        activity.finish();
    }

    @Override
    public void completion(Integer conversationId) {
        STWLoggerHelper.LOGGER.i(Pair.create("BaseNfcTagManager", "sendMessage"), "APPLICATION|NFC_TAG", "conversation Created with id" + conversationId);
        // The id is kept on the tag manager so NfcSendCompletionCallback can open this
        // conversation once the message is sent.
        nfcTagManager.counter = conversationId;
        // Stays null when there is no attachment, so the message goes out without a location.
        Attachment.Location messageLocation = null;
        if (locationAttachment != null) {
            ArrayList<STWLocationItem> locationItemArrayList = new ArrayList<>();
            // A null nearby list yields an empty list rather than null.
            if (locationAttachment.getLocationsList() != null) {
                for (LocationDataModel nearbyLocationItem : locationAttachment.getLocationsList()) {
                    locationItemArrayList.add(new STWLocationItem(
                            nearbyLocationItem.getLocationLatitude(),
                            nearbyLocationItem.getLocationLongitude(),
                            nearbyLocationItem.getLocationAddress(),
                            nearbyLocationItem.getLocationInfo(),
                            nearbyLocationItem.getLocationColor(),
                            nearbyLocationItem.getLocationIcon())
                    );
                }
            }
            Float accuracy = null;
            // An empty accuracy means none; otherwise it is parsed, so "12.5" gives 12.5f. A
            // non-numeric value throws NumberFormatException, and getAccuracy() must not return
            // null.
            if (!locationAttachment.getAccuracy().isEmpty()) {
                accuracy = Float.valueOf(locationAttachment.getAccuracy());
            }
            messageLocation = new Attachment.Location(locationAttachment.getThumbnailUri(),
                    Double.valueOf(locationAttachment.getLatitude()),
                    Double.valueOf(locationAttachment.getLongitude()),
                    accuracy,
                    locationAttachment.getAddress(),
                    locationItemArrayList
            );
        }
        // Direct sending wraps the completion callback in a DispatchLambda for the Kotlin send
        // call. Draft mode passes the callback itself along with the conversation id.
        if (sendDirectly) {
            STWMessagesApi.INSTANCE.sendMessage(activity, messageText, messageLocation, String.valueOf(conversationId), (kotlin.jvm.functions.Function1) new DispatchLambda((NfcSendCompletionCallback) completionCallback, 19));
        } else {
            STWMessagesApi.INSTANCE.handleDraftMessage(activity, conversationId, messageText, messageLocation, true, completionCallback);
        }
    }
}
