/*
 * Builds a static lookup from consecutive integer ids 0 to 86 to string names, filled once when
 * the class initializes and read through keys.get(id). The SparseArray is created with capacity
 * 87, exactly the number of puts, so they fit without regrowing, and get returns null for any id
 * outside that range.
 */
package app.config3;

import android.util.SparseArray;

public abstract class BindingNames {
    /**
     * The SparseArray is declared raw, so get returns Object and callers must cast the result to
     * String.
     */
    public static final SparseArray keys = new SparseArray(87);

    static {
        // Keys are put in ascending order, so each put lands at the end of SparseArray's sorted
        // key array and no existing entry has to shift.
        SparseArray sparseArray = keys;
        // Names ascend in case-sensitive ASCII order from id 0; "_all" comes first because '_'
        // sorts before every lowercase letter.
        sparseArray.put(0, "_all");
        // ackEnabled (1) and isAckEnabled (44) are separate ids, as are
        // availableOnlyRecipientActive (13) and isAvailableOnlyRecipientActive (45); a lookup gets
        // only the name stored under its exact id.
        sparseArray.put(1, "ackEnabled");
        sparseArray.put(2, "actionCallback");
        sparseArray.put(3, "active");
        sparseArray.put(4, "addUserEnbaled");
        sparseArray.put(5, "adminInitiator");
        sparseArray.put(6, "adminInitiatorNumber");
        sparseArray.put(7, "adminsOfConversation");
        sparseArray.put(8, "allowUserAvailability");
        sparseArray.put(9, "attachment");
        sparseArray.put(10, "attachmentLayout");
        sparseArray.put(11, "attachmentToSend");
        sparseArray.put(12, "audioConferenceInProgress");
        sparseArray.put(13, "availableOnlyRecipientActive");
        sparseArray.put(14, "boxType");
        // Uppercase sorts before lowercase, which is why callInProgress (15) precedes callback
        // (16): 'I' is 73 and 'b' is 98.
        sparseArray.put(15, "callInProgress");
        sparseArray.put(16, "callback");
        sparseArray.put(17, "canCloseConversation");
        sparseArray.put(18, "canEditConversation");
        sparseArray.put(19, "canLeaveConversation");
        sparseArray.put(20, "closed");
        sparseArray.put(21, "clusterType");
        sparseArray.put(22, "companyName");
        sparseArray.put(23, "confCallEnabled");
        sparseArray.put(24, "confirmationEnable");
        sparseArray.put(25, "contact");
        sparseArray.put(26, "containerVisibility");
        sparseArray.put(27, "conversationAlertState");
        sparseArray.put(28, "conversationDenyTotransmit");
        sparseArray.put(29, "conversationId");
        sparseArray.put(30, "conversationName");
        sparseArray.put(31, "conversationSubType");
        sparseArray.put(32, "conversationType");
        // conversationType (32) and conversationTypes (33) differ only by the trailing s; the
        // shorter string sorts first.
        sparseArray.put(33, "conversationTypes");
        sparseArray.put(34, "date");
        sparseArray.put(35, "displayOnOffDutyAvailability");
        sparseArray.put(36, "emergencyAlertState");
        sparseArray.put(37, "emergencyLevel");
        sparseArray.put(38, "emergencyType");
        sparseArray.put(39, "geolocationEnabled");
        sparseArray.put(40, "groupId");
        sparseArray.put(41, "hasGroups");
        sparseArray.put(42, "iAmAdmin");
        sparseArray.put(43, "iAmBroadcastCallInitiator");
        sparseArray.put(44, "isAckEnabled");
        sparseArray.put(45, "isAvailableOnlyRecipientActive");
        sparseArray.put(46, "isEditGroupNameMode");
        sparseArray.put(47, "isEnabled");
        sparseArray.put(48, "isFirstInSection");
        sparseArray.put(49, "isForwardMode");
        sparseArray.put(50, "isMessageAckAllowed");
        sparseArray.put(51, "isTechnicalDisconnected");
        sparseArray.put(52, "isVoipFeatureChanged");
        sparseArray.put(53, "joinButtonVisibility");
        sparseArray.put(54, "membersOfConversation");
        sparseArray.put(55, "message");
        sparseArray.put(56, "messageActionBarClicked");
        sparseArray.put(57, "messageActivityViewModel");
        sparseArray.put(58, "messageDeleted");
        sparseArray.put(59, "messageDetailViewModel");
        sparseArray.put(60, "mgmMessageSent");
        sparseArray.put(61, "mode");
        sparseArray.put(62, "msg");
        sparseArray.put(63, "phone");
        sparseArray.put(64, "processTemplateIcon");
        sparseArray.put(65, "progressVisibility");
        sparseArray.put(66, "pttButtonEnabled");
        sparseArray.put(67, "recipientOneToOne");
        sparseArray.put(68, "recipientOneToOnePhoneNumber");
        sparseArray.put(69, "searchContent");
        sparseArray.put(70, "sendMessageContainerAction");
        sparseArray.put(71, "session");
        sparseArray.put(72, "showItemPhone");
        sparseArray.put(73, "showLastItemObservable");
        sparseArray.put(74, "showSupervisorLevel");
        sparseArray.put(75, "switchType");
        sparseArray.put(76, "textToSend");
        sparseArray.put(77, "threadBottomBarHandler");
        sparseArray.put(78, "totalByte");
        sparseArray.put(79, "transferredByte");
        sparseArray.put(80, "unread");
        sparseArray.put(81, "unreadCount");
        sparseArray.put(82, "usePhoneNumbers");
        sparseArray.put(83, "videoConferenceEnabled");
        sparseArray.put(84, "viewModel");
        sparseArray.put(85, "voipMessage");
        // Highest id, 86. Each id equals its name's position in the sorted list, so keeping that
        // property while inserting a name mid-list means renumbering every entry after it.
        sparseArray.put(86, "withSeparator");
    }
}
