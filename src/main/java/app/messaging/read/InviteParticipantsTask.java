/*
 * Adds new phone recipients and group contacts to an existing conversation and sends a hidden
 * notice to all participants. doInBackground reads the thread's current phones and group contacts
 * and records the added users under one timestamp. It builds a hidden, read MgmMessage with box
 * type 4 that carries the added-users text. It then merges old and new participants and writes the
 * merged recipient ids, group contact ids and added users to the thread row. Finally it sends the
 * message to everyone merged, with an InviteParticipantsCompletion that receives this task and
 * both merged lists.
 */
package app.messaging.read;

import app.task.AsyncTaskBase;
import app.media.CommonUtil;
import app.media.RecipientUtil;
import app.media.StringUtil;
import account.AccountManager;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.core.service.SmartMSSender;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class InviteParticipantsTask extends AsyncTaskBase {
    public final Context ctx;
    public final ThreadItem thread;
    public final ArrayList newGroupContacts;
    public final ArrayList newRecipients;
    public final STWOperationCallback callback;

    /**
     * The first list becomes newRecipients and the second newGroupContacts, the reverse of their
     * field order.
     */
    public InviteParticipantsTask(Context ctx, ThreadItem threadItem, List list, List list2, STWOperationCallback sTWOperationCallback) {
        super(null, null, 1);
        this.ctx = ctx;
        this.thread = threadItem;
        this.newGroupContacts = CommonUtil.copyList(list2);
        this.newRecipients = CommonUtil.copyList(list);
        this.callback = sTWOperationCallback;
    }

    @Override
    public final Object doInBackground(Object params) {
        String uuid = UUID.randomUUID().toString();
        // One timestamp serves as local date, server date and the value passed when recording the
        // added users, so all three match.
        String valueOf = String.valueOf(System.currentTimeMillis());
        ThreadItem threadItem = this.thread;
        ArrayList recipientNumbers = StringUtil.splitToList(threadItem.getRecipientIds(), " ");
        PhoneDataProvider phoneDataProvider = PhoneDataProvider.getInstance();
        Context context = this.ctx;
        ArrayList phonesInThread = phoneDataProvider.getOrCreatePhonesByNumbers(context, recipientNumbers);
        List contactsInThread = CommonUtil.getContactItems(context, threadItem.getGroupContactIds());
        ArrayList arrayList = this.newRecipients;
        ArrayList arrayList2 = this.newGroupContacts;
        com.facebook.imagepipeline.nativecode.b_2.handleAddServiceMessageAddedUsers(context, arrayList, arrayList2, threadItem, valueOf);
        boolean z = false;
        String addedUsers = com.facebook.imagepipeline.nativecode.b_2.retrieveGroupAddedUsers(context, threadItem, arrayList, arrayList2, true);
        String currentUserInternNumber = AccountManager.INSTANCE.getUserName(context);
        MgmMessage mgmMessage = new MgmMessage();
        mgmMessage._setUuid(uuid);
        mgmMessage._setBoxType(4);
        mgmMessage._setLocalDate(valueOf);
        mgmMessage._setServerDate(valueOf);
        mgmMessage._setThreadId(threadItem.getId());
        mgmMessage._setHidden(true);
        mgmMessage._setAddedUsers(addedUsers);
        mgmMessage._setRead(true);
        mgmMessage._setSenderNumber(currentUserInternNumber);
        Set phoneSet;
        // Merging goes through HashSets, so an item equal to one already in the thread is kept
        // once and the resulting order is not defined. A set stays null only when both its old and
        // new sources are null.
        if (phonesInThread != null) {
            phoneSet = new HashSet(phonesInThread);
        } else {
            phoneSet = null;
        }
        Set contactSet;
        if (contactsInThread != null) {
            contactSet = new HashSet(contactsInThread);
        } else {
            contactSet = null;
        }
        if (arrayList != null) {
            if (phoneSet == null) {
                phoneSet = new HashSet();
            }
            phoneSet.addAll(arrayList);
        }
        if (arrayList2 != null) {
            if (contactSet == null) {
                contactSet = new HashSet();
            }
            contactSet.addAll(arrayList2);
        }
        ArrayList allPhones;
        if (phoneSet != null) {
            allPhones = new ArrayList(phoneSet);
        } else {
            allPhones = null;
        }
        ArrayList allContacts;
        if (contactSet != null) {
            allContacts = new ArrayList(contactSet);
        } else {
            allContacts = null;
        }
        // A set that stayed null reaches the join and group-id helpers as a null list.
        String joinInternationalNumbers = RecipientUtil.joinInternationalNumbers(" ", allPhones);
        String groupIdsString = CommonUtil.getGroupIdsString(allContacts);
        ContentValues contentValues = new ContentValues();
        contentValues.put("recipient_ids", joinInternationalNumbers);
        contentValues.put("group_contact_ids", groupIdsString);
        contentValues.put("group_added_users", addedUsers);
        // The prearranged test looks at the thread before the merge, with the current user removed
        // from its phones. For example, a thread with only the user's own phone and exactly one
        // group contact gives 0 and 1, so z becomes true.
        List otherPhones = RecipientUtil.removePhoneItemsByNumber(currentUserInternNumber, phonesInThread);
        int size2 = otherPhones != null ? otherPhones.size() : 0;
        int size = contactsInThread != null ? contactsInThread.size() : 0;
        // a single group contact and no other phone means the conversation was prearranged
        if (size2 == 0 && size == 1) {
            z = true;
        }
        // Each call flag is cleared in the same update only when its call was in progress and z is
        // set.
        if (threadItem.isCallInProgress() && z) {
            Logger.w(Pair.create("InviteParticipantsTask", "doInBackground"), "SIP", "thread was a prearranged conversation with PTT call in progress and become ad-hoc conversation : change isCallInProgress to false !");
            contentValues.put("call_in_progress", 0);
        }
        if (threadItem.isAudioConferenceCallInProgress() && z) {
            Logger.w(Pair.create("InviteParticipantsTask", "doInBackground"), "SIP", "thread was a prearranged conversation with audio conference call in progress and become ad-hoc conversation : change isAudioConferenceInProgress to false !");
            contentValues.put("audio_conference_in_progress", 0);
        }
        // The thread row is updated before the send, so it holds the merged participants whatever
        // the send does.
        ThreadDataProvider.getInstance().updateThread(context, threadItem, contentValues);
        // The hidden message goes to the merged lists, new participants included, and the task
        // itself returns null.
        SmartMSSender.getInstance().sendMessage(allPhones, allContacts, mgmMessage, false, null, null, new InviteParticipantsCompletion(this, allPhones, allContacts));
        return null;
    }
}
