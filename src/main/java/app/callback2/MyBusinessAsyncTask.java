/*
 * Runs one of two background jobs, chosen by mode. In mode 0 it reads vCard properties from the
 * VCardAttachment held in callback and stores them in the attachment's extra column, then calls
 * onSuccess on the RequestCallback held in reference. In the other modes it turns the first
 * RecipientSelection into a send. It updates the process's tab and status and builds a params map
 * of recipients, participants, names, scheduling, repeat and escalation fields. For a process the
 * user owns, it then snapshots the draft folder into a numbered version folder with the params as
 * metadata.json and creates a process attachment. The attachment id passes from doInBackground to
 * onPostExecute, which reports onFinish or onFailed to the ProgressListener in callback and starts
 * the upload; reference.get() supplies the Context for the database and file steps.
 */
package app.callback2;

import androidx.sqlite.db.SupportSQLiteDatabase;
import database.QueryBuilder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.mybusiness.FileFilterByMode;
import app.mybusiness.MyBusinessManager;

import app.task.BaseAsyncTask;

import app.util6.ActivityHelper;

import app.media.CommonUtil;
import app.media.FileUtils;
import app.media.StringUtil;
import app.media.WakeLockManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;


import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.item.TemplateItem;
import com.dormeren.smartms.lib.core.data.item.VCardAttachment;
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider;
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.core.service.SearchContactManager;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.security.SecureFile;

import app.recipients.ProgressListener;
import app.recipients.RecipientSelection;
import app.storage.SecureFileStorage;

import core.SdkEnvironment;

import database.DatabaseProvider;



import app.util.RecipientUtil;

import app.storage2.AppStorage;



import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class MyBusinessAsyncTask extends BaseAsyncTask {

    /**
     * Selects the job: 0 runs the vCard update, 1 reports onStart and then runs the send job, and
     * any other value runs the send job without onStart.
     */
    public final int mode;

    /**
     * Holds a VCardAttachment in mode 0 and a ProgressListener, possibly null, in every other
     * mode; each branch casts it to the type it expects.
     */
    public final Object callback;

    /**
     * The reference and the constant 1 go to BaseAsyncTask. The code reads the reference through
     * reference.get() and treats it as the Context, or in mode 0 as the RequestCallback.
     */
    public MyBusinessAsyncTask(int mode, Object reference, Object callback) {
        super(reference, 1);
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        // Only mode 1 announces the start, and only while the reference still resolves; every mode
        // then runs the superclass's own pre-execute step.
        switch (mode) {
            case 1:
                if (reference.get() != null) {
                    ProgressListener listener = (ProgressListener) callback;
                    if (listener != null) {
                        listener.onStart();
                    }
                }

                super.onPreExecute();
                return;
            default:
                super.onPreExecute();
                return;
        }
    }

    @Override
    public final Object doInBackground(Object[] args) {
        // The result is null except after a successful send, which returns the new process
        // attachment's id for onPostExecute.
        switch (mode) {
            case 0: {
                // Mode 0 requires the callback to be a VCardAttachment and args to be a Context
                // array with the Context first; any other runtime type makes these casts throw
                // ClassCastException, because they sit outside the try block.
                BaseAttachment attachment = (VCardAttachment) callback;
                Context context = ((Context[]) args)[0];
                try {
                    String content = CommonUtil.getVCardAttachmentProperties(attachment.getAttachmentPath());
                    ContentValues values = new ContentValues();
                    values.put("extra", content);
                    AttachmentDataProvider.getInstance().updateAttachment(context, attachment, values);
                } catch (Exception e) {
                    // a failed read leaves the attachment unchanged
                }
                // Mode 0 always returns null, and onPostExecute ignores it, so onSuccess follows
                // even after a failed vCard read.
                return null;
            }
            default: {
                // The varargs are copied into a typed array, so every argument must be a
                // RecipientSelection or Arrays.copyOf throws ArrayStoreException; a null args
                // array skips the whole send and returns null.
                RecipientSelection[] recipient = args == null ? null : java.util.Arrays.copyOf(args, args.length, RecipientSelection[].class);
                if (recipient != null) {
                    // Without a live reference there is no Context for the provider and file
                    // calls, so the task does nothing and returns null.
                    if (reference.get() != null) {

                        Logger.d(Pair.create("ProcessValidatorHandler", "SendNewProcessTask"), "MY_BUSINESS",
                                "Prepare process for Sending - doInBackground::Started");

                        // Only the first selection is used, and the array must not be empty. Its
                        // fields carry the whole request: address is the process UUID, displayName
                        // the action, recipient the newly picked phones and groups, and type the
                        // value later passed to storeProcessData.
                        RecipientSelection firstItem = recipient[0];

                        // Overwritten by the action switch whenever the process exists.
                        int tab = 0;
                        String status = null;

                        ArrayList<PhoneItem> phoneRecipients;
                        List<String> recipients;
                        List<String> participants;
                        Map<String, String> subscriberNames;
                        Map<String, String> groupNames;

                        ArrayList<String> participantsStringForContact = null;

                        Map<String, Object> params = new HashMap<>();

                        List phoneRecipientsString;
                        ArrayList<ContactItem> contactIemRecipients;
                        List groupRecipients;
                        // The raw-typed aliases start as the same list objects as the typed ones.
                        // The merging below may reassign the aliases to new lists, while the typed
                        // variables are read only by SearchContactManager, before any merging.
                        if (firstItem.recipient != null) {
                            phoneRecipients = (ArrayList<PhoneItem>) firstItem.recipient.getPhoneList(); // the getter returns a fresh ArrayList copy (or null)
                            phoneRecipientsString = phoneRecipients;
                            contactIemRecipients = (ArrayList<ContactItem>) firstItem.recipient.getGroupList();
                            groupRecipients = contactIemRecipients;
                        } else {
                            phoneRecipients = null;
                            phoneRecipientsString = null;
                            contactIemRecipients = null;
                            groupRecipients = null;
                        }

                        // The user's own phone, created if missing. It supplies the Sender fields
                        // and is added as a participant on the paths that do not take participants
                        // from stored data.
                        PhoneItem currentPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone((Context) reference.get());

                        String processUUID = firstItem.address;
                        // A missing process skips everything and returns null, leaving its row
                        // untouched.
                        ProcessItem item = NotificationHelper.getInstance().getProcessByUuid(processUUID);

                        if (item == null) {
                            Logger.w(Pair.create("ProcessValidatorHandler", "doInBackground"), "MY_BUSINESS_PROCESS",
                                    " could not found process with UUID : " + processUUID);
                        } else {

                            int version = item.getCurrentVersion();

                            String value = firstItem.displayName;
                            // Maps the action to the tab column: draft goes to 7 on version 0 and
                            // to 1 otherwise, complete goes to 3, cancel to 4, and any other
                            // action, such as escalated, to 2. Status is waiting in all cases.
                            // displayName must be non-null, since a switch on a null String throws
                            // NullPointerException.
                            switch (value) {
                                case "draft":
                                    status = "waiting";
                                    if (version == 0) {
                                        tab = 7;
                                    } else {
                                        tab = 1;
                                    }
                                    break;
                                case "complete":
                                    status = "waiting";
                                    tab = 3;
                                    break;
                                case "cancel":
                                    status = "waiting";
                                    tab = 4;
                                    break;
                                default:
                                    status = "waiting";
                                    tab = 2;
                                    break;
                            }

                            // (g_2.b: R8-outlined "log, then a fresh ContentValues")
                            Logger.d(Pair.create("ProcessValidatorHandler", "SendNewProcessTask"), "MY_BUSINESS",
                                    "tab " + tab + ", currentVersion = " + item.getCurrentVersion());
                            ContentValues contentValues = new ContentValues();

                            contentValues.put("tab", tab);
                            contentValues.put("status", status);

                            // tab and status are written to the process row here, before the
                            // ownership check further down, so they change even if the send is
                            // later skipped.
                            NotificationHelper.getInstance().updateProcess((Context) reference.get(), item, contentValues);

                            // Cancel resends the stored recipient, participant, subscriber and
                            // group data unchanged, parsed from the process's JSON columns; the
                            // new selection is ignored for this action.
                            if (value.equals("cancel")) {
                                String recipientsJSON = item.getRecipients();
                                String participantsJSON = item.getParticipants();
                                String subscribersJSON = item.getSubscriberNames();
                                String groupsJSON = item.getGroupNames();

                                Gson gson = new Gson();

                                recipients = (List) gson.fromJson(recipientsJSON, List.class);
                                participants = (List) gson.fromJson(participantsJSON, List.class);
                                subscriberNames = (Map) gson.fromJson(subscribersJSON, Map.class);
                                groupNames = (Map) gson.fromJson(groupsJSON, Map.class);
                            } else {

                                // A complete on a process still at version 0 clears repeat, so the
                                // Repeat block below sends false with null repeat fields; the Due
                                // block makes the same exception for this case.
                                if (value.equals("complete") && item.getCurrentVersion() == 0) {
                                    item.setRepeat(false);
                                }

                                SearchContactManager.getInstance().addContactFromSearch(SdkEnvironment.sdkState.context,
                                        contactIemRecipients, phoneRecipients);

                                // Recipients come from the new selection only: groups and phones
                                // are merged into one string and split on commas, so "g1,p1"
                                // becomes [g1, p1]. A blank merge yields null, which later becomes
                                // an empty Recipients list.
                                String joinedRecipients = ActivityHelper.mergeRecipients(groupRecipients, phoneRecipientsString);
                                ArrayList<String> recipientsForContact;
                                if (StringUtil.isBlank(joinedRecipients)) {
                                    recipientsForContact = null;
                                } else {
                                    recipientsForContact = new ArrayList<>(Arrays.asList(joinedRecipients.split(",")));
                                }

                                String participant = "";
                                // Stored participants are reused only for drafts or for processes
                                // already past version 0; otherwise participant stays empty.
                                if (value.equals("draft") || item.getCurrentVersion() > 0) {
                                    participant = item.getParticipants();
                                }
                                if (!StringUtil.isBlank(participant)) {
                                    Gson gson = new Gson();
                                    // The stored participants JSON is a list. Rejoined with
                                    // commas, it is parsed into group ids and recipients and then
                                    // resolved into contacts (first) and phones (second). A null
                                    // list or a failed parse leaves result null and takes the
                                    // fallback branch.
                                    List<String> currentParticipants = (List) gson.fromJson(participant, List.class);

                                    Pair newSelection;
                                    Pair result;
                                    if (currentParticipants != null
                                            && (newSelection = RecipientUtil.parseGroupIdAndRecipient(TextUtils.join(",", currentParticipants))) != null) {
                                        result = RecipientUtil.retrieveGroupContactAndRecipient((Context) reference.get(), newSelection);
                                    } else {
                                        result = null;
                                    }
                                    // subscriberNames is parsed from the stored JSON before the
                                    // new subscribers are added with putAll. If that JSON parses
                                    // to null, an empty map is used instead.
                                    subscriberNames = (Map) gson.fromJson(item.getSubscriberNames(), Map.class);
                                    if (subscriberNames == null) {
                                        subscriberNames = new HashMap<>();
                                    }

                                    if (result != null) {
                                        List contactItems = (List) result.first;
                                        List phoneItems = (List) result.second;

                                        // New phones are appended to the stored ones and
                                        // deduplicated through a HashSet, which does not keep
                                        // order: stored [a, b] plus new [b, c] gives a, b and c in
                                        // no set order. With no new phones the stored list is used
                                        // as is; with new phones but no stored ones the new list
                                        // stays unchanged.
                                        if (phoneRecipientsString != null) {
                                            if (phoneItems != null) {
                                                phoneItems.addAll(phoneRecipientsString);
                                                phoneRecipientsString = new ArrayList<>(new HashSet(phoneItems));
                                            }
                                        } else {
                                            phoneRecipientsString = phoneItems;
                                        }

                                        // Groups merge the same way as phones: a union without
                                        // duplicates, or whichever side is present.
                                        if (groupRecipients != null) {
                                            if (contactItems != null) {
                                                contactItems.addAll(groupRecipients);
                                                groupRecipients = new ArrayList<>(new HashSet(contactItems));
                                            }
                                        } else {
                                            groupRecipients = contactItems;
                                        }

                                        String mergedParticipants = ActivityHelper.mergeRecipients(groupRecipients, phoneRecipientsString);

                                        participantsStringForContact = StringUtil.isBlank(mergedParticipants) ? null
                                                : new ArrayList<>(Arrays.asList(mergedParticipants.split(",")));

                                        // Group names come only from the merged groups. Subscriber
                                        // names are layered: the stored entries come first, then
                                        // putAll adds or overwrites the entries for the merged
                                        // phones.
                                        groupNames = (Map) ActivityHelper.groupNamesById(groupRecipients);

                                        Map<String, String> subscribers = (Map) ActivityHelper.buildSubscriberNames((Context) reference.get(), phoneRecipientsString);
                                        if (subscribers != null) {
                                            subscriberNames.putAll(subscribers);
                                        }
                                    } else {

                                        // Fallback when the stored participants cannot be
                                        // resolved: the new selection plus the user's own phone,
                                        // which is added only if a phone list exists and lacks
                                        // that phone.
                                        if (phoneRecipientsString != null && !phoneRecipientsString.contains(currentPhone)) {
                                            phoneRecipientsString.add(currentPhone);
                                        }
                                        String mergedParticipants = ActivityHelper.mergeRecipients(groupRecipients, phoneRecipientsString);

                                        participantsStringForContact = StringUtil.isBlank(mergedParticipants) ? null
                                                : new ArrayList<>(Arrays.asList(mergedParticipants.split(",")));

                                        groupNames = (Map) ActivityHelper.groupNamesById(groupRecipients);

                                        Map<String, String> subscribers = (Map) ActivityHelper.buildSubscriberNames((Context) reference.get(), phoneRecipientsString);
                                        if (subscribers != null) {
                                            subscriberNames.putAll(subscribers);
                                        }

                                    }
                                } else {

                                    // Reached when no stored participants apply. Participants are
                                    // the new groups and phones plus the user's own phone, which
                                    // is always added when absent, and subscriber names are built
                                    // from these phones alone, with no stored entries.
                                    if (phoneRecipientsString == null) {
                                        phoneRecipientsString = new ArrayList<>();
                                    }

                                    if (!phoneRecipientsString.contains(currentPhone)) {
                                        phoneRecipientsString.add(currentPhone);
                                    }

                                    String tempParticipants = ActivityHelper.mergeRecipients(groupRecipients, phoneRecipientsString);
                                    if (StringUtil.isBlank(tempParticipants)) {
                                        participantsStringForContact = null;
                                    } else {
                                        participantsStringForContact = new ArrayList<>(Arrays.asList(tempParticipants.split(",")));
                                    }

                                    groupNames = (Map) ActivityHelper.groupNamesById(groupRecipients);
                                    subscriberNames = (Map) ActivityHelper.buildSubscriberNames((Context) reference.get(), phoneRecipientsString);
                                }
                                recipients = recipientsForContact;
                                participants = participantsStringForContact;
                            }

                            // Recipients, SubscriberNames and GroupNames are never null in params
                            // (an empty list or map is used instead), but Participants is put as
                            // is and can be null.
                            if (recipients == null) {
                                params.put("Recipients", new ArrayList<>());

                            } else {
                                params.put("Recipients", recipients);
                            }


                            params.put("Participants", participants);


                            if (subscriberNames == null) {
                                //Build empty map object
                                params.put("SubscriberNames", new HashMap<>());
                            } else {
                                params.put("SubscriberNames", subscriberNames);
                            }

                            if (groupNames == null) {
                                //Build empty map object
                                params.put("GroupNames", new HashMap<>());
                            } else {
                                params.put("GroupNames", groupNames);
                            }

                            // Sender joins the phone's international number and fqdn as
                            // number@fqdn. SenderName is added only when a contact matches that
                            // phone, so the key may be absent rather than null.
                            if (currentPhone != null) {
                                params.put("Sender", new StringBuilder().append(currentPhone.getInternationalNumber()).append("@").append(currentPhone.getFqdn()).toString());
                                ContactItem senderContact = STWContactManager.getInstance().getSingleContactByPhoneItem((Context) reference.get(), currentPhone);
                                if (senderContact != null) {
                                    params.put("SenderName", STWContactManager.getInstance().getDisplayNameForContactItem(SdkEnvironment.sdkState.context, senderContact));
                                }
                            }

                            params.put("TemplateId", item.getTemplateUUID());
                            params.put("ProcessId", item.getProcessUUID());
                            params.put("Label", item.getLabel());

                            // A total of 0 or less is sent as null rather than as a number.
                            int progressTotalSteps = item.getProgressTotalSteps();
                            if (progressTotalSteps > 0) {
                                params.put("ProgressTotalSteps", progressTotalSteps);
                            } else {
                                params.put("ProgressTotalSteps", null);
                            }

                            // Due is forced off for a complete on version 0; otherwise DueDateTime
                            // is filled only while the item is due.
                            if (value.equals("complete") && item.getCurrentVersion() == 0) {
                                params.put("Due", false);
                                params.put("DueDateTime", null);
                            } else {
                                params.put("Due", item.isDue());
                                if (item.isDue()) {
                                    params.put("DueDateTime", WakeLockManager.getFormattedDate(item.getDueDate(), true));
                                } else {
                                    params.put("DueDateTime", null);
                                }
                            }

                            // A priority of 0 or below falls back to 2, so 0 sends 2 while 4 sends
                            // 4.
                            params.put("Priority", item.getPriority() > 0 ? item.getPriority() : 2);
                            params.put("PriorityUsed", item.isPriorityUsed());

                            params.put("Scheduled", item.isScheduled());
                            if (item.isScheduled()) {
                                params.put("ScheduledDateTime", WakeLockManager.getFormattedDate(item.getScheduledDate(), true));
                            } else {
                                params.put("ScheduledDateTime", null);
                            }

                            params.put("Repeat", item.isRepeat());
                            // With repeat on, the parent id, last-repeat flag and parent creation
                            // date are added as well. With repeat off, those three keys are left
                            // out entirely, whereas the frequency, RepeatOn and end date keys are
                            // present as null.
                            if (item.isRepeat()) {
                                params.put("RepeatFrequencyUnit", item.getRepeatFrequency());
                                params.put("RepeatFrequencyValue", item.getRepeatValue());

                                if (item.getRepeatFrequency() != 3) {
                                    params.put("RepeatOn", null);
                                } else {
                                    params.put("RepeatOn", item.getRepeatOn());
                                }

                                params.put("RepeatEndDate", WakeLockManager.getFormattedDate(item.getRepeatEndDate(), true));

                                params.put("ParentProcessId", item.getParentProcessId());
                                params.put("LastRepeat", item.isLastRepeat());
                                params.put("ParentCreationDate", WakeLockManager.getFormattedDate(item.getParentCreationDate(), false));
                            } else {

                                params.put("RepeatFrequencyUnit", null);
                                params.put("RepeatFrequencyValue", null);
                                params.put("RepeatOn", null);
                                params.put("RepeatEndDate", null);
                            }

                            String initiator = item.getInitiator();
                            String initiatorName = item.getInitiatorName();
                            params.put("Initiator", initiator);
                            params.put("InitiatorName", initiatorName);


                            // Action carries the raw displayName; it is read back below to choose
                            // between the draft path and the versioned path.
                            params.put("Action", value);


                            params.put("CreatorDate", WakeLockManager.getFormattedDate(item.getCreationDate(), true));
                            // The timezone is the device's default zone ID at the time this task
                            // runs.
                            params.put("CreatorTimezone", Calendar.getInstance().getTimeZone().getID());
                            // EscalationLevel is sent only for the escalated action and only when
                            // non-zero; a level of 0 goes out as null.
                            if (value.equals("escalated")) {
                                int escalationLevel = item.getEscalationLevel();
                                params.put("EscalationLevel", escalationLevel == 0 ? null : escalationLevel);
                            } else {
                                params.put("EscalationLevel", null);
                            }

                            // NextEscalationDate is included for every action, unlike
                            // EscalationLevel.
                            params.put("NextEscalationDate", WakeLockManager.getFormattedDate(item.getNextEscalationDate(), true));

                            params.put("SubVersion", item.getSubVersion());
                            params.put("Tag", item.getTag());
                            Logger.d(Pair.create("ProcessValidatorHandler", "SendNewProcessTask"),
                                    "MY_BUSINESS", "Prepare process for Sending - doInBackground::Finished");
                            ContentValues finishedValues = new ContentValues();
                            if (participants != null) {
                                finishedValues.put("participants", participants.toString());
                            }
                            if (recipients != null) {
                                finishedValues.put("recipients", recipients.toString());
                            }

                            MyBusinessManager.getInstance();
                            Context context = (Context) reference.get();
                            // The action string is mapped to ActionEnum's int value so it can be
                            // compared with DRAFT below and passed to createProcessAttachment.
                            int actionValue = ProcessAttachmentItem.ActionEnum.getValue((String) params.get("Action"));
                            Logger.d(Pair.create("MyBusinessManager", "sendProcess"), "MY_BUSINESS|PROCCESS_UPLOAD",
                                    "sendProcess::action : " + actionValue + ", processUUID : " + processUUID);
                            // A blank UUID ends the send here, and the task returns null.
                            if (StringUtil.isBlank(processUUID)) {
                                Logger.w(Pair.create("MyBusinessManager", "sendProcess"),
                                        "MY_BUSINESS|PROCCESS_UPLOAD", "processId is empty!");
                            } else {
                                // The process is re-read after the tab and status update above,
                                // and only a process the user owns is versioned and sent;
                                // otherwise sync_in_progress is set to 0 and null is returned.
                                ProcessItem process = NotificationHelper.getInstance().getProcessByUuid(processUUID);
                                if (process != null && process.isIOwn()) {
                                    MyBusinessManager.prepareProcess(processUUID);
                                    ProcessAttachmentItem.ActionEnum draftAction = ProcessAttachmentItem.ActionEnum.DRAFT;
                                    int newVersion;
                                    // Drafts get a draft version one past the process's draft
                                    // counter, raised above any draft attachment already stored,
                                    // while Version stays at the current version. For example, a
                                    // counter of 2 gives 3, a stored maximum of 4 makes it 5, and
                                    // a stored maximum of 1 leaves it at 3.
                                    if (actionValue == draftAction.getValue()) {
                                        newVersion = process.getCurrentDraftVersion() + 1;
                                        ProcessAttachmentDataProvider.getInstance();
                                        // highest draft version already stored for this process
                                        int storedVersion;
                                        if (StringUtil.isBlank(processUUID)) {
                                            storedVersion = 0;
                                        } else {
                                            Logger.d(Pair.create("LocalProcessAttachmentDao", "queryNewAttachmentVersion"),
                                                    "MY_BUSINESSDB_OPERATION",
                                                    Intrinsics.stringPlus("Get new version for processUUID ", processUUID));
                                            SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                                            // The bound arguments fix transfer_type to 0 and
                                            // process_action to 1, and attachment_status 3 is
                                            // required inline; max(version) is an aggregate
                                            // without grouping, so the query yields a single row.
                                            String[] selectionArgs = {processUUID, String.valueOf(0), String.valueOf(1)};
                                            String[] columns = {"max(version)"};
                                            QueryBuilder queryBuilder = DatabaseProvider.queryBuilder("process_attachments");
                                            queryBuilder.distinct = true;
                                            queryBuilder.columns = columns;
                                            queryBuilder.selection = "ref_process_uuid = ? AND transfer_type = ? AND process_action = ? AND attachment_status = 3";
                                            queryBuilder.selectionArgs = selectionArgs;
                                            Cursor cursor = database.query(queryBuilder.build());
                                            if (cursor == null) {
                                                Logger.d(Pair.create("LocalProcessAttachmentDao", "queryAttachmentByProcessUUID"),
                                                        "MY_BUSINESSDB_OPERATION", "Get Attachment : result null");
                                                storedVersion = 0;
                                            } else {
                                                cursor.moveToFirst();
                                                storedVersion = cursor.getInt(0);
                                                cursor.close();
                                            }
                                        }
                                        if (storedVersion >= newVersion) {
                                            newVersion = storedVersion + 1;
                                        }
                                        params.put("DraftVersion", newVersion);
                                        params.put("Version", process.getCurrentVersion());
                                    } else {
                                        // Non-draft actions bump the main version: a current
                                        // version of 2 gives Version 3 and the folder v3.
                                        newVersion = process.getCurrentVersion() + 1;
                                        params.put("Version", newVersion);
                                    }
                                    MyBusinessManager.storeProcessData(context, processUUID, process.getLabel(), firstItem.type); // the selection's 4th value (sendNewProcessStep's last argument) is the process data
                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                    gsonBuilder.serializeNulls(); // GsonBuilder's 7th field (g) is serializeNulls
                                    // params is serialized once, and the same JSON is written as
                                    // metadata.json into the new version folder; null values stay
                                    // in the output as explicit keys.
                                    String json = gsonBuilder.create().toJson(params, Map.class);
                                    if (actionValue == draftAction.getValue()) {
                                        // Drafts snapshot the draft folder into d<version> with
                                        // FileFilterByMode(0), for example d5 for draft version 5.
                                        // A failed copy is only logged, and metadata.json is still
                                        // written.
                                        String processDirectory = AppStorage.getProcessFolderPath(processUUID);
                                        char separatorChar = File.separatorChar;
                                        File draftDirectory = SecureFile.createSecureFile(processDirectory + separatorChar + "draft");
                                        File versionDirectory = SecureFile.createSecureFile(AppStorage.getProcessFolderPath(processUUID)
                                                + separatorChar + "d" + newVersion);
                                        try {
                                            FileUtils.copyDirectory(draftDirectory, versionDirectory, new FileFilterByMode(0));
                                        } catch (IOException e) {
                                            Logger.e(Pair.create("MyBusinessFileStorage", "newDraftVersion"), e,
                                                    "MY_BUSINESS", "Error occurred when trying to copy directory");
                                        }
                                        try {
                                            new SecureFileStorage().write(json,
                                                    versionDirectory.getAbsolutePath() + File.separatorChar + "metadata.json",
                                                    false);
                                        } catch (IOException | GeneralSecurityException e) {
                                            Logger.w(Pair.create("MyBusinessFileStorage", "writeFile"), "APPLICATION",
                                                    "writeFile : IOException error occured when create file!");
                                        }
                                    } else {
                                        // Other actions snapshot the same draft folder into
                                        // v<version> with FileFilterByMode(1). As above, copy and
                                        // write failures are only logged, and the send goes on to
                                        // attachment creation.
                                        String processDirectory = AppStorage.getProcessFolderPath(processUUID);
                                        char separatorChar = File.separatorChar;
                                        File draftDirectory = SecureFile.createSecureFile(processDirectory + separatorChar + "draft");
                                        File versionDirectory = SecureFile.createSecureFile(AppStorage.getProcessFolderPath(processUUID)
                                                + separatorChar + "v" + newVersion);
                                        try {
                                            FileUtils.copyDirectory(draftDirectory, versionDirectory, new FileFilterByMode(1));
                                        } catch (IOException e) {
                                            Logger.e(Pair.create("MyBusinessFileStorage", "newVersion"), e,
                                                    "MY_BUSINESS", "Error occurred when trying to copy directory");
                                        }
                                        try {
                                            new SecureFileStorage().write(json,
                                                    versionDirectory.getAbsolutePath() + File.separatorChar + "metadata.json",
                                                    false);
                                        } catch (IOException | GeneralSecurityException e) {
                                            Logger.w(Pair.create("MyBusinessFileStorage", "writeFile"), "APPLICATION",
                                                    "writeFile : IOException error occured when create file!");
                                        }
                                    }
                                    ProcessAttachmentItem processAttachment;
                                    try {
                                        // An OutOfMemoryError while building the attachment is
                                        // caught and treated like a failed insert: the code falls
                                        // through to reset sync_in_progress and returns null.
                                        processAttachment = MyBusinessManager.createProcessAttachment(newVersion, actionValue, processUUID);
                                    } catch (OutOfMemoryError e) {
                                        Logger.w(Pair.create("MyBusinessManager", "sendProcess"), "MY_BUSINESS_PROCESS",
                                                " error while creating process attachment");
                                        processAttachment = null;
                                    }
                                    if (processAttachment != null) {
                                        // On success the template's last_usage_date becomes the
                                        // current epoch milliseconds as a string, and then the
                                        // attachment id is returned for onPostExecute.
                                        TemplateItem template = DataProvider.getInstance().getTemplateByUuid(process.getTemplateUUID());
                                        if (template != null) {
                                            String lastUsageDate = String.valueOf(System.currentTimeMillis());
                                            ContentValues templateValues = new ContentValues();
                                            templateValues.put("last_usage_date", lastUsageDate);
                                            DataProvider.getInstance().updateTemplate(context, template, templateValues);
                                            Logger.i(Pair.create("MyBusinessManager", "sendProcess"), "MY_BUSINESS",
                                                    Intrinsics.stringPlus("Last usage date :", lastUsageDate));
                                        }
                                        return processAttachment.getId();
                                    }
                                    Logger.w(Pair.create("MyBusinessManager", "sendProcess"), "MY_BUSINESS_PROCESS",
                                            " error while insert process attachment");
                                    NotificationHelper notificationHelper = NotificationHelper.getInstance();
                                    ContentValues syncValues = new ContentValues();
                                    syncValues.put("sync_in_progress", Integer.valueOf(0));
                                    notificationHelper.updateProcessByUuid(context, processUUID, syncValues);
                                } else {
                                    if (process == null) {
                                        Logger.w(Pair.create("MyBusinessManager", "sendProcess"),
                                                "MY_BUSINESS|PROCCESS_UPLOAD", "Ignore send process since process is null");
                                    } else {
                                        Logger.w(Pair.create("MyBusinessManager", "sendProcess"),
                                                "MY_BUSINESS|PROCCESS_UPLOAD", "Ignore send process since process not owned");
                                    }
                                    NotificationHelper notificationHelper = NotificationHelper.getInstance();
                                    ContentValues syncValues = new ContentValues();
                                    syncValues.put("sync_in_progress", Integer.valueOf(0));
                                    notificationHelper.updateProcessByUuid(context, processUUID, syncValues);
                                }
                            }
                        }
                    }
                }

                // Every path that does not create an attachment ends here with null.
                return null;
            }
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (mode) {
            case 0: {
                // In both modes the superclass's post-execute step runs before any callback.
                super.onPostExecute(result);
                if (reference.get() != null) {
                    ((RequestCallback) reference.get()).onSuccess(); // mode 0: ActionDispatcher passes its RequestCallback
                }
                return;
            }
            default: {
                // The result is the attachment id from doInBackground or null; the cast requires
                // getId() to return a String.
                String attachmentUUID = (String) result;

                super.onPostExecute(attachmentUUID);

                Logger.w(Pair.create("ProcessValidatorHandler", "SendNewProcessTask"), "MY_BUSINESS",
                        "Prepare process for Sending - onPostExecute");

                // A lost reference is only logged here; the success branch below still uploads,
                // using the SDK's context instead.
                if (reference.get() == null) {
                    Logger.w(Pair.create("ProcessValidatorHandler", "SendNewProcessTask"), "MY_BUSINESS",
                            "reference is null");
                }

                boolean isBlank = StringUtil.isBlank(attachmentUUID);
                ProgressListener listener = (ProgressListener) callback;
                // A blank id reports onFailed. Otherwise the listener gets onFinish before the
                // upload starts, and a null listener is only logged.
                if (isBlank) {
                    Logger.w(Pair.create("ProcessValidatorHandler", "SendNewProcessTask"), "MY_BUSINESS",
                            "attachmentUUID is null");

                    if (listener != null) {
                        listener.onFailed();
                    } else {
                        Logger.d(Pair.create("ProcessValidatorHandler", "SendNewProcessTask"), "MY_BUSINESS",
                                "callback is null");
                    }
                } else {
                    if (listener != null) {
                        listener.onFinish();
                    } else {
                        Logger.d(Pair.create("ProcessValidatorHandler", "SendNewProcessTask"), "MY_BUSINESS",
                                "callback is null");
                    }
                    // Both branches start the same upload with false as the third argument; only
                    // the Context differs.
                    if (reference.get() != null) {
                        MyBusinessManager.getInstance().uploadProcess((Context) reference.get(), attachmentUUID, false);
                    } else {
                        Logger.d(Pair.create("ProcessValidatorHandler", "SendNewProcessTask"), "MY_BUSINESS",
                                "reference is null");
                        MyBusinessManager.getInstance().uploadProcess(SdkEnvironment.sdkState.context, attachmentUUID, false);
                    }
                }
                return;
            }
        }
    }

}
