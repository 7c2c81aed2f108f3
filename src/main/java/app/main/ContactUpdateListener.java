/*
 * Responds to contact, group and subscriber list updates from the contact manager. A local contact
 * change empties the ImageCache map. A group list change posts event 2079, lets CallsMainManager
 * check its custom channel, and clears each stored PTT channel whose group no longer resolves. A
 * subscriber list update is where a pending NFC-login message is sent. It needs an NFC login, a
 * one-shot preference flag, and stored content and recipients. It then turns the recipients into
 * addresses and display names and hands both to the messaging manager.
 */
package app.main;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.util.ContactUtil;
import app.util.StringUtils;
import app.notify2.CallsMainManager;
import app.media3.ImageCache;
import nfc.NfcLoginMessageCallback;
import nfc.NfcTagParser;
import app.eventbus.MessageEventBusService;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactUpdateListener;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy;

import java.util.ArrayList;
import java.util.List;

import preferences.PreferenceHelper;
import events.MainEvent;

public final class ContactUpdateListener implements STWContactUpdateListener {

    @Override
    public final void onLocalContactUpdated() {
        ImageCache recipientNameCache = ImageCache.getInstance();
        LOGGER.d(create("ThreadRecipientNameCache", "clearRecipientNameCache"), "THREAD", "Clear RecipientNameCache");
        // The whole map is cleared rather than single entries, because the callback carries no
        // contact id.
        recipientNameCache.cache.clear();
    }

    @Override
    public final void onGroupListUpdated() {
        MessageEventBusService.getInstance().post(new MainEvent(2079, null));
        STWVCall currentCall = CallsMainManager.INSTANCE.getCurrentVoipCall();
        CallsMainManager.INSTANCE.checkIfNeedToConnectCustomChannel();

        String channelIdOne = PreferenceHelper.getPreferences(MainApplication.getContext()).getString("settingPttOneChannel", "");
        String channelIdTwo = PreferenceHelper.getPreferences(MainApplication.getContext()).getString("settingPttTwoChannel", "");

        // Each PTT slot is checked on its own. A slot whose stored group id no longer maps to a
        // VoIP channel is reset to the empty string, the same value the read above uses as its
        // default.
        if (STWCallManager.getInstance().getVoipChannelByGroupId(MainApplication.getContext(), channelIdOne) == null) {
            PreferenceHelper.getPreferences(MainApplication.getContext()).putString("settingPttOneChannel", "");
        }
        if (STWCallManager.getInstance().getVoipChannelByGroupId(MainApplication.getContext(), channelIdTwo) == null) {
            PreferenceHelper.getPreferences(MainApplication.getContext()).putString("settingPttTwoChannel", "");
        }
    }

    @Override
    public final void onSingleContactsUpdated(String contactId) {

    }

    @Override
    public final void onSubscriberListUpdated() {
        Context context = MainApplication.getContext();
        boolean loginFromNfc = STWAccountManager.getInstance().isLoginFromNfc(context);
        LOGGER.d(create("NfcTagHelper", "sendNfcMessageLogin"), "APPLICATION|NFC_TAG", "isLogInFromNfc :" + loginFromNfc);
        if (!loginFromNfc) {
            LOGGER.d(create("NfcTagHelper", "sendNfcMessageLogin"), "APPLICATION|NFC_TAG",
                    "Application is not active or is not logged from nfc");
            return;
        }
        PreferenceHelper preferences = PreferenceHelper.getPreferences(context);
        int conversationType = 0;
        // The flag allows a single send. It is cleared just below, before content and recipients
        // are checked, so missing content or recipients that fail to parse drop the message
        // instead of retrying on the next update.
        if (!preferences.getBoolean("need_send_nfc_login_message", false)) {
            LOGGER.d(create("NfcTagHelper", "sendNfcMessageLogin"), "APPLICATION|NFC_TAG",
                    "Application is not active or is not logged from nfc");
            return;
        }
        PreferenceHelper.getPreferences(context).putBoolean("need_send_nfc_login_message", false);
        String messageContent = PreferenceHelper.getPreferences(context).getString("nfc_login_message_content", "");
        String destinationRecipient = PreferenceHelper.getPreferences(context).getString("nfc_login_destination_recipient", "");
        LOGGER.d(create("NfcTagHelper", "sendNfcMessageLogin"), "APPLICATION|NFC_TAG",
                "[nfcLoginMessageContent : " + messageContent + ", nfcLoginDestinationRecipient : " + destinationRecipient + "]");
        if (TextUtils.isEmpty(destinationRecipient) || TextUtils.isEmpty(messageContent)) {
            return;
        }
        // Parsing yields phone items in first and group contacts in second; a null pair ends the
        // method here.
        Pair<List<PhoneItem>, List<ContactItem>> recipients = NfcTagParser.parseDestinations(context, destinationRecipient);
        if (recipients == null) {
            return;
        }
        String[] recipientAddresses = ContactUtil.getRecipientIds(recipients.first, recipients.second);
        // several phone numbers or at least one group make it a group conversation
        if ((recipients.first != null && recipients.first.size() > 1)
                || (recipients.second != null && !recipients.second.isEmpty())) {
            // For example, one phone and no groups leaves type 0, while two phones, or one phone
            // plus one group, gives 2.
            conversationType = 2;
        }
        List<PhoneItem> phoneItems = recipients.first;
        List<ContactItem> groupItems = recipients.second;
        // Names are collected groups first, then phones; a null entry in either list gets the
        // fallback string resource instead of a name.
        List<String> recipientNames = new ArrayList<>();
        if (groupItems != null) {
            for (ContactItem item : groupItems) {
                if (item != null) {
                    recipientNames.add(item.getGroupName());
                } else {
                    recipientNames.add(context.getResources().getString(2132019249));
                }
            }
        }
        if (phoneItems != null) {
            for (PhoneItem item : phoneItems) {
                if (item == null) {
                    recipientNames.add(context.getResources().getString(2132019249));
                } else if (StringUtils.isEmpty(item.getSystemContactId())) {
                    recipientNames.add(item.getDisplayNumber());
                } else {
                    ContactItem contact = STWContactManager.getInstance().getSingleContactByPhoneItem(context, item);
                    if (contact != null) {
                        recipientNames.add(contact.getContactName());
                    } else {
                        recipientNames.add(item.getDisplayNumber());
                    }
                }
            }
        }
        // For example, a group named Ops plus an unmatched number 555 gives "Ops,555".
        String joinedRecipientNames = TextUtils.join(",", recipientNames);
        // The addresses from ContactUtil and the joined names are sent together, and
        // NfcLoginMessageCallback receives the result.
        STWMessagingManager.getInstance().sendMessage(messageContent, null, recipientAddresses, conversationType,
                joinedRecipientNames, false, false, 1, new NfcLoginMessageCallback());
    }

    @Override
    public final void onSubscribersDeletedFromOrganisation(List subscribers) {

    }

}
