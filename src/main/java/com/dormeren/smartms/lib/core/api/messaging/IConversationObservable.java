package com.dormeren.smartms.lib.core.api.messaging;

import com.dormeren.smartms.lib.core.api.messaging.item.DeliveryReport;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;

import java.util.List;

/**
 * Callbacks are keyed by conversationId, and onVoiceMessagePlayedReceived and
 * onMessageReadReceived carry lists instead.
 */
public interface IConversationObservable {

    /**
     * send when a new Message has been received
     *
     * @param message received Message
     */
    void onNewMessageReceived(String conversationId, BaseMessage message, String conversationName, boolean fromNotification);

    /**
     * Send when message delivery failed
     *
     * @param messageId Message id of failed message
     */
    void onMessageFail(String conversationId, String messageId, int deliveryStatus);

    /**
     * Send when message sending is currently in progress
     *
     * @param messageId Message id of sent message
     */
    void onMessageSendingInProgress(String conversationId, String messageId);

    /**
     * Send when message delivery succeeded
     *
     * @param messageId Message id of delivered Message
     */
    void onMessageDelivered(String conversationId, String messageId);

    /**
     * Send When list of messages get updated
     */
    void onMessageListReceived(String conversationId);

    void onCloseConversationCompleted(String conversationId);

    void onCloseConversationFailed(String conversationId);

    /**
     * Send when a message gets updated
     *
     * @param conversationId of the updated message
     * @param messageId      of the updated message
     */
    void onMessageUpdated(String conversationId, String messageId);

    /**
     * When Message is readed
     *
     * @param conversationId conversation ids of the messages read by the Receiver Device
     * @param messageId      messageId read by the Receiver Device
     */
    void onMessageReadReceived(List<String> conversationId, List<String> messageId);

    /**
     * When ConversationList is readed
     */
    void onConversationListReceived();

    /**
     * When ConversationName is changed
     *
     * @param conversationId               Id of the Conversation with the changed name
     * @param newConversationName          the new Conversation name
     * @param conversationPreviousNameName the previous Conversation name
     */
    void onConversationNameChanged(String conversationId, String conversationPreviousNameName, String newConversationName);

    void onCloseConversationReceived(String conversationId, String userUpdater);

    void onDeleteConversationReceived(String conversationId);

    void onLeaveConversationReceived(String conversationId, String leaverAddress);

    void onLeaveConversationCompleted(String conversationId);

    void onLeaveConversationFailed(String conversationId);

    /**
     * addedRecipients and invitationDate are parallel lists, so the date at each index belongs to
     * the recipient at the same index.
     */
    void onInvitationReceived(String conversationId, List<String> addedRecipients, List<Long> invitationDate, String inviterAddress);

    void onInvitationFailed(String conversationId);

    /**
     * inviteesNames and invitationDate are parallel lists indexed the same way.
     */
    void onInvitationCompleted(String conversationId, List<String> inviteesNames, List<Long> invitationDate);

    void onMessageDeletionPeriodicallyTaskFinished();

    void onRemoveFromConversationFailed(String conversationId);

    void onRemoveFromConversationCompleted(String conversationId);

    /**
     * The removed and remaining addresses come as separate lists, so either one may be empty.
     */
    void onRemoveFromConversationReceived(String conversationId, String removerAddress, List<String> addressesRemoved, List<String> addressesStayed);

    /**
     * deletionType is a plain int, so no annotation restricts which values it takes.
     */
    void onMessageDeleted(String conversationId, BaseMessage message, int deletionType);

    void onMessageReadReceipt(String conversationId, List<String> messagesIds);

    void onAckMessageReceived(String conversationId, List<String> messagesIds);

    void onVoiceMessagePlayedReceived(List<String> messagesIds);

    void onDeliveryReport(String conversationId, String messageID, DeliveryReport report);

    void onNewAdministratorsAssigned(String conversationId, List<String> newAdminsUids, String initiatorId);

    void onAdministratorsRemoved(String conversationId, List<String> removedAdminsUids, String initiatorId);

    /**
     * The list passed to the completed callback is the same one passed to the failed callback for
     * the same request.
     */
    void onAssignRegularAdminsCompleted(String conversationId, List<String> uidsToBeCapitalized);

    void onAssignRegularAdminsFailed(String conversationId, List<String> uidsToBeCapitalized);

    void onRemoveRegularAdminsCompleted(String conversationId, List<String> uidsToBeCapitalized);

    void onRemoveRegularAdminsFailed(String conversationId, List<String> uidsToBeCapitalized);
}
