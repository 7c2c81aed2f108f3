package nfc;

import com.dormeren.smartms.lib.core.data.item.LocationAttachment;

/**
 * Told by the NFC tag loading and the tag manager how loading the tag content and its location ends.
 */
public interface NfcLoadCallback {

    /** The whole tag content (and the location when asked) is loaded. */
    void onNfcTagLoadAllSuccess(String message, boolean addLocation, LocationAttachment nfcTagLocation, boolean autoSend, boolean addAudioAttachment);

    /** The location of a tag whose message was loaded without auto send is now complete. */
    void onNfcTagCompleteLocationForNonAutoSendMessage(LocationAttachment nfcTagLocation);
}
