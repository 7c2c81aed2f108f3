/*
 * Ends the NFC flow once sending the message completes. On success it opens the conversation whose
 * id NfcConversationCallback stored in the tag manager's counter and then closes the activity. On
 * failure it logs and closes the activity without opening anything.
 */
package nfc;

import android.app.Activity;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError;
import com.dormeren.smartms.messaging.usecase.ConversationUseCase;

/**
 * Send completion callback
 */
public final class NfcSendCompletionCallback implements CompletionCallback {

    public final Activity activity;
    public final BaseNfcTagManager nfcTagManager;

    public NfcSendCompletionCallback(BaseNfcTagManager nfcTagManager, Activity activity) {
        this.nfcTagManager = nfcTagManager;
        this.activity = activity;
    }

    @Override
    public void error(MessagingError error) {
        MessagingError messagingError = (MessagingError) error;
        STWLoggerHelper.LOGGER.w(Pair.create("BaseNfcTagManager", "sendMessage"), "APPLICATION|NFC_TAG", "message not send " + messagingError);
        activity.finish();
    }

    @Override
    public void completion(Integer messageId) {
        STWLoggerHelper.LOGGER.i(Pair.create("BaseNfcTagManager", "sendMessage"), "APPLICATION|NFC_TAG", "message is sent , messageId = " + messageId);
        // counter must already hold the conversation id, which NfcConversationCallback sets before
        // it sends; every other argument is null or false.
        ConversationUseCase.openConversation(activity, nfcTagManager.counter, null, null, null, null, null, null, false);
        activity.finish();
    }
}
