/*
 * Applies the outcome of a message send request to local storage and observers. On success it sets
 * box type 0 and stores the server reception time. When the message carried added users, it
 * unhides the matching per-user service messages, trims those users from the thread's pending
 * added-users list, broadcasts ConversationRecipientUpdated and reports the invitation as
 * completed. It then clears the message's added-users column and reports delivery. On error or
 * failure it sets box type 1 or 2, reports a failed invitation when users were being added, and
 * sends onMessageFail with code 17. Observers come from MessagingManager's shared default listener
 * and per-conversation map.
 */
package com.dormeren.smartms.lib.core.service;

import android.content.ContentValues;
import android.util.Pair;

import account.AccountManager;
import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.api.messaging.IConversationObservable;
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationRecipientUpdated;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ServiceMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.logger.Logger;
import core.SdkEnvironment;
import core.CoreConfig;
import app.messaging3.MessagingManager;
import app.di.PreferenceStore;
import app.sip.request.BaseRequest;
import app.sip.request.MessageRequest2;
import app.media.CommonUtil;
import app.media.DateUtil;
import app.media.RecipientUtil;
import app.media.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The request is held so that every outcome can reach request.message; whichever callback fires
 * updates and reports that same MgmMessage.
 */
public final class MessageRequestCallback extends DataProvider {
    public final SmartMSSender sender;
    public final MessageRequest2 request;

    public MessageRequestCallback(SmartMSSender smartMSSender, MessageRequest2 messageRequest2) {
        super(24);
        this.sender = smartMSSender;
        this.request = messageRequest2;
    }

    @Override
    public final void onSuccess(Object result) {
        String string = (String) result;
        Pair pair = Pair.create("SmartMSSender", "executeMessageRequest");
        String logMessage = Intrinsics.stringPlus("Request callback  onSuccessed message reception time in server=", string);
        // Written as the "hidden" column value to reveal service messages once the server confirms
        // the send.
        Integer notHidden = 0;
        Logger.d(pair, "MESSAGE", logMessage);
        MessageRequest2 request = this.request;
        // The box type is set before any database row or observer sees the result; 0 here pairs
        // with 1 in onError and 2 in onFailure.
        SmartMSSender.updateMessageBoxType(request.message, 0);
        ContentValues buildMessageStatusDelivered = new ContentValues();
        // A blank server time leaves serverDate null. In that case the message row gets no
        // server_date entry at all, while the service-message updates below put null into
        // server_date. Otherwise the time is parsed and stored as epoch milliseconds in string
        // form.
        boolean noServerDate = StringUtil.isBlank(string);
        List threadPhones = null;
        String serverDate;
        if (!noServerDate) {
            serverDate = String.valueOf(DateUtil.parseDate(string).getTime());
            buildMessageStatusDelivered.put("server_date", serverDate);
        } else {
            serverDate = null;
        }
        MgmMessage message = request.message;
        // The whole added-users branch runs only when the message itself lists added users; a
        // plain message skips straight to the final update.
        if (!StringUtil.isBlank(message.getAddedUsers())) {
            // The parsed pair holds the group part in first and the phone part in second, the same
            // order used for the event and invitation callbacks below; a null result skips the
            // branch.
            Pair parseAddedUsers = app.util.RecipientUtil.parseGroupIdAndRecipient(message.getAddedUsers());
            if (parseAddedUsers != null) {
                CoreConfig sdkState = SdkEnvironment.sdkState;
                // Resolves the parsed ids into item lists, with contacts in first and PhoneItems
                // in second.
                Pair resolveAddedUsers = app.util.RecipientUtil.retrieveGroupContactAndRecipient(sdkState.context, parseAddedUsers);
                if (resolveAddedUsers != null) {
                    List addedContacts = (List) resolveAddedUsers.first;
                    List addedPhones = (List) resolveAddedUsers.second;
                    // Missing lists become empty ones, so the loops, contains checks and removeAll
                    // calls below never meet null.
                    if (addedPhones == null) {
                        addedPhones = new ArrayList<>();
                    }
                    if (addedContacts == null) {
                        addedContacts = new ArrayList<>();
                    }
                    // If neither list has anything, there is nothing to reconcile with the thread.
                    if (!addedPhones.isEmpty() || !addedContacts.isEmpty()) {
                        ThreadItem threadById = ThreadDataProvider.getInstance().getThreadById(message.getThreadId());
                        // Reconciliation needs the thread's own pending added-users list. With no
                        // thread or a blank list, nothing is unhidden or trimmed and no invitation
                        // callback fires, but the message row is still updated below.
                        if (threadById != null && !StringUtil.isBlank(threadById.getAddedUsers())) {
                            Pair parseThreadAddedUsers = app.util.RecipientUtil.parseGroupIdAndRecipient(threadById.getAddedUsers());
                            Pair resolveThreadAddedUsers = app.util.RecipientUtil.retrieveGroupContactAndRecipient(sdkState.context, parseThreadAddedUsers);
                            List threadContacts;
                            // If resolution fails, both thread lists end up empty, so no service
                            // message matches.
                            if (resolveThreadAddedUsers != null) {
                                threadContacts = (List) resolveThreadAddedUsers.first;
                                threadPhones = (List) resolveThreadAddedUsers.second;
                            } else {
                                threadContacts = null;
                            }
                            if (threadPhones == null) {
                                threadPhones = new ArrayList<>();
                            }
                            if (threadContacts == null) {
                                threadContacts = new ArrayList<>();
                            }
                            String id = threadById.getId();
                            String localDate = message.getLocalDate();
                            // matchedPhones and matchedContacts are the intersection of the
                            // message's added items with the thread's pending ones, decided by
                            // each item's equals; for example, added phones A and D against thread
                            // phones A, B, C give just A.
                            ArrayList matchedPhones = new ArrayList<>();
                            for (PhoneItem phoneItem : (List<PhoneItem>) addedPhones) {
                                if (threadPhones.contains(phoneItem)) {
                                    matchedPhones.add(phoneItem);
                                }
                            }
                            ArrayList matchedContacts = new ArrayList<>();
                            for (ContactItem contactItem : (List<ContactItem>) addedContacts) {
                                if (threadContacts.contains(contactItem)) {
                                    matchedContacts.add(contactItem);
                                }
                            }
                            // Each matched phone's service message is found by thread id, the
                            // message's local date and the international number; only rows that
                            // are found get hidden set to 0 and the server date.
                            for (PhoneItem phoneItem : (ArrayList<PhoneItem>) matchedPhones) {
                                String internationalNumber = phoneItem.getInternationalNumber();
                                MessageDataProvider instance = MessageDataProvider.getInstance();
                                ServiceMessage hiddenServiceMessageForAddedUser = instance.getHiddenServiceMessageForAddedUser(id, localDate, internationalNumber);
                                if (hiddenServiceMessageForAddedUser != null) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("hidden", notHidden);
                                    contentValues.put("server_date", serverDate);
                                    MessageDataProvider.getInstance()
                                            .updateMessage(SdkEnvironment.sdkState.context, hiddenServiceMessageForAddedUser, contentValues, true);
                                }
                            }
                            // Contacts are matched the same way but keyed by contact name instead
                            // of a number.
                            for (ContactItem contactItem : (ArrayList<ContactItem>) matchedContacts) {
                                String contactName = contactItem.getContactName();
                                MessageDataProvider instance = MessageDataProvider.getInstance();
                                ServiceMessage hiddenServiceMessageForAddedUser = instance.getHiddenServiceMessageForAddedUser(id, localDate, contactName);
                                if (hiddenServiceMessageForAddedUser != null) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("hidden", notHidden);
                                    contentValues.put("server_date", serverDate);
                                    MessageDataProvider.getInstance()
                                            .updateMessage(SdkEnvironment.sdkState.context, hiddenServiceMessageForAddedUser, contentValues, true);
                                }
                            }
                            // The thread keeps what it listed that this message did not add:
                            // thread phones A, B, C minus added B leave A and C. Going through
                            // HashSet drops duplicates and does not keep the original order.
                            Set remainingPhones = new HashSet<>(threadPhones);
                            remainingPhones.removeAll(addedPhones);
                            Set remainingContacts = new HashSet<>(threadContacts);
                            remainingContacts.removeAll(addedContacts);
                            // The remaining groups ("group:<id>") and phones ("number@fqdn") are
                            // stored comma-joined, in the form parseGroupIdAndRecipient reads back.
                            String remainingGroupIds = CommonUtil.getGroupBusinessIds(new ArrayList(remainingContacts));
                            String remainingNumbers = RecipientUtil.formatPhoneItemsWithFqdn(new ArrayList(remainingPhones));
                            // Joins the two parts: with only "group:7" it stores "group:7", with
                            // only numbers it stores the numbers, and with both it stores the
                            // groups, a comma, then the numbers.
                            String remainingAddedUsers = StringUtil.isBlank(remainingGroupIds) ? remainingNumbers
                                    : StringUtil.isBlank(remainingNumbers) ? remainingGroupIds : remainingGroupIds + "," + remainingNumbers;
                            ContentValues buildContentValues = new ContentValues();
                            buildContentValues.put("group_added_users", remainingAddedUsers);
                            ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();
                            CoreConfig threadSdkState = SdkEnvironment.sdkState;
                            // The thread row is rewritten with the trimmed list before any event
                            // or observer runs.
                            threadDataProvider.updateThread(threadSdkState.context, threadById, buildContentValues);
                            String userName = AccountManager.INSTANCE.getUserName(threadSdkState.context);
                            // The thread id must parse as an int; otherwise NumberFormatException
                            // ends the callback here, before the invitation callbacks and the
                            // message update. The event goes through the app.messaging2 manager
                            // and carries the message's parsed ids, not the resolved items.
                            app.messaging2.MessagingManager.INSTANCE.dispatch(new ConversationRecipientUpdated(Integer.parseInt(threadById.getId()),
                                    (List) parseAddedUsers.first, (List) parseAddedUsers.second, userName, "conversation.recipient.added"));
                            MessagingManager messagingManager = MessagingManager.INSTANCE;
                            String threadId = threadById.getId();
                            List invitedPhones = (List) parseAddedUsers.second;
                            List invitedContacts = (List) parseAddedUsers.first;
                            // Invitation completion goes first to the default listener, then to
                            // each observer registered for this thread, with phones and contacts
                            // taken from the message's parsed ids.
                            if (!StringUtil.isBlank(threadId)) {
                                IConversationObservable defaultObserver = MessagingManager.listener;
                                if (defaultObserver != null) {
                                    defaultObserver.onInvitationCompleted(threadId, invitedPhones, invitedContacts);
                                }
                                ConcurrentSkipListMap observersByThread = MessagingManager.observersByConversation;
                                if (observersByThread.size() != 0 && observersByThread.containsKey(threadId)) {
                                    Set observers = (Set) observersByThread.get(threadId);
                                    if (observers != null && !observers.isEmpty()) {
                                        // Observers are called in the set's iteration order, after
                                        // the default listener.
                                        for (IConversationObservable observable : (Set<IConversationObservable>) observers) {
                                            observable.onInvitationCompleted(threadId, invitedPhones, invitedContacts);
                                        }
                                    } else {
                                        // drop threads that no longer have observers
                                        observersByThread.remove(threadId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The message's own added-users column is cleared on every success, whether or not the
        // branch above ran, and is written in one update together with any server date.
        buildMessageStatusDelivered.put("group_added_users", "");
        MessageDataProvider.getInstance().updateMessage(SdkEnvironment.sdkState.context, message, buildMessageStatusDelivered, true);
        // Hidden messages are stored but not reported as delivered.
        if (!message.isHidden()) {
            MessagingManager messagingManager = MessagingManager.INSTANCE;
            String threadId = message.getThreadId();
            String id = message.getId();
            // The default listener needs both a non-blank thread id and a non-blank message id.
            // The per-thread observers below are looked up whenever the thread id is non-null,
            // even if the message id is blank.
            if (!(StringUtil.isBlank(threadId) || StringUtil.isBlank(id))) {
                IConversationObservable defaultObserver = MessagingManager.listener;
                if (defaultObserver != null) {
                    defaultObserver.onMessageDelivered(threadId, id);
                }
            }
            // The null check is needed because ConcurrentSkipListMap.get throws on a null key.
            Set observers = threadId == null ? null : MessagingManager.observersByConversation.get(threadId);
            if (observers != null) {
                for (IConversationObservable observable : (Set<IConversationObservable>) observers) {
                    observable.onMessageDelivered(threadId, id);
                }
            }
        }
    }

    @Override
    public final void onError(BaseRequest request, int statusCode) {
        Logger.e(Pair.create("SmartMSSender", "executeMessageRequest"), "MESSAGE",
                ConfigurationLabelHelper.getLabel("Request callback onError : ", statusCode));
        MessageRequest2 messageRequest = this.request;
        // The error and failure paths mirror each other and differ only in the box type written (1
        // here, 2 in onFailure) and the log level. Neither stores a server date nor clears the
        // message's added users.
        SmartMSSender.updateMessageBoxType(messageRequest.message, 1);
        MgmMessage message = messageRequest.message;
        // A message that was adding users reports the invitation as failed for its thread before
        // the message failure itself is reported.
        if (!StringUtil.isBlank(message.getAddedUsers())) {
            MessagingManager.INSTANCE.notifyInvitationFailed(message.getThreadId());
        }
        if (!message.isHidden()) {
            MessagingManager messagingManager = MessagingManager.INSTANCE;
            String threadId = message.getThreadId();
            String id = message.getId();
            if (!(StringUtil.isBlank(threadId) || StringUtil.isBlank(id))) {
                IConversationObservable defaultObserver = MessagingManager.listener;
                if (defaultObserver != null) {
                    // The status code does not reach observers; every error reports the fixed code
                    // 17.
                    defaultObserver.onMessageFail(threadId, id, 17);
                }
            }
            Set observers = threadId == null ? null : MessagingManager.observersByConversation.get(threadId);
            if (observers != null) {
                for (IConversationObservable observable : (Set<IConversationObservable>) observers) {
                    observable.onMessageFail(threadId, id, 17);
                }
            }
        }
    }

    @Override
    public final void onFailure(String string) {
        Logger.w(Pair.create("SmartMSSender", "executeMessageRequest"), "MESSAGE",
                Intrinsics.stringPlus("Request callback  onFailed : ", string));
        MessageRequest2 messageRequest = this.request;
        // Box type 2 sets this path apart from onError's 1.
        SmartMSSender.updateMessageBoxType(messageRequest.message, 2);
        MgmMessage message = messageRequest.message;
        // Invitation-failure and code-17 reporting match onError; the failure reason reaches only
        // the log.
        if (!StringUtil.isBlank(message.getAddedUsers())) {
            MessagingManager.INSTANCE.notifyInvitationFailed(message.getThreadId());
        }
        if (!message.isHidden()) {
            MessagingManager messagingManager = MessagingManager.INSTANCE;
            String threadId = message.getThreadId();
            String id = message.getId();
            if (!(StringUtil.isBlank(threadId) || StringUtil.isBlank(id))) {
                IConversationObservable defaultObserver = MessagingManager.listener;
                if (defaultObserver != null) {
                    defaultObserver.onMessageFail(threadId, id, 17);
                }
            }
            Set observers = threadId == null ? null : MessagingManager.observersByConversation.get(threadId);
            if (observers != null) {
                for (IConversationObservable observable : (Set<IConversationObservable>) observers) {
                    observable.onMessageFail(threadId, id, 17);
                }
            }
        }
    }
}
