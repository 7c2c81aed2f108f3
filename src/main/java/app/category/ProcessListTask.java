/*
 * Runs one prepared Room query and turns its result into one of three shapes, chosen by the kind
 * number fixed at construction. Kinds 0, 1 and 2 share one procedure inside a database
 * transaction. It scans the cursor once to gather distinct sender and owner keys, asks the DAO to
 * load contacts for them, rewinds, and builds a ProcessApiHolder per row. Kinds 3 and 4 return the
 * first column of the first row as an Integer, and any other kind hands the first row to
 * ProcessDao.readRow; these run without a transaction. All fields are final, and every call runs
 * the query again.
 */
package app.category;

import androidx.room.RoomDatabase;


import android.database.Cursor;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.data.entity.PhoneWithContact;
import app.data.entity.ProcessApiHolder;
import app.data.entity.ProcessEntity;
import com.dormeren.smartms.lib.core.data.db.room.dao.ProcessDao;

/**
 * Runs one of the process DAO's queries; {@code kind} selects which one.
 */
public final class ProcessListTask implements Callable {
    /**
     * The value call() switches on. 0, 1 and 2 produce an ArrayList of ProcessApiHolder, 3 and 4
     * produce an Integer or null, and any other value produces readRow's result or null. It is set
     * once in the constructor, so a given instance takes the same branch on every call.
     */
    public final int kind;
    /**
     * Source of the RoomDatabase every branch queries, and of the loadContacts and readRow
     * helpers. It is read on each call and never reassigned.
     */
    public final ProcessDao dao;
    /**
     * The query every branch executes. Its selected columns decide which entity fields get real
     * values, because a column the query does not select is read as null or 0 rather than causing
     * an error.
     */
    public final androidx.sqlite.db.SupportSQLiteQuery query;

    /**
     * The argument order differs from the field order: DAO first, query second, kind last. Nothing
     * is checked here, so a null DAO or query only shows up when call() runs.
     */
    public ProcessListTask(ProcessDao processDao, androidx.sqlite.db.SupportSQLiteQuery sqlQuery, int i) {
        this.kind = i;
        this.dao = processDao;
        this.query = sqlQuery;
    }

    /**
     * Builds the process list for kind 1. It opens a transaction, runs the query and resolves
     * every column by name. It then collects distinct sender and owner keys, loads their contacts
     * through the DAO, rewinds, and builds one holder per row in cursor order. With no matching
     * rows it returns an empty ArrayList, not null.
     */
    private final Object loadProcessListForKind1() {
        ProcessDao dao = this.dao;
        // The database comes from the DAO rather than from this task, so the transaction opened
        // below is on the same database that loadContacts later reads.
        RoomDatabase database = dao.database;
        // database.setTransactionSuccessful() below is reached only after every row has been built. If anything throws,
        // it is skipped, but database.endTransaction() in the outer finally still runs.
        database.beginTransaction();
        // Because the transaction is opened before the main query, the row scan and both
        // loadContacts lookups run inside it. The contacts are therefore read against the same
        // database state as the process rows they belong to.
        try {
            // The third argument, true, is Room's maybeCopy flag; the scalar kinds further down
            // pass false instead.
            Cursor cursor = androidx.room.util.DBUtil.query(database, query, true);
            // This inner try is nested inside the transaction's try, so the cursor is closed first
            // and the transaction ended second, whichever way the reading finishes.
            try {
                // Each index is looked up by name once, before any row is read, and then reused
                // for every row; the query may therefore select columns in any order. A name
                // absent from the result gives -1. For example, a query selecting only
                // process_uuid and label leaves icon as null and priority as 0 on every entity.
                int processUuidIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "process_uuid");
                int refTemplateUuidIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "ref_template_uuid");
                int labelIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "label");
                int iconIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "icon");
                int iAmInitiatorIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "i_am_initiator");
                int initiatorIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "initiator");
                int initiatorNameIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "initiator_name");
                int parentProcessIdIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "parent_process_id");
                int creationDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "creation_date");
                int priorityIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "priority");
                // Like every lookup here, a mismatch between this string and the query's column
                // name is not reported. The index simply becomes -1 and priorityUsed is null on
                // every row.
                int priorityUsedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "PriorityUsed");
                int scheduledIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "scheduled");
                int scheduledDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "scheduled_date");
                int dueIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "due");
                int dueDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "due_date");
                int repeatIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "repeat");
                int repeatFrequencyIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "repeat_frequency");
                int repeatValueIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "repeat_value");
                int repeatOnIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "repeat_on");
                int repeatEndDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "repeat_end_date");
                int participantsIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "participants");
                int recipientsIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "recipients");
                int groupNamesIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "group_names");
                int subscriberNamesIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "subscriber_names");
                int statusIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "status");
                // The sender column is used twice: as an ordinary entity field and as the key into
                // the sender contact map built in the first pass.
                int senderIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "sender");
                int senderNameIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "sender_name");
                int lastUpdateDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "last_update_date");
                int ownedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "owned");
                // The owner column plays the same double role as sender, feeding both the entity
                // and the owner contact map.
                int ownerIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "owner");
                int ownerNameIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "owner_name");
                int unreadVersionsIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "unread_versions");
                int dueDateWillExpireNotifiedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "due_date_will_expire_notified");
                int dueDateNotifiedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "due_date_notified");
                int boxTypeIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "box_type");
                int tabIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "tab");
                int canOwnIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "can_own");
                int iOwnIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "i_own");
                int dataCacheIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "data_cache");
                int badgeNumberIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "badge_number");
                int removalDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "removal_date");
                int removalSeenIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "removal_seen");
                int autosaveLastDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "autosave_last_date");
                int currentVersionIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "current_version");
                int downloadedVersionIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "downloaded_version");
                int currentDraftVersionIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "current_draft_version");
                int downloadedDraftVersionIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "downloaded_draft_version");
                int hasLocalChangesIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "has_local_changes");
                int syncInProgressIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "sync_in_progress");
                int localConversationIdIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "local_conversation_id");
                int lastRepeatIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "last_repeat");
                int parentCreationDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "parent_creation_date");
                int syncLastRepeatReadIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "sync_last_repeat_read");
                int overrideOwnerIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "override_owner");
                int previousOwnerIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "previous_owner");
                int previousOwnerNameIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "previous_owner_name");
                int syncAttachmentAvailableIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "sync_attachment_available");
                int processStartDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "process_start_date");
                int progressTotalStepsIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "progress_total_steps");
                int escalationLevelIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "escalation_level");
                int nextEscalationDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "next_escalation_date");
                int recipientNotAllowedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "recipient_not_allowed");
                int seenRecipientNotAllowedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "seen_recipient_not_allowed");
                int subversionIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "subversion");
                int tagIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "tag");
                int participantsPhonesIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "participants_phones");
                int participantsGroupIdsIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "participants_group_ids");
                int processInfectedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "process_infected");
                // The _id column is optional in the result. When present, its value is applied
                // after the entity is built, through setExtraInteger, rather than passed to the
                // constructor.
                int idIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "_id");
                // Both maps start with capacity 0 and grow as keys arrive, each key mapping to
                // null until loadContacts runs. Because put on an existing key only replaces its
                // value, each distinct string is stored once. For example, rows with senders A, B,
                // A leave a map with the two keys A and B.
                ArrayMap senders = new ArrayMap(0);
                ArrayMap owners = new ArrayMap(0);
                // First pass: collect sender and owner keys so their contacts are loaded in bulk
                while (cursor.moveToNext()) {
                    // A row whose sender is SQL NULL adds no key and later gets a null sender
                    // contact.
                    String senderKey = cursor.isNull(senderIndex) ? null : cursor.getString(senderIndex);
                    if (senderKey != null) {
                        senders.put(senderKey, null);
                    }
                    // Owner keys go into their own map. A phone string that is a sender on one row
                    // and an owner on another is therefore present in both maps and looked up
                    // separately in each.
                    String ownerKey = cursor.isNull(ownerIndex) ? null : cursor.getString(ownerIndex);
                    if (ownerKey != null) {
                        owners.put(ownerKey, null);
                    }
                }
                // The first pass leaves the cursor past the last row. Position -1 is the slot
                // before the first row, so the next moveToNext lands on row 0 again. Without this
                // step the second loop would see no rows, and the method would return an empty
                // list even for a non-empty result.
                cursor.moveToPosition(-1);
                // loadContacts receives the maps while all their values are still null. The second
                // pass reads values back with get, so whatever the DAO stores under a key becomes
                // the contact for every row with that key, and a key left unset yields null. With
                // no sender keys at all, an empty map is passed.
                dao.loadContacts(senders);
                dao.loadContacts(owners);
                // Sized to the row count because exactly one holder is added per row. For example,
                // 25 matching rows give a list sized for 25 entries, and 0 rows give the empty
                // list that is returned.
                ArrayList list = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    // Pattern for every string field: a missing column (-1) or an SQL NULL yields
                    // null, otherwise the stored text. The -1 test comes first, so isNull is only
                    // asked about a column the query actually selected.
                    String processUuid = processUuidIndex == -1 || cursor.isNull(processUuidIndex) ? null : cursor.getString(processUuidIndex);
                    String refTemplateUuid = refTemplateUuidIndex == -1 || cursor.isNull(refTemplateUuidIndex) ? null : cursor.getString(refTemplateUuidIndex);
                    String label = labelIndex == -1 || cursor.isNull(labelIndex) ? null : cursor.getString(labelIndex);
                    String icon = iconIndex == -1 || cursor.isNull(iconIndex) ? null : cursor.getString(iconIndex);
                    // Pattern for every int field: only a missing column is tested, giving 0. An
                    // SQL NULL in a selected column goes straight to getInt, so the entity
                    // receives whatever getInt returns for it. Only the boxed Integer fields can
                    // carry null.
                    int iAmInitiator = iAmInitiatorIndex == -1 ? 0 : cursor.getInt(iAmInitiatorIndex);
                    String initiator = initiatorIndex == -1 || cursor.isNull(initiatorIndex) ? null : cursor.getString(initiatorIndex);
                    String initiatorName = initiatorNameIndex == -1 || cursor.isNull(initiatorNameIndex) ? null : cursor.getString(initiatorNameIndex);
                    String parentProcessId = parentProcessIdIndex == -1 || cursor.isNull(parentProcessIdIndex) ? null : cursor.getString(parentProcessIdIndex);
                    String creationDate = creationDateIndex == -1 || cursor.isNull(creationDateIndex) ? null : cursor.getString(creationDateIndex);
                    int priority = priorityIndex == -1 ? 0 : cursor.getInt(priorityIndex);
                    // Pattern for every Integer field: SQL NULL stays null, while a stored 0
                    // arrives as Integer 0. The distinction between the two survives into the
                    // entity.
                    Integer priorityUsed = priorityUsedIndex == -1 || cursor.isNull(priorityUsedIndex) ? null : Integer.valueOf(cursor.getInt(priorityUsedIndex));
                    int scheduled = scheduledIndex == -1 ? 0 : cursor.getInt(scheduledIndex);
                    String scheduledDate = scheduledDateIndex == -1 || cursor.isNull(scheduledDateIndex) ? null : cursor.getString(scheduledDateIndex);
                    int due = dueIndex == -1 ? 0 : cursor.getInt(dueIndex);
                    String dueDate = dueDateIndex == -1 || cursor.isNull(dueDateIndex) ? null : cursor.getString(dueDateIndex);
                    int repeat = repeatIndex == -1 ? 0 : cursor.getInt(repeatIndex);
                    int repeatFrequency = repeatFrequencyIndex == -1 ? 0 : cursor.getInt(repeatFrequencyIndex);
                    Integer repeatValue = repeatValueIndex == -1 || cursor.isNull(repeatValueIndex) ? null : Integer.valueOf(cursor.getInt(repeatValueIndex));
                    String repeatOn = repeatOnIndex == -1 || cursor.isNull(repeatOnIndex) ? null : cursor.getString(repeatOnIndex);
                    String repeatEndDate = repeatEndDateIndex == -1 || cursor.isNull(repeatEndDateIndex) ? null : cursor.getString(repeatEndDateIndex);
                    String participants = participantsIndex == -1 || cursor.isNull(participantsIndex) ? null : cursor.getString(participantsIndex);
                    String recipients = recipientsIndex == -1 || cursor.isNull(recipientsIndex) ? null : cursor.getString(recipientsIndex);
                    String groupNames = groupNamesIndex == -1 || cursor.isNull(groupNamesIndex) ? null : cursor.getString(groupNamesIndex);
                    String subscriberNames = subscriberNamesIndex == -1 || cursor.isNull(subscriberNamesIndex) ? null : cursor.getString(subscriberNamesIndex);
                    String status = statusIndex == -1 || cursor.isNull(statusIndex) ? null : cursor.getString(statusIndex);
                    // The sender value read here for the entity comes from the same row as the key
                    // used for the contact lookup further down, so both hold the same string.
                    String sender = senderIndex == -1 || cursor.isNull(senderIndex) ? null : cursor.getString(senderIndex);
                    String senderName = senderNameIndex == -1 || cursor.isNull(senderNameIndex) ? null : cursor.getString(senderNameIndex);
                    String lastUpdateDate = lastUpdateDateIndex == -1 || cursor.isNull(lastUpdateDateIndex) ? null : cursor.getString(lastUpdateDateIndex);
                    int owned = ownedIndex == -1 ? 0 : cursor.getInt(ownedIndex);
                    // The same holds for owner: the entity field and the owner map key are read
                    // from the same column of the same row.
                    String owner = ownerIndex == -1 || cursor.isNull(ownerIndex) ? null : cursor.getString(ownerIndex);
                    String ownerName = ownerNameIndex == -1 || cursor.isNull(ownerNameIndex) ? null : cursor.getString(ownerNameIndex);
                    String unreadVersions = unreadVersionsIndex == -1 || cursor.isNull(unreadVersionsIndex) ? null : cursor.getString(unreadVersionsIndex);
                    int dueDateWillExpireNotified = dueDateWillExpireNotifiedIndex == -1 ? 0 : cursor.getInt(dueDateWillExpireNotifiedIndex);
                    int dueDateNotified = dueDateNotifiedIndex == -1 ? 0 : cursor.getInt(dueDateNotifiedIndex);
                    int boxType = boxTypeIndex == -1 ? 0 : cursor.getInt(boxTypeIndex);
                    int tab = tabIndex == -1 ? 0 : cursor.getInt(tabIndex);
                    int canOwn = canOwnIndex == -1 ? 0 : cursor.getInt(canOwnIndex);
                    int iOwn = iOwnIndex == -1 ? 0 : cursor.getInt(iOwnIndex);
                    String dataCache = dataCacheIndex == -1 || cursor.isNull(dataCacheIndex) ? null : cursor.getString(dataCacheIndex);
                    Integer badgeNumber = badgeNumberIndex == -1 || cursor.isNull(badgeNumberIndex) ? null : Integer.valueOf(cursor.getInt(badgeNumberIndex));
                    String removalDate = removalDateIndex == -1 || cursor.isNull(removalDateIndex) ? null : cursor.getString(removalDateIndex);
                    Integer removalSeen = removalSeenIndex == -1 || cursor.isNull(removalSeenIndex) ? null : Integer.valueOf(cursor.getInt(removalSeenIndex));
                    String autosaveLastDate = autosaveLastDateIndex == -1 || cursor.isNull(autosaveLastDateIndex) ? null : cursor.getString(autosaveLastDateIndex);
                    int currentVersion = currentVersionIndex == -1 ? 0 : cursor.getInt(currentVersionIndex);
                    Integer downloadedVersion = downloadedVersionIndex == -1 || cursor.isNull(downloadedVersionIndex) ? null : Integer.valueOf(cursor.getInt(downloadedVersionIndex));
                    Integer currentDraftVersion = currentDraftVersionIndex == -1 || cursor.isNull(currentDraftVersionIndex) ? null : Integer.valueOf(cursor.getInt(currentDraftVersionIndex));
                    Integer downloadedDraftVersion = downloadedDraftVersionIndex == -1 || cursor.isNull(downloadedDraftVersionIndex) ? null : Integer.valueOf(cursor.getInt(downloadedDraftVersionIndex));
                    Integer hasLocalChanges = hasLocalChangesIndex == -1 || cursor.isNull(hasLocalChangesIndex) ? null : Integer.valueOf(cursor.getInt(hasLocalChangesIndex));
                    Integer syncInProgress = syncInProgressIndex == -1 || cursor.isNull(syncInProgressIndex) ? null : Integer.valueOf(cursor.getInt(syncInProgressIndex));
                    String localConversationId = localConversationIdIndex == -1 || cursor.isNull(localConversationIdIndex) ? null : cursor.getString(localConversationIdIndex);
                    int lastRepeat = lastRepeatIndex == -1 ? 0 : cursor.getInt(lastRepeatIndex);
                    String parentCreationDate = parentCreationDateIndex == -1 || cursor.isNull(parentCreationDateIndex) ? null : cursor.getString(parentCreationDateIndex);
                    int syncLastRepeatRead = syncLastRepeatReadIndex == -1 ? 0 : cursor.getInt(syncLastRepeatReadIndex);
                    int overrideOwner = overrideOwnerIndex == -1 ? 0 : cursor.getInt(overrideOwnerIndex);
                    String previousOwner = previousOwnerIndex == -1 || cursor.isNull(previousOwnerIndex) ? null : cursor.getString(previousOwnerIndex);
                    String previousOwnerName = previousOwnerNameIndex == -1 || cursor.isNull(previousOwnerNameIndex) ? null : cursor.getString(previousOwnerNameIndex);
                    int syncAttachmentAvailable = syncAttachmentAvailableIndex == -1 ? 0 : cursor.getInt(syncAttachmentAvailableIndex);
                    String processStartDate = processStartDateIndex == -1 || cursor.isNull(processStartDateIndex) ? null : cursor.getString(processStartDateIndex);
                    Integer progressTotalSteps = progressTotalStepsIndex == -1 || cursor.isNull(progressTotalStepsIndex) ? null : Integer.valueOf(cursor.getInt(progressTotalStepsIndex));
                    int escalationLevel = escalationLevelIndex == -1 ? 0 : cursor.getInt(escalationLevelIndex);
                    String nextEscalationDate = nextEscalationDateIndex == -1 || cursor.isNull(nextEscalationDateIndex) ? null : cursor.getString(nextEscalationDateIndex);
                    String recipientNotAllowed = recipientNotAllowedIndex == -1 || cursor.isNull(recipientNotAllowedIndex) ? null : cursor.getString(recipientNotAllowedIndex);
                    int seenRecipientNotAllowed = seenRecipientNotAllowedIndex == -1 ? 0 : cursor.getInt(seenRecipientNotAllowedIndex);
                    int subversion = subversionIndex == -1 ? 0 : cursor.getInt(subversionIndex);
                    String tag = tagIndex == -1 || cursor.isNull(tagIndex) ? null : cursor.getString(tagIndex);
                    String participantsPhones = participantsPhonesIndex == -1 || cursor.isNull(participantsPhonesIndex) ? null : cursor.getString(participantsPhonesIndex);
                    String participantsGroupIds = participantsGroupIdsIndex == -1 || cursor.isNull(participantsGroupIdsIndex) ? null : cursor.getString(participantsGroupIdsIndex);
                    int processInfected = processInfectedIndex == -1 ? 0 : cursor.getInt(processInfectedIndex);
                    // Arguments are positional and follow the read order above. Adding a column
                    // therefore means a new index lookup, a new read and a new argument at the
                    // matching place in the constructor call. Many neighbouring parameters share a
                    // type, so a swapped pair still compiles and only shows up as wrong data.
                    ProcessEntity processEntity = new ProcessEntity(processUuid, refTemplateUuid, label, icon, iAmInitiator, initiator,
                            initiatorName, parentProcessId, creationDate, priority, priorityUsed, scheduled, scheduledDate, due, dueDate,
                            repeat, repeatFrequency, repeatValue, repeatOn, repeatEndDate, participants, recipients, groupNames,
                            subscriberNames, status, sender, senderName, lastUpdateDate, owned, owner, ownerName, unreadVersions,
                            dueDateWillExpireNotified, dueDateNotified, boxType, tab, canOwn, iOwn, dataCache, badgeNumber, removalDate,
                            removalSeen, autosaveLastDate, currentVersion, downloadedVersion, currentDraftVersion, downloadedDraftVersion,
                            hasLocalChanges, syncInProgress, localConversationId, lastRepeat, parentCreationDate, syncLastRepeatRead,
                            overrideOwner, previousOwner, previousOwnerName, syncAttachmentAvailable, processStartDate, progressTotalSteps,
                            escalationLevel, nextEscalationDate, recipientNotAllowed, seenRecipientNotAllowed, subversion, tag,
                            participantsPhones, participantsGroupIds, processInfected);
                    // When the query selects _id, a NULL there still calls setExtraInteger,
                    // passing null. When _id is not selected, the call is skipped and the entity
                    // keeps whatever value the constructor gave it.
                    if (idIndex != -1) {
                        processEntity.setExtraInteger(cursor.isNull(idIndex) ? null : Integer.valueOf(cursor.getInt(idIndex)));
                    }
                    // The key is read exactly as in the first pass, so any non-null key here is
                    // present in the map. The value found is whatever loadContacts left there,
                    // possibly null.
                    String senderKey = cursor.isNull(senderIndex) ? null : cursor.getString(senderIndex);
                    PhoneWithContact senderContact = senderKey != null ? (PhoneWithContact) senders.get(senderKey) : null;
                    String ownerKey = cursor.isNull(ownerIndex) ? null : cursor.getString(ownerIndex);
                    // Rows that share an owner string get the object stored under that key, so
                    // they share one PhoneWithContact reference rather than separate ones.
                    PhoneWithContact ownerContact = ownerKey != null ? (PhoneWithContact) owners.get(ownerKey) : null;
                    // Holders are appended in cursor order, so the list follows whatever ordering
                    // the query itself imposes. Rows with neither contact still get a holder, so
                    // the list length equals the row count.
                    list.add(new ProcessApiHolder(processEntity, senderContact, ownerContact));
                }
                // This is reached only when every row has been converted. It runs before the
                // cursor is closed and before database.endTransaction().
                database.setTransactionSuccessful();
                // The list is a local created on this call and not retained anywhere in the task,
                // so the caller owns it once both finally blocks have completed.
                return list;
            } finally {
                // Closing here also runs when a read throws partway through the rows. In that case
                // no partial list escapes: the exception leaves call() instead.
                cursor.close();
            }
        } finally {
            // This runs after the cursor close above, so the cursor is never left open past the
            // end of its transaction.
            database.endTransaction();
        }
    }

    /**
     * Builds the process list for kind 2 with the same steps, columns and result shape as kind 1
     * and the kind 0 branch of call(). A change to column handling, contact loading or ordering
     * has to be repeated in all three places for those kinds to keep returning identical data.
     */
    private final Object loadProcessListForKind2() {
        ProcessDao dao = this.dao;
        RoomDatabase database = dao.database;
        // As in kind 1, database.setTransactionSuccessful() runs only on full success, and database.endTransaction() always runs.
        database.beginTransaction();
        try {
            // Passes the same maybeCopy value, true, as the other two list-building kinds.
            Cursor cursor = androidx.room.util.DBUtil.query(database, query, true);
            try {
                // As in kind 1, every index is resolved once per call by name and reused for all
                // rows. -1 marks a column that is absent from this query's result.
                int processUuidIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "process_uuid");
                int refTemplateUuidIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "ref_template_uuid");
                int labelIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "label");
                int iconIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "icon");
                int iAmInitiatorIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "i_am_initiator");
                int initiatorIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "initiator");
                int initiatorNameIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "initiator_name");
                int parentProcessIdIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "parent_process_id");
                int creationDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "creation_date");
                int priorityIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "priority");
                int priorityUsedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "PriorityUsed");
                int scheduledIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "scheduled");
                int scheduledDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "scheduled_date");
                int dueIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "due");
                int dueDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "due_date");
                int repeatIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "repeat");
                int repeatFrequencyIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "repeat_frequency");
                int repeatValueIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "repeat_value");
                int repeatOnIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "repeat_on");
                int repeatEndDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "repeat_end_date");
                int participantsIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "participants");
                int recipientsIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "recipients");
                int groupNamesIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "group_names");
                int subscriberNamesIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "subscriber_names");
                int statusIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "status");
                // senderIndex and ownerIndex feed both passes: the key collection and contact
                // lookup as well as the entity fields. A query change touching these columns
                // therefore affects more than the entity.
                int senderIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "sender");
                int senderNameIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "sender_name");
                int lastUpdateDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "last_update_date");
                int ownedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "owned");
                int ownerIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "owner");
                int ownerNameIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "owner_name");
                int unreadVersionsIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "unread_versions");
                int dueDateWillExpireNotifiedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "due_date_will_expire_notified");
                int dueDateNotifiedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "due_date_notified");
                int boxTypeIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "box_type");
                int tabIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "tab");
                int canOwnIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "can_own");
                int iOwnIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "i_own");
                int dataCacheIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "data_cache");
                int badgeNumberIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "badge_number");
                int removalDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "removal_date");
                int removalSeenIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "removal_seen");
                int autosaveLastDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "autosave_last_date");
                int currentVersionIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "current_version");
                int downloadedVersionIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "downloaded_version");
                int currentDraftVersionIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "current_draft_version");
                int downloadedDraftVersionIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "downloaded_draft_version");
                int hasLocalChangesIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "has_local_changes");
                int syncInProgressIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "sync_in_progress");
                int localConversationIdIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "local_conversation_id");
                int lastRepeatIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "last_repeat");
                int parentCreationDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "parent_creation_date");
                int syncLastRepeatReadIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "sync_last_repeat_read");
                int overrideOwnerIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "override_owner");
                int previousOwnerIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "previous_owner");
                int previousOwnerNameIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "previous_owner_name");
                int syncAttachmentAvailableIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "sync_attachment_available");
                int processStartDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "process_start_date");
                int progressTotalStepsIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "progress_total_steps");
                int escalationLevelIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "escalation_level");
                int nextEscalationDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "next_escalation_date");
                int recipientNotAllowedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "recipient_not_allowed");
                int seenRecipientNotAllowedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "seen_recipient_not_allowed");
                int subversionIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "subversion");
                int tagIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "tag");
                int participantsPhonesIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "participants_phones");
                int participantsGroupIdsIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "participants_group_ids");
                int processInfectedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "process_infected");
                int idIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "_id");
                // New maps are made on every call, so contacts are not cached between calls or
                // shared between task instances.
                ArrayMap senders = new ArrayMap(0);
                ArrayMap owners = new ArrayMap(0);
                // First pass: collect sender and owner keys so their contacts are loaded in bulk
                while (cursor.moveToNext()) {
                    // Only non-null sender strings become keys. Duplicates collapse into one entry
                    // because put on an existing key just overwrites its null placeholder.
                    String senderKey = cursor.isNull(senderIndex) ? null : cursor.getString(senderIndex);
                    if (senderKey != null) {
                        senders.put(senderKey, null);
                    }
                    // Owner keys collapse the same way, leaving one entry per distinct owner.
                    String ownerKey = cursor.isNull(ownerIndex) ? null : cursor.getString(ownerIndex);
                    if (ownerKey != null) {
                        owners.put(ownerKey, null);
                    }
                }
                // Rewinding to the slot before row 0 is what lets the second loop revisit every
                // row. It must come after the key scan and before the building loop.
                cursor.moveToPosition(-1);
                // Contacts are loaded after all keys are known but before any entity is built, so
                // every lookup in the second pass finds a complete map.
                dao.loadContacts(senders);
                dao.loadContacts(owners);
                // Capacity equals the row count, since the loop below adds exactly one holder per
                // row.
                ArrayList list = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    // Each row's values are first read into locals and then passed together to the
                    // ProcessEntity constructor below. The cursor must stay on this row until the
                    // contact keys are read as well.
                    String processUuid = processUuidIndex == -1 || cursor.isNull(processUuidIndex) ? null : cursor.getString(processUuidIndex);
                    String refTemplateUuid = refTemplateUuidIndex == -1 || cursor.isNull(refTemplateUuidIndex) ? null : cursor.getString(refTemplateUuidIndex);
                    String label = labelIndex == -1 || cursor.isNull(labelIndex) ? null : cursor.getString(labelIndex);
                    String icon = iconIndex == -1 || cursor.isNull(iconIndex) ? null : cursor.getString(iconIndex);
                    // Like every int field, this defaults to 0 when the query does not select the
                    // column.
                    int iAmInitiator = iAmInitiatorIndex == -1 ? 0 : cursor.getInt(iAmInitiatorIndex);
                    String initiator = initiatorIndex == -1 || cursor.isNull(initiatorIndex) ? null : cursor.getString(initiatorIndex);
                    String initiatorName = initiatorNameIndex == -1 || cursor.isNull(initiatorNameIndex) ? null : cursor.getString(initiatorNameIndex);
                    String parentProcessId = parentProcessIdIndex == -1 || cursor.isNull(parentProcessIdIndex) ? null : cursor.getString(parentProcessIdIndex);
                    String creationDate = creationDateIndex == -1 || cursor.isNull(creationDateIndex) ? null : cursor.getString(creationDateIndex);
                    int priority = priorityIndex == -1 ? 0 : cursor.getInt(priorityIndex);
                    // A NULL here stays null, while a stored 0 becomes Integer 0; the same split
                    // applies to every boxed field below.
                    Integer priorityUsed = priorityUsedIndex == -1 || cursor.isNull(priorityUsedIndex) ? null : Integer.valueOf(cursor.getInt(priorityUsedIndex));
                    int scheduled = scheduledIndex == -1 ? 0 : cursor.getInt(scheduledIndex);
                    String scheduledDate = scheduledDateIndex == -1 || cursor.isNull(scheduledDateIndex) ? null : cursor.getString(scheduledDateIndex);
                    int due = dueIndex == -1 ? 0 : cursor.getInt(dueIndex);
                    String dueDate = dueDateIndex == -1 || cursor.isNull(dueDateIndex) ? null : cursor.getString(dueDateIndex);
                    int repeat = repeatIndex == -1 ? 0 : cursor.getInt(repeatIndex);
                    int repeatFrequency = repeatFrequencyIndex == -1 ? 0 : cursor.getInt(repeatFrequencyIndex);
                    Integer repeatValue = repeatValueIndex == -1 || cursor.isNull(repeatValueIndex) ? null : Integer.valueOf(cursor.getInt(repeatValueIndex));
                    String repeatOn = repeatOnIndex == -1 || cursor.isNull(repeatOnIndex) ? null : cursor.getString(repeatOnIndex);
                    String repeatEndDate = repeatEndDateIndex == -1 || cursor.isNull(repeatEndDateIndex) ? null : cursor.getString(repeatEndDateIndex);
                    String participants = participantsIndex == -1 || cursor.isNull(participantsIndex) ? null : cursor.getString(participantsIndex);
                    String recipients = recipientsIndex == -1 || cursor.isNull(recipientsIndex) ? null : cursor.getString(recipientsIndex);
                    String groupNames = groupNamesIndex == -1 || cursor.isNull(groupNamesIndex) ? null : cursor.getString(groupNamesIndex);
                    String subscriberNames = subscriberNamesIndex == -1 || cursor.isNull(subscriberNamesIndex) ? null : cursor.getString(subscriberNamesIndex);
                    String status = statusIndex == -1 || cursor.isNull(statusIndex) ? null : cursor.getString(statusIndex);
                    String sender = senderIndex == -1 || cursor.isNull(senderIndex) ? null : cursor.getString(senderIndex);
                    String senderName = senderNameIndex == -1 || cursor.isNull(senderNameIndex) ? null : cursor.getString(senderNameIndex);
                    String lastUpdateDate = lastUpdateDateIndex == -1 || cursor.isNull(lastUpdateDateIndex) ? null : cursor.getString(lastUpdateDateIndex);
                    int owned = ownedIndex == -1 ? 0 : cursor.getInt(ownedIndex);
                    String owner = ownerIndex == -1 || cursor.isNull(ownerIndex) ? null : cursor.getString(ownerIndex);
                    String ownerName = ownerNameIndex == -1 || cursor.isNull(ownerNameIndex) ? null : cursor.getString(ownerNameIndex);
                    String unreadVersions = unreadVersionsIndex == -1 || cursor.isNull(unreadVersionsIndex) ? null : cursor.getString(unreadVersionsIndex);
                    int dueDateWillExpireNotified = dueDateWillExpireNotifiedIndex == -1 ? 0 : cursor.getInt(dueDateWillExpireNotifiedIndex);
                    int dueDateNotified = dueDateNotifiedIndex == -1 ? 0 : cursor.getInt(dueDateNotifiedIndex);
                    int boxType = boxTypeIndex == -1 ? 0 : cursor.getInt(boxTypeIndex);
                    int tab = tabIndex == -1 ? 0 : cursor.getInt(tabIndex);
                    int canOwn = canOwnIndex == -1 ? 0 : cursor.getInt(canOwnIndex);
                    int iOwn = iOwnIndex == -1 ? 0 : cursor.getInt(iOwnIndex);
                    String dataCache = dataCacheIndex == -1 || cursor.isNull(dataCacheIndex) ? null : cursor.getString(dataCacheIndex);
                    Integer badgeNumber = badgeNumberIndex == -1 || cursor.isNull(badgeNumberIndex) ? null : Integer.valueOf(cursor.getInt(badgeNumberIndex));
                    String removalDate = removalDateIndex == -1 || cursor.isNull(removalDateIndex) ? null : cursor.getString(removalDateIndex);
                    Integer removalSeen = removalSeenIndex == -1 || cursor.isNull(removalSeenIndex) ? null : Integer.valueOf(cursor.getInt(removalSeenIndex));
                    String autosaveLastDate = autosaveLastDateIndex == -1 || cursor.isNull(autosaveLastDateIndex) ? null : cursor.getString(autosaveLastDateIndex);
                    int currentVersion = currentVersionIndex == -1 ? 0 : cursor.getInt(currentVersionIndex);
                    Integer downloadedVersion = downloadedVersionIndex == -1 || cursor.isNull(downloadedVersionIndex) ? null : Integer.valueOf(cursor.getInt(downloadedVersionIndex));
                    Integer currentDraftVersion = currentDraftVersionIndex == -1 || cursor.isNull(currentDraftVersionIndex) ? null : Integer.valueOf(cursor.getInt(currentDraftVersionIndex));
                    Integer downloadedDraftVersion = downloadedDraftVersionIndex == -1 || cursor.isNull(downloadedDraftVersionIndex) ? null : Integer.valueOf(cursor.getInt(downloadedDraftVersionIndex));
                    Integer hasLocalChanges = hasLocalChangesIndex == -1 || cursor.isNull(hasLocalChangesIndex) ? null : Integer.valueOf(cursor.getInt(hasLocalChangesIndex));
                    Integer syncInProgress = syncInProgressIndex == -1 || cursor.isNull(syncInProgressIndex) ? null : Integer.valueOf(cursor.getInt(syncInProgressIndex));
                    String localConversationId = localConversationIdIndex == -1 || cursor.isNull(localConversationIdIndex) ? null : cursor.getString(localConversationIdIndex);
                    int lastRepeat = lastRepeatIndex == -1 ? 0 : cursor.getInt(lastRepeatIndex);
                    String parentCreationDate = parentCreationDateIndex == -1 || cursor.isNull(parentCreationDateIndex) ? null : cursor.getString(parentCreationDateIndex);
                    int syncLastRepeatRead = syncLastRepeatReadIndex == -1 ? 0 : cursor.getInt(syncLastRepeatReadIndex);
                    int overrideOwner = overrideOwnerIndex == -1 ? 0 : cursor.getInt(overrideOwnerIndex);
                    String previousOwner = previousOwnerIndex == -1 || cursor.isNull(previousOwnerIndex) ? null : cursor.getString(previousOwnerIndex);
                    String previousOwnerName = previousOwnerNameIndex == -1 || cursor.isNull(previousOwnerNameIndex) ? null : cursor.getString(previousOwnerNameIndex);
                    int syncAttachmentAvailable = syncAttachmentAvailableIndex == -1 ? 0 : cursor.getInt(syncAttachmentAvailableIndex);
                    String processStartDate = processStartDateIndex == -1 || cursor.isNull(processStartDateIndex) ? null : cursor.getString(processStartDateIndex);
                    Integer progressTotalSteps = progressTotalStepsIndex == -1 || cursor.isNull(progressTotalStepsIndex) ? null : Integer.valueOf(cursor.getInt(progressTotalStepsIndex));
                    int escalationLevel = escalationLevelIndex == -1 ? 0 : cursor.getInt(escalationLevelIndex);
                    String nextEscalationDate = nextEscalationDateIndex == -1 || cursor.isNull(nextEscalationDateIndex) ? null : cursor.getString(nextEscalationDateIndex);
                    String recipientNotAllowed = recipientNotAllowedIndex == -1 || cursor.isNull(recipientNotAllowedIndex) ? null : cursor.getString(recipientNotAllowedIndex);
                    int seenRecipientNotAllowed = seenRecipientNotAllowedIndex == -1 ? 0 : cursor.getInt(seenRecipientNotAllowedIndex);
                    int subversion = subversionIndex == -1 ? 0 : cursor.getInt(subversionIndex);
                    String tag = tagIndex == -1 || cursor.isNull(tagIndex) ? null : cursor.getString(tagIndex);
                    String participantsPhones = participantsPhonesIndex == -1 || cursor.isNull(participantsPhonesIndex) ? null : cursor.getString(participantsPhonesIndex);
                    String participantsGroupIds = participantsGroupIdsIndex == -1 || cursor.isNull(participantsGroupIdsIndex) ? null : cursor.getString(participantsGroupIdsIndex);
                    int processInfected = processInfectedIndex == -1 ? 0 : cursor.getInt(processInfectedIndex);
                    // Worked example: for a row where the query omits due_date, repeat_value is
                    // NULL and repeat holds 1, the entity gets dueDate null, repeatValue null and
                    // repeat 1.
                    ProcessEntity processEntity = new ProcessEntity(processUuid, refTemplateUuid, label, icon, iAmInitiator, initiator,
                            initiatorName, parentProcessId, creationDate, priority, priorityUsed, scheduled, scheduledDate, due, dueDate,
                            repeat, repeatFrequency, repeatValue, repeatOn, repeatEndDate, participants, recipients, groupNames,
                            subscriberNames, status, sender, senderName, lastUpdateDate, owned, owner, ownerName, unreadVersions,
                            dueDateWillExpireNotified, dueDateNotified, boxType, tab, canOwn, iOwn, dataCache, badgeNumber, removalDate,
                            removalSeen, autosaveLastDate, currentVersion, downloadedVersion, currentDraftVersion, downloadedDraftVersion,
                            hasLocalChanges, syncInProgress, localConversationId, lastRepeat, parentCreationDate, syncLastRepeatRead,
                            overrideOwner, previousOwner, previousOwnerName, syncAttachmentAvailable, processStartDate, progressTotalSteps,
                            escalationLevel, nextEscalationDate, recipientNotAllowed, seenRecipientNotAllowed, subversion, tag,
                            participantsPhones, participantsGroupIds, processInfected);
                    // The _id column is handled as in kind 1: it is applied only when selected,
                    // and a NULL value is passed on as null.
                    if (idIndex != -1) {
                        processEntity.setExtraInteger(cursor.isNull(idIndex) ? null : Integer.valueOf(cursor.getInt(idIndex)));
                    }
                    // The key is read the same way as in the first pass, so its map entry exists
                    // whenever the key is non-null.
                    String senderKey = cursor.isNull(senderIndex) ? null : cursor.getString(senderIndex);
                    PhoneWithContact senderContact = senderKey != null ? (PhoneWithContact) senders.get(senderKey) : null;
                    String ownerKey = cursor.isNull(ownerIndex) ? null : cursor.getString(ownerIndex);
                    PhoneWithContact ownerContact = ownerKey != null ? (PhoneWithContact) owners.get(ownerKey) : null;
                    // A holder is added for every row, even when both contacts are null. The
                    // returned list therefore has one entry per cursor row, in cursor order.
                    list.add(new ProcessApiHolder(processEntity, senderContact, ownerContact));
                }
                database.setTransactionSuccessful();
                return list;
            } finally {
                // The cursor is closed before the outer finally ends the transaction, matching the
                // order used in kind 1.
                cursor.close();
            }
        } finally {
            // Closes the transaction opened at the top of this method whether the rows were built
            // or an exception is on its way out.
            database.endTransaction();
        }
    }

    /**
     * Callable is used raw, so the result type is Object. A caller must cast according to the
     * kind: ArrayList of ProcessApiHolder for 0 to 2, Integer or null for 3 and 4, readRow's
     * result or null for anything else. The override declares no checked exceptions, so only
     * unchecked exceptions from Room or the DAO can leave it.
     */
    @Override
    public final Object call() {
        // The switch is on the plain int; any value outside 0 to 4, negatives included, takes the
        // default branch.
        switch (this.kind) {
            // Kind 0 is written inline but follows exactly the procedure of the kind 1 and kind 2
            // methods: transaction, name-based column lookup, key collection, contact loading,
            // rewind, then one holder per row.
            case 0: {
                ProcessDao dao = this.dao;
                // As in the helper methods, the database comes from the DAO, so loadContacts reads
                // the same database inside this transaction.
                RoomDatabase database = dao.database;
                // Started before the query so the process rows and the contact lookups are read
                // within one transaction.
                database.beginTransaction();
                try {
                    // maybeCopy is true here as well, matching the other list-building kinds.
                    Cursor cursor = androidx.room.util.DBUtil.query(database, query, true);
                    try {
                        // Indices are resolved once, before iteration. -1 means the column is
                        // absent and turns into null or 0 in the reads below.
                        int processUuidIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "process_uuid");
                        int refTemplateUuidIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "ref_template_uuid");
                        int labelIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "label");
                        int iconIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "icon");
                        int iAmInitiatorIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "i_am_initiator");
                        int initiatorIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "initiator");
                        int initiatorNameIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "initiator_name");
                        int parentProcessIdIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "parent_process_id");
                        int creationDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "creation_date");
                        int priorityIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "priority");
                        int priorityUsedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "PriorityUsed");
                        int scheduledIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "scheduled");
                        int scheduledDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "scheduled_date");
                        int dueIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "due");
                        int dueDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "due_date");
                        int repeatIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "repeat");
                        int repeatFrequencyIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "repeat_frequency");
                        int repeatValueIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "repeat_value");
                        int repeatOnIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "repeat_on");
                        int repeatEndDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "repeat_end_date");
                        int participantsIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "participants");
                        int recipientsIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "recipients");
                        int groupNamesIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "group_names");
                        int subscriberNamesIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "subscriber_names");
                        int statusIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "status");
                        int senderIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "sender");
                        int senderNameIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "sender_name");
                        int lastUpdateDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "last_update_date");
                        int ownedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "owned");
                        int ownerIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "owner");
                        int ownerNameIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "owner_name");
                        int unreadVersionsIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "unread_versions");
                        int dueDateWillExpireNotifiedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "due_date_will_expire_notified");
                        int dueDateNotifiedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "due_date_notified");
                        int boxTypeIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "box_type");
                        int tabIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "tab");
                        int canOwnIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "can_own");
                        int iOwnIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "i_own");
                        int dataCacheIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "data_cache");
                        int badgeNumberIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "badge_number");
                        int removalDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "removal_date");
                        int removalSeenIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "removal_seen");
                        int autosaveLastDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "autosave_last_date");
                        int currentVersionIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "current_version");
                        int downloadedVersionIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "downloaded_version");
                        int currentDraftVersionIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "current_draft_version");
                        int downloadedDraftVersionIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "downloaded_draft_version");
                        int hasLocalChangesIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "has_local_changes");
                        int syncInProgressIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "sync_in_progress");
                        int localConversationIdIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "local_conversation_id");
                        int lastRepeatIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "last_repeat");
                        int parentCreationDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "parent_creation_date");
                        int syncLastRepeatReadIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "sync_last_repeat_read");
                        int overrideOwnerIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "override_owner");
                        int previousOwnerIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "previous_owner");
                        int previousOwnerNameIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "previous_owner_name");
                        int syncAttachmentAvailableIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "sync_attachment_available");
                        int processStartDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "process_start_date");
                        int progressTotalStepsIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "progress_total_steps");
                        int escalationLevelIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "escalation_level");
                        int nextEscalationDateIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "next_escalation_date");
                        int recipientNotAllowedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "recipient_not_allowed");
                        int seenRecipientNotAllowedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "seen_recipient_not_allowed");
                        int subversionIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "subversion");
                        int tagIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "tag");
                        int participantsPhonesIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "participants_phones");
                        int participantsGroupIdsIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "participants_group_ids");
                        int processInfectedIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "process_infected");
                        int idIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "_id");
                        // Each map keys a distinct sender or owner string to a null placeholder
                        // until loadContacts runs.
                        ArrayMap senders = new ArrayMap(0);
                        ArrayMap owners = new ArrayMap(0);
                        // First pass: collect sender and owner keys so their contacts are loaded in bulk
                        while (cursor.moveToNext()) {
                            // NULL senders add no key; their rows later get a null sender contact.
                            String senderKey = cursor.isNull(senderIndex) ? null : cursor.getString(senderIndex);
                            if (senderKey != null) {
                                senders.put(senderKey, null);
                            }
                            // A repeated owner string overwrites its own placeholder, so the map
                            // keeps one entry per distinct owner.
                            String ownerKey = cursor.isNull(ownerIndex) ? null : cursor.getString(ownerIndex);
                            if (ownerKey != null) {
                                owners.put(ownerKey, null);
                            }
                        }
                        // Moves back before row 0 so the building loop sees every row again;
                        // skipping this would make kind 0 return an empty list.
                        cursor.moveToPosition(-1);
                        // Both maps are complete at this point, so each contact is fetched once
                        // per distinct key rather than once per row. For example, ten rows sharing
                        // two senders give a sender map with two keys.
                        dao.loadContacts(senders);
                        dao.loadContacts(owners);
                        // One slot per row, because one holder is added per row.
                        ArrayList list = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            // Strings become null either when the column is missing or when the
                            // stored value is SQL NULL.
                            String processUuid = processUuidIndex == -1 || cursor.isNull(processUuidIndex) ? null : cursor.getString(processUuidIndex);
                            String refTemplateUuid = refTemplateUuidIndex == -1 || cursor.isNull(refTemplateUuidIndex) ? null : cursor.getString(refTemplateUuidIndex);
                            String label = labelIndex == -1 || cursor.isNull(labelIndex) ? null : cursor.getString(labelIndex);
                            String icon = iconIndex == -1 || cursor.isNull(iconIndex) ? null : cursor.getString(iconIndex);
                            // Int fields become 0 only when the column is missing. A NULL value is
                            // handed to getInt unchanged.
                            int iAmInitiator = iAmInitiatorIndex == -1 ? 0 : cursor.getInt(iAmInitiatorIndex);
                            String initiator = initiatorIndex == -1 || cursor.isNull(initiatorIndex) ? null : cursor.getString(initiatorIndex);
                            String initiatorName = initiatorNameIndex == -1 || cursor.isNull(initiatorNameIndex) ? null : cursor.getString(initiatorNameIndex);
                            String parentProcessId = parentProcessIdIndex == -1 || cursor.isNull(parentProcessIdIndex) ? null : cursor.getString(parentProcessIdIndex);
                            String creationDate = creationDateIndex == -1 || cursor.isNull(creationDateIndex) ? null : cursor.getString(creationDateIndex);
                            int priority = priorityIndex == -1 ? 0 : cursor.getInt(priorityIndex);
                            // Boxed fields keep SQL NULL as null and a stored 0 as Integer 0.
                            Integer priorityUsed = priorityUsedIndex == -1 || cursor.isNull(priorityUsedIndex) ? null : Integer.valueOf(cursor.getInt(priorityUsedIndex));
                            int scheduled = scheduledIndex == -1 ? 0 : cursor.getInt(scheduledIndex);
                            String scheduledDate = scheduledDateIndex == -1 || cursor.isNull(scheduledDateIndex) ? null : cursor.getString(scheduledDateIndex);
                            int due = dueIndex == -1 ? 0 : cursor.getInt(dueIndex);
                            String dueDate = dueDateIndex == -1 || cursor.isNull(dueDateIndex) ? null : cursor.getString(dueDateIndex);
                            int repeat = repeatIndex == -1 ? 0 : cursor.getInt(repeatIndex);
                            int repeatFrequency = repeatFrequencyIndex == -1 ? 0 : cursor.getInt(repeatFrequencyIndex);
                            Integer repeatValue = repeatValueIndex == -1 || cursor.isNull(repeatValueIndex) ? null : Integer.valueOf(cursor.getInt(repeatValueIndex));
                            String repeatOn = repeatOnIndex == -1 || cursor.isNull(repeatOnIndex) ? null : cursor.getString(repeatOnIndex);
                            String repeatEndDate = repeatEndDateIndex == -1 || cursor.isNull(repeatEndDateIndex) ? null : cursor.getString(repeatEndDateIndex);
                            String participants = participantsIndex == -1 || cursor.isNull(participantsIndex) ? null : cursor.getString(participantsIndex);
                            String recipients = recipientsIndex == -1 || cursor.isNull(recipientsIndex) ? null : cursor.getString(recipientsIndex);
                            String groupNames = groupNamesIndex == -1 || cursor.isNull(groupNamesIndex) ? null : cursor.getString(groupNamesIndex);
                            String subscriberNames = subscriberNamesIndex == -1 || cursor.isNull(subscriberNamesIndex) ? null : cursor.getString(subscriberNamesIndex);
                            String status = statusIndex == -1 || cursor.isNull(statusIndex) ? null : cursor.getString(statusIndex);
                            // This sender value and the map key read after the entity is built
                            // come from the same row and column.
                            String sender = senderIndex == -1 || cursor.isNull(senderIndex) ? null : cursor.getString(senderIndex);
                            String senderName = senderNameIndex == -1 || cursor.isNull(senderNameIndex) ? null : cursor.getString(senderNameIndex);
                            String lastUpdateDate = lastUpdateDateIndex == -1 || cursor.isNull(lastUpdateDateIndex) ? null : cursor.getString(lastUpdateDateIndex);
                            int owned = ownedIndex == -1 ? 0 : cursor.getInt(ownedIndex);
                            String owner = ownerIndex == -1 || cursor.isNull(ownerIndex) ? null : cursor.getString(ownerIndex);
                            String ownerName = ownerNameIndex == -1 || cursor.isNull(ownerNameIndex) ? null : cursor.getString(ownerNameIndex);
                            String unreadVersions = unreadVersionsIndex == -1 || cursor.isNull(unreadVersionsIndex) ? null : cursor.getString(unreadVersionsIndex);
                            int dueDateWillExpireNotified = dueDateWillExpireNotifiedIndex == -1 ? 0 : cursor.getInt(dueDateWillExpireNotifiedIndex);
                            int dueDateNotified = dueDateNotifiedIndex == -1 ? 0 : cursor.getInt(dueDateNotifiedIndex);
                            int boxType = boxTypeIndex == -1 ? 0 : cursor.getInt(boxTypeIndex);
                            int tab = tabIndex == -1 ? 0 : cursor.getInt(tabIndex);
                            int canOwn = canOwnIndex == -1 ? 0 : cursor.getInt(canOwnIndex);
                            int iOwn = iOwnIndex == -1 ? 0 : cursor.getInt(iOwnIndex);
                            String dataCache = dataCacheIndex == -1 || cursor.isNull(dataCacheIndex) ? null : cursor.getString(dataCacheIndex);
                            Integer badgeNumber = badgeNumberIndex == -1 || cursor.isNull(badgeNumberIndex) ? null : Integer.valueOf(cursor.getInt(badgeNumberIndex));
                            String removalDate = removalDateIndex == -1 || cursor.isNull(removalDateIndex) ? null : cursor.getString(removalDateIndex);
                            Integer removalSeen = removalSeenIndex == -1 || cursor.isNull(removalSeenIndex) ? null : Integer.valueOf(cursor.getInt(removalSeenIndex));
                            String autosaveLastDate = autosaveLastDateIndex == -1 || cursor.isNull(autosaveLastDateIndex) ? null : cursor.getString(autosaveLastDateIndex);
                            int currentVersion = currentVersionIndex == -1 ? 0 : cursor.getInt(currentVersionIndex);
                            Integer downloadedVersion = downloadedVersionIndex == -1 || cursor.isNull(downloadedVersionIndex) ? null : Integer.valueOf(cursor.getInt(downloadedVersionIndex));
                            Integer currentDraftVersion = currentDraftVersionIndex == -1 || cursor.isNull(currentDraftVersionIndex) ? null : Integer.valueOf(cursor.getInt(currentDraftVersionIndex));
                            Integer downloadedDraftVersion = downloadedDraftVersionIndex == -1 || cursor.isNull(downloadedDraftVersionIndex) ? null : Integer.valueOf(cursor.getInt(downloadedDraftVersionIndex));
                            Integer hasLocalChanges = hasLocalChangesIndex == -1 || cursor.isNull(hasLocalChangesIndex) ? null : Integer.valueOf(cursor.getInt(hasLocalChangesIndex));
                            Integer syncInProgress = syncInProgressIndex == -1 || cursor.isNull(syncInProgressIndex) ? null : Integer.valueOf(cursor.getInt(syncInProgressIndex));
                            String localConversationId = localConversationIdIndex == -1 || cursor.isNull(localConversationIdIndex) ? null : cursor.getString(localConversationIdIndex);
                            int lastRepeat = lastRepeatIndex == -1 ? 0 : cursor.getInt(lastRepeatIndex);
                            String parentCreationDate = parentCreationDateIndex == -1 || cursor.isNull(parentCreationDateIndex) ? null : cursor.getString(parentCreationDateIndex);
                            int syncLastRepeatRead = syncLastRepeatReadIndex == -1 ? 0 : cursor.getInt(syncLastRepeatReadIndex);
                            int overrideOwner = overrideOwnerIndex == -1 ? 0 : cursor.getInt(overrideOwnerIndex);
                            String previousOwner = previousOwnerIndex == -1 || cursor.isNull(previousOwnerIndex) ? null : cursor.getString(previousOwnerIndex);
                            String previousOwnerName = previousOwnerNameIndex == -1 || cursor.isNull(previousOwnerNameIndex) ? null : cursor.getString(previousOwnerNameIndex);
                            int syncAttachmentAvailable = syncAttachmentAvailableIndex == -1 ? 0 : cursor.getInt(syncAttachmentAvailableIndex);
                            String processStartDate = processStartDateIndex == -1 || cursor.isNull(processStartDateIndex) ? null : cursor.getString(processStartDateIndex);
                            Integer progressTotalSteps = progressTotalStepsIndex == -1 || cursor.isNull(progressTotalStepsIndex) ? null : Integer.valueOf(cursor.getInt(progressTotalStepsIndex));
                            int escalationLevel = escalationLevelIndex == -1 ? 0 : cursor.getInt(escalationLevelIndex);
                            String nextEscalationDate = nextEscalationDateIndex == -1 || cursor.isNull(nextEscalationDateIndex) ? null : cursor.getString(nextEscalationDateIndex);
                            String recipientNotAllowed = recipientNotAllowedIndex == -1 || cursor.isNull(recipientNotAllowedIndex) ? null : cursor.getString(recipientNotAllowedIndex);
                            int seenRecipientNotAllowed = seenRecipientNotAllowedIndex == -1 ? 0 : cursor.getInt(seenRecipientNotAllowedIndex);
                            int subversion = subversionIndex == -1 ? 0 : cursor.getInt(subversionIndex);
                            String tag = tagIndex == -1 || cursor.isNull(tagIndex) ? null : cursor.getString(tagIndex);
                            String participantsPhones = participantsPhonesIndex == -1 || cursor.isNull(participantsPhonesIndex) ? null : cursor.getString(participantsPhonesIndex);
                            String participantsGroupIds = participantsGroupIdsIndex == -1 || cursor.isNull(participantsGroupIdsIndex) ? null : cursor.getString(participantsGroupIdsIndex);
                            int processInfected = processInfectedIndex == -1 ? 0 : cursor.getInt(processInfectedIndex);
                            // The argument order must match the read order above. The trace for
                            // one row is the same as in the kind 2 example: missing columns give
                            // null or 0, and NULL gives null only in boxed or string fields.
                            ProcessEntity processEntity = new ProcessEntity(processUuid, refTemplateUuid, label, icon, iAmInitiator,
                                    initiator, initiatorName, parentProcessId, creationDate, priority, priorityUsed, scheduled,
                                    scheduledDate, due, dueDate, repeat, repeatFrequency, repeatValue, repeatOn, repeatEndDate,
                                    participants, recipients, groupNames, subscriberNames, status, sender, senderName, lastUpdateDate,
                                    owned, owner, ownerName, unreadVersions, dueDateWillExpireNotified, dueDateNotified, boxType, tab,
                                    canOwn, iOwn, dataCache, badgeNumber, removalDate, removalSeen, autosaveLastDate, currentVersion,
                                    downloadedVersion, currentDraftVersion, downloadedDraftVersion, hasLocalChanges, syncInProgress,
                                    localConversationId, lastRepeat, parentCreationDate, syncLastRepeatRead, overrideOwner,
                                    previousOwner, previousOwnerName, syncAttachmentAvailable, processStartDate, progressTotalSteps,
                                    escalationLevel, nextEscalationDate, recipientNotAllowed, seenRecipientNotAllowed, subversion, tag,
                                    participantsPhones, participantsGroupIds, processInfected);
                            // The _id column is applied only when selected; a NULL value there
                            // sets null.
                            if (idIndex != -1) {
                                processEntity.setExtraInteger(cursor.isNull(idIndex) ? null : Integer.valueOf(cursor.getInt(idIndex)));
                            }
                            // The lookup returns the contact stored under this row's sender, or
                            // null when the row has no sender or the DAO stored nothing for it.
                            String senderKey = cursor.isNull(senderIndex) ? null : cursor.getString(senderIndex);
                            PhoneWithContact senderContact = senderKey != null ? (PhoneWithContact) senders.get(senderKey) : null;
                            String ownerKey = cursor.isNull(ownerIndex) ? null : cursor.getString(ownerIndex);
                            PhoneWithContact ownerContact = ownerKey != null ? (PhoneWithContact) owners.get(ownerKey) : null;
                            // Rows sharing a sender or owner string receive the same stored
                            // contact object.
                            list.add(new ProcessApiHolder(processEntity, senderContact, ownerContact));
                        }
                        // This runs only after the loop ends without an exception. database.endTransaction()
                        // follows in the outer finally in every case.
                        database.setTransactionSuccessful();
                        return list;
                    } finally {
                        // The cursor is closed ahead of the transaction's end, including when a
                        // row read throws.
                        cursor.close();
                    }
                } finally {
                    // Kind 0's transaction is closed here, on the normal path and the exceptional
                    // one alike.
                    database.endTransaction();
                }
            }
            // Reached only when kind is 1. The kind 0 block above cannot fall through to here,
            // because every path through it returns the list or throws.
            case 1:
                // Delegates to the method with the same steps as kind 0, returning its list
                // unchanged.
                return loadProcessListForKind1();
            case 2:
                // Same as kind 1, through its own copy of the procedure.
                return loadProcessListForKind2();
            // The scalar kinds load no contacts, so they open no transaction and pass false as the
            // copy flag.
            case 3: {
                // The query runs directly on the DAO's database, outside any transaction opened
                // here.
                Cursor cursor = androidx.room.util.DBUtil.query(this.dao.database, query, false);
                try {
                    // moveToFirst is false for an empty result, so zero rows and a NULL first
                    // value both return null. Otherwise the first column of the first row is
                    // boxed. For example, a result with rows 4 and 9 returns Integer 4, and the
                    // second row and any later columns are ignored.
                    return cursor.moveToFirst() && !cursor.isNull(0) ? Integer.valueOf(cursor.getInt(0)) : null;
                } finally {
                    // Closed in finally so an exception from getInt still releases the cursor.
                    cursor.close();
                }
            }
            // Performs the same scalar read as kind 3. What it counts or selects depends only on
            // the query given to this task, not on this branch.
            case 4: {
                Cursor cursor = androidx.room.util.DBUtil.query(this.dao.database, query, false);
                try {
                    // The same rule applies: an empty result or a NULL first value gives null,
                    // otherwise the first column of the first row as an Integer.
                    return cursor.moveToFirst() && !cursor.isNull(0) ? Integer.valueOf(cursor.getInt(0)) : null;
                } finally {
                    // The cursor is released whether the read succeeds or throws.
                    cursor.close();
                }
            }
            // Catches every kind other than 0 to 4 and returns at most one row converted by the
            // DAO.
            default: {
                ProcessDao dao = this.dao;
                // The DAO is held in a local because it is needed twice: for its database here and
                // as an argument to readRow.
                Cursor cursor = androidx.room.util.DBUtil.query(dao.database, query, false);
                try {
                    // Only the first row is converted. readRow is static on ProcessDao and
                    // receives the DAO together with the cursor positioned on that row. For
                    // example, kind 7 with three matching rows returns readRow's value for the
                    // first row and never reads the other two; an empty result returns null.
                    return cursor.moveToFirst() ? ProcessDao.readRow(dao, cursor) : null;
                } finally {
                    // The cursor is closed after readRow returns or throws, so readRow must not
                    // keep the cursor for later use.
                    cursor.close();
                }
            }
        }
    }
}
