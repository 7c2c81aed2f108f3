/*
 * Processes a group service message that names msisdns and groups removed from a group thread.
 * doLogic reads the sender and reception time from the header map, and GroupId, Msisdns, Groups
 * and GroupNames from the body. It then finds the thread by group id and inserts hidden contacts
 * for group names not yet known locally. Next it writes one service message for each listed group
 * that belongs to the thread and rewrites the thread's group_contact_ids. Finally it deactivates
 * the thread when the current user no longer belongs to it by group, by recipient id or by admin
 * level. threadId, senderNumber, msisdns and groupIds are filled during doLogic and read
 * afterwards by getNotificationTag.
 */
package app.messaging.tasks;

import app.messaging3.MessagingManager;
import app.media.CommonUtil;
import com.dormeren.smartms.scheduling.util.W3CDateFormat;
import app.media.StringUtil;
import account.AccountManager;
import core.SdkEnvironment;
import app.task.BaseTask;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ServiceMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;

public final class RemoveRecipientReceiveTask extends BaseTask {
    /**
     * These fields hold the results that getNotificationTag packs into the tag. They stay null
     * when doLogic returns before the thread is found.
     */
    public String senderNumber;
    public String threadId;
    public ArrayList msisdns;
    public ArrayList groupIds;
    /**
     * Holds the last service message written by doLogic, one per removed group.
     */
    public ServiceMessage message;

    public RemoveRecipientReceiveTask(Context ctx) {
        super(ctx);
    }

    @Override
    public final Object doLogic(Map header, Map body, Continuation completion) {
        doLogic(header, body);
        return Unit.INSTANCE;
    }

    public final void doLogic(Map map, Map map1) {
        // Nothing is processed without headers. A null body returns only after the debug log line
        // has been written.
        if (map == null) {
            return;
        }
        String messageType = (String) map.get("messagetype");
        String serviceMessageType = (String) map.get("servicemessagetype");
        String receptionTime = (String) map.get("messagereceptiontime");
        String from = (String) map.get("swfrom");
        // A missing or unparseable reception time falls back to the current time, so each service
        // message always gets a server date.
        W3CDateFormat iso8601DateFormat = new W3CDateFormat(W3CDateFormat.Pattern.AUTO);
        Date d;
        try {
            d = iso8601DateFormat.parse(receptionTime);
        } catch (Exception e) {
            d = new Date();
        }

        Logger.d(Pair.create("RemoveRecipientConvReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "MessageType : " + messageType + ", ServiceMessageType : " + serviceMessageType);
        if (map1 == null) {
            return;
        } else {
            String groupId = (String) map1.get("GroupId");
            if (StringUtil.isBlank(groupId)) {
                Logger.e(Pair.create("RemoveRecipientConvReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "Received groupId is null!");
                return;
            } else {
                ThreadItem threadItem = ThreadDataProvider.getInstance().getThreadByGroupId(groupId);
                if (threadItem != null) {
                    senderNumber = from.split("@")[0];
                    threadId = threadItem.getId();
                    msisdns = new ArrayList();
                    // Msisdns is optional. When it is present, each entry is read as a string
                    // through a JSONArray and entries that fail to read are skipped. The list is
                    // only used for the notification tag.
                    if (map1.containsKey("Msisdns")) {
                        List list = (List) map1.get("Msisdns");
                        JSONArray jsons = new JSONArray(list);
                        ArrayList msisdnList = new ArrayList();
                        if (list != null) {
                            for (int m = 0; m < jsons.length(); ++m) {
                                try {
                                    msisdnList.add(jsons.getString(m));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        msisdns = CommonUtil.copyToArrayList(msisdnList);
                    }

                    List list = new ArrayList();
                    // Group entries are read as ints and stored as decimal strings, so 42 becomes
                    // "42" and can be compared with the comma-separated ids in group_contact_ids.
                    // Entries that are not integers are skipped.
                    if (map1.containsKey("Groups")) {
                        List groupsValue = (List) map1.get("Groups");
                        JSONArray jsons = new JSONArray(groupsValue);
                        ArrayList groupList = new ArrayList();
                        if (groupsValue != null) {
                            for (int m = 0; m < jsons.length(); ++m) {
                                try {
                                    groupList.add(String.valueOf(jsons.getInt(m)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        list = CommonUtil.copyToArrayList(groupList);
                    }

                    // For each GroupNames entry whose group id has no local group contact yet, a
                    // hidden, server-pushed group contact is inserted. The name is used as both
                    // its group name and contact name. Each key must parse as a long for
                    // _setGroupId.
                    if (map1.containsKey("GroupNames") && ((Map) map1.get("GroupNames")).size() != 0) {
                        List pairs = new ArrayList();
                        for (Object entry : ((Map) map1.get("GroupNames")).entrySet()) {
                            pairs.add(Pair.create(((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue()));
                        }
                        if (pairs != null) {
                            Iterator pairIter = pairs.iterator();

                            while (pairIter.hasNext()) {
                                Pair pair = (Pair) pairIter.next();
                                String pairKey = (String) pair.first;
                                String pairValue = (String) pair.second;
                                if (ContactDataProvider.getInstance().getGroupContactByGroupId((Context) context, pairKey) == null) {
                                    Context ctx = (Context) context;
                                    String systemContactId = ContactDataProvider.generateSystemContactId(ctx);
                                    ContactItem contactItem = new ContactItem(systemContactId);
                                    contactItem._setGroupId(Long.valueOf(pairKey));
                                    contactItem._setGroupName(pairValue);
                                    contactItem._setContactName(pairValue);
                                    contactItem._setHidden(true);
                                    contactItem._setPushedFromServer(true);
                                    // An empty group name gets an empty sort key.
                                    String firstChar = pairValue.isEmpty() ? "" : pairValue.toUpperCase(Locale.getDefault()).substring(0, 1);
                                    contactItem._setSortKey(firstChar);
                                    contactItem._setGroup(true);
                                    contactItem._setVersion("");
                                    contactItem._setGroupPhoneNumbers(null);
                                    contactItem._setPhotoUri("");
                                    ContactDataProvider.getInstance().insertContact((Context) context, contactItem);
                                }
                            }
                        }
                    }

                    // remainingIds stays null when the thread has no group contacts. The TreeSet
                    // drops duplicates and sorts the ids as strings, so "7,3,7" becomes [3, 7],
                    // and the rewritten column comes out in that order.
                    TreeSet remainingIds = null;
                    String contactIds = threadItem.getGroupContactIds();
                    if (!StringUtil.isBlank(contactIds)) {
                        String[] contactIdsArr = contactIds.split(",");
                        remainingIds = new TreeSet(Arrays.asList(contactIdsArr));
                    }

                    // cvs collects the column changes, which are applied in a single updateThread
                    // call at the end.
                    ContentValues cvs = new ContentValues();
                    Iterator groupIdsIter = list.iterator();

                    while (groupIdsIter.hasNext()) {
                        String groupContactId = (String) groupIdsIter.next();
                        // A listed group is considered when the thread has no group list, or when
                        // the group is in that list. isContactInThreadGroup makes the final
                        // decision.
                        if (remainingIds == null || remainingIds.contains(groupContactId)) {
                            // groupIds is created on the first candidate group, so it stays null
                            // when no listed group qualifies, and the tag then carries null.
                            if (groupIds == null) {
                                groupIds = new ArrayList();
                            }

                            if (CommonUtil.isContactInThreadGroup(threadItem, groupContactId)) {
                                groupIds.add(groupContactId);
                                // Each qualifying group gets its own service message of type 27.
                                // Its local date is now and its server date is the reception time
                                // in milliseconds. The sender is recorded as the message's sender.
                                String localDate = String.valueOf(System.currentTimeMillis());
                                message = new ServiceMessage();
                                message._setThreadId(threadItem.getId());
                                message._setGroupId(threadItem.getGroupId());
                                message._setLocalDate(localDate);
                                message._setServerDate(String.valueOf(d.getTime()));
                                message._setMessageType(27);
                                message._setImpactedGroupId(Long.parseLong(groupContactId));
                                message._setSenderNumber(senderNumber);
                                MessageDataProvider.getInstance().addMessage(SdkEnvironment.sdkState.context, message);
                                // Removing the group here drops it from the rewritten column. For
                                // example, thread ids "3,7" with Groups [7] leave "3".
                                if (!StringUtil.isBlank(contactIds) && remainingIds != null) {
                                    remainingIds.remove(groupContactId);
                                }
                            }
                        }
                    }

                    // When the thread had no group list, the original value is written back
                    // unchanged.
                    cvs.put("group_contact_ids", remainingIds != null ? TextUtils.join(",", (Iterable) remainingIds) : contactIds);
                    String userName = AccountManager.INSTANCE.getUserName((Context) this.context);
                    String recipientIds = threadItem.getRecipientIds();
                    boolean iExistInGroups = false;
                    // Checks whether the current user still belongs to one of the remaining groups
                    if (remainingIds != null) {
                        Iterator remainingIter = remainingIds.iterator();

                        search:
                        while (remainingIter.hasNext()) {
                            String remainingId = (String) remainingIter.next();
                            if (remainingId == null) {
                                continue;
                            }

                            // The current phone's contact stores its contact ids separated by
                            // spaces. A match with any remaining group id means the user still
                            // belongs through a group. The lookup is repeated for each remaining
                            // id, and the labelled break stops at the first match.
                            Context instance = SdkEnvironment.sdkState.context;
                            PhoneItem phoneItem = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(instance);
                            if (phoneItem != null) {
                                ContactItem contactItem = ContactDataProvider.getInstance().getContactBySystemContactId(instance, phoneItem.getSystemContactId());
                                if (contactItem != null) {
                                    String contactIdsStr = contactItem.getContactIds();
                                    if (!StringUtil.isBlank(contactIdsStr)) {
                                        String[] ownContactIds = TextUtils.split(contactIdsStr, " ");
                                        int idCount = ownContactIds.length;

                                        for (int k = 0; k < idCount; ++k) {
                                            String id = ownContactIds[k];
                                            if (id.equals(remainingId)) {
                                                iExistInGroups = true;
                                                break search;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    Context ctxContext = (Context) context;
                    // The admin level is looked up for the current user name in this thread.
                    int userAdminLevel = MessagingManager.getUserAdminLevel(ctxContext, userName, threadId);
                    Logger.d(Pair.create("RemoveRecipientConvReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "iExistInGroups  " + iExistInGroups + " recipientIds  " + recipientIds + " myRole " + userAdminLevel);
                    // The thread is deactivated only when all of these hold: no remaining group
                    // contains the user, the user name is not a substring of the recipient ids,
                    // and the user's admin level is neither 1 nor 2.
                    if (!iExistInGroups && (recipientIds == null || !recipientIds.contains(userName)) && userAdminLevel != 1 && userAdminLevel != 2) {
                        cvs.put("active_group", 0);
                    }

                    // The update always runs and writes at least group_contact_ids.
                    ThreadDataProvider.getInstance().updateThread(SdkEnvironment.sdkState.context, threadItem, cvs);
                } else {
                    Logger.w(Pair.create("RemoveRecipientConvReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "No such thread exist for this message!");
                }
            }
        }
    }

    @Override
    public final Pair getNotificationTag() {
        // Nests threadId, senderNumber, msisdns and groupIds under code 316. Any of them is null
        // if doLogic returned early.
        return new Pair(316, Pair.create(threadId, Pair.create(senderNumber, Pair.create(msisdns, groupIds))));
    }

    @Override
    public final boolean showSilentMessageNotifications(Map map) {
        // Boolean.valueOf gives false for a missing flag or for any value other than "true" (case
        // ignored). Missing flags therefore allow the notification.
        boolean messageswaiting = Boolean.valueOf((String) map.get("messageswaiting"));
        boolean iswebchatactive = Boolean.valueOf((String) map.get("iswebchatactive"));
        return !messageswaiting && !iswebchatactive;
    }
}
