/*
 * Logs the outcome of saving the NFC login message: an error logs its message at error level and
 * success logs an info line. Nothing else changes, so neither outcome affects the caller.
 */
package nfc;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.CompletionCallback;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;

public final class NfcLoginMessageCallback implements CompletionCallback {
    @Override
    public void onError(MessagingError error) {
        MessagingError messagingError = (MessagingError) error;
        STWLoggerHelper.LOGGER.e(Pair.create("NfcTagHelper", "sendNfcMessageLogin"), "APPLICATION|NFC_TAG", "NFC login message is not saved : error = " + messagingError.getMessage());
    }

    @Override
    public void onCompletion(ThreadItem threadItem, BaseMessage message) {
        STWLoggerHelper.LOGGER.i(Pair.create("NfcTagHelper", "sendNfcMessageLogin"), "APPLICATION|NFC_TAG", "NFC login message is successfully saved");
    }
}
