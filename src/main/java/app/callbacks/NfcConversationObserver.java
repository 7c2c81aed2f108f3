/*
 * Watches conversation events for the NFC login/logout screen and reacts to only one of them: the
 * delivery of a message whose id equals the id given at construction. When that delivery arrives,
 * it clears the activity's inProgress flag and starts a logout. NfcDeliveredLogoutCallback handles
 * that logout and reaches the activity back through this observer. Every other
 * IConversationObservable callback here has an empty body, so those events are ignored.
 */
package app.callbacks;

import android.text.TextUtils;

import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.messaging.IConversationObservable;
import com.dormeren.smartms.lib.core.api.messaging.item.DeliveryReport;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.ui.activity.NfcLogInLogOutActivity;

import java.util.List;

public final class NfcConversationObserver implements IConversationObservable {
    public final NfcLogInLogOutActivity activity;
    /**
     * Compared in onMessageDelivered against the delivered message's xmppId, not against the
     * conversationId argument. It must not be null, because equals is called on it.
     */
    public final String conversationId;

    public NfcConversationObserver(NfcLogInLogOutActivity activity, String conversationId) {
        this.activity = activity;
        this.conversationId = conversationId;
    }

    /**
     * The callbacks from here down to onMessageDelivered have empty bodies. The screen does not
     * react to list, invitation, membership, admin, read or sending-progress events.
     */
    @Override
    public final void onConversationListReceived() {
    }

    @Override
    public final void onInvitationReceived(String conversationId, List<String> members, List<Long> invitationDate, String invitor) {
    }

    @Override
    public final void onInvitationCompleted(String conversationId, List<String> users, List<Long> invitationDate) {
    }

    @Override
    public final void onInvitationFailed(String conversationId) {
    }

    @Override
    public final void onLeaveConversationReceived(String conversationId, String leaver) {
    }

    @Override
    public final void onLeaveConversationCompleted(String conversationId) {
    }

    @Override
    public final void onLeaveConversationFailed(String conversationId) {
    }

    @Override
    public final void onRemoveFromConversationReceived(String conversationId, String remover, List<String> remaining, List<String> removed) {
    }

    @Override
    public final void onRemoveFromConversationCompleted(String conversationId) {
    }

    @Override
    public final void onRemoveFromConversationFailed(String conversationId) {
    }

    @Override
    public final void onNewAdministratorsAssigned(String conversationId, List<String> nodes, String admin) {
    }

    @Override
    public final void onAdministratorsRemoved(String conversationId, List<String> nodes, String adminId) {
    }

    @Override
    public final void onMessageReadReceipt(String conversationId, List<String> xmpps) {
    }

    @Override
    public final void onMessageReadReceived(List<String> conversationId, List<String> ids) {
    }

    @Override
    public final void onVoiceMessagePlayedReceived(List<String> xmppIds) {
    }

    @Override
    public final void onMessageSendingInProgress(String conversationId, String xmppId) {
    }

    @Override
    public final void onMessageDelivered(String conversationId, String xmppId) {
        // A null or empty xmppId is ignored. Any other id triggers logout only on an exact,
        // case-sensitive match.
        if (!TextUtils.isEmpty(xmppId) && this.conversationId.equals(xmppId)) {
            // inProgress is reset before logout starts, so the send no longer counts as pending
            // even if the logout later fails.
            activity.inProgress = false;
            // Passing this observer lets the logout callback reach the activity through its
            // activity field.
            STWAccountManager.getInstance().logout(activity, true, new NfcDeliveredLogoutCallback(this));
        }
    }

    /**
     * Delivery reports, message failures, incoming messages and the remaining events are ignored
     * as well. Only onMessageDelivered leads to logout, so a failed send leaves inProgress
     * unchanged.
     */
    @Override
    public final void onDeliveryReport(String conversationId, String xmppId, DeliveryReport message) {
    }

    @Override
    public final void onCloseConversationReceived(String conversationId, String remover) {
    }

    @Override
    public final void onCloseConversationCompleted(String conversationId) {
    }

    @Override
    public final void onCloseConversationFailed(String conversationId) {
    }

    @Override
    public final void onConversationNameChanged(String conversationId, String oldName, String newName) {
    }

    @Override
    public final void onNewMessageReceived(String conversationId, BaseMessage message, String senderId, boolean shouldBeDisplayed) {
    }

    @Override
    public final void onMessageUpdated(String conversationId, String xmppId) {
    }

    @Override
    public final void onDeleteConversationReceived(String conversationId) {
    }

    @Override
    public final void onAssignRegularAdminsCompleted(String conversationId, List<String> nodes) {
    }

    @Override
    public final void onAssignRegularAdminsFailed(String conversationId, List<String> nodes) {
    }

    @Override
    public final void onRemoveRegularAdminsCompleted(String conversationId, List<String> nodes) {
    }

    @Override
    public final void onRemoveRegularAdminsFailed(String conversationId, List<String> nodes) {
    }

    @Override
    public final void onMessageDeleted(String conversationId, BaseMessage message, int position) {
    }

    @Override
    public final void onMessageListReceived(String conversationId) {
    }

    @Override
    public final void onAckMessageReceived(String conversationId, List<String> acks) {
    }

    @Override
    public final void onMessageFail(String conversationId, String xmppId, int errorCode) {
    }

    @Override
    public final void onMessageDeletionPeriodicallyTaskFinished() {
    }
}
