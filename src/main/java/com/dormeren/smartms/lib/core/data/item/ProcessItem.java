/*
 * Holds one process record and converts it between four forms: a database row read through a
 * Cursor, a ContentValues map for writes and partial updates, an Android Parcel for passing
 * between components, and a readable string. The Cursor constructor and fillProcessValues read the
 * same column names that getContentValues writes. writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order, because a Parcel carries no field names. Most flags
 * are stored as booleans or as 0/1 integers, but the two due-date notification columns are stored
 * inverted. equals and hashCode depend only on the process UUID, and getDefault builds the
 * starting object for a new process.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.item.Item;
import com.dormeren.smartms.lib.template.security.SecureString;

import java.util.Map;

/**
 * This class is a stored Process object. Implementing parcelable allow this
 * object to be passed using intent with a bundle.
 */
public class ProcessItem extends Item implements Parcelable, Cloneable {
    /**
     * Tag passed to Logger.e in clone, paired with the method name, so that a clone failure can be
     * traced back to this class.
     */
    private final static String CLASS_NAME = "ProcessItem";

    /**
     * Row key kept as a String. getContentValues writes it back under "_id" as text, even when the
     * database handed it over as a number.
     */
    private String mId;
    /**
     * equals and hashCode look at this field and nothing else, so two items with the same UUID are
     * equal whatever else they hold. The public getter does not return it directly but passes it
     * through SecureString.createSecureString, while persistence and parcelling use the raw value.
     */
    private String mProcessUUID;
    /**
     * Stored under the column "ref_template_uuid", not under a name derived from the field.
     */
    private String mTemplateUUID;
    private String mLabel;
    private String mIcon;
    /**
     * Stored in column "i_am_initiator". When read from ContentValues it goes through readFlag;
     * when read from a cursor, any non-zero integer counts as true.
     */
    private boolean mIAmInitiator;
    private String mInitiator;
    private String mInitiatorName;
    private String mParentProcessId;
    private String mCreationDate;
    /**
     * Holds one of the PRIORITY_LOW, PRIORITY_MEDIUM or PRIORITY_HIGH codes by convention; neither
     * setPriority nor the loaders check the range.
     */
    private int mPriority;
    /**
     * Persisted under the mixed-case column "PriorityUsed". getDefault sets this to false but
     * still gives mPriority a MEDIUM value, so a priority number can exist while the flag says it
     * is unused.
     */
    private boolean mPriorityUsed;
    private boolean mScheduled;
    /**
     * Dates in this class are opaque strings: they are stored, copied and compared as text, and
     * nothing here parses them or checks their format.
     */
    private String mScheduledDate;
    private boolean mDue;
    private String mDueDate;
    private boolean mRepeat;
    /**
     * Holds a repeat frequency code, matching the REPEAT_FREQUENCY_ constants by convention. An
     * unset int is 0, which equals REPEAT_FREQUENCY_DEFAULT.
     */
    private int mRepeatFrequency;
    private int mRepeatValue;
    private String mRepeatOn;
    private String mRepeatEndDate;
    /**
     * Participants, recipients, group names and subscriber names are each kept as a single String.
     * This class never splits or joins them, so any list format is decided by whoever fills them.
     */
    private String mParticipants;
    private String mRecipients;
    private String mGroupNames;
    private String mSubscriberNames;
    /**
     * A free string. By convention it holds one of the STATUS_ constants, but nothing here
     * enforces that.
     */
    private String mStatus;
    private String mSender;
    private String mSenderName;
    private String mLastUpdateDate;
    private boolean mOwned;
    private String mOwner;
    private String mOwnerName;
    private String mUnreadVersions;
    /**
     * The in-memory value is true when the notification has been given, but the database column
     * stores the opposite. getContentValues writes 0 for true and 1 for false, and both loaders
     * read 0 as true.
     */
    private boolean mDueDateWillExpireNotified;
    /**
     * Uses the same inverted storage as mDueDateWillExpireNotified: column value 0 means notified,
     * and 1 means not yet notified.
     */
    private boolean mDueDateNotified;
    /**
     * Plain int codes. The class stores whatever it is given and never checks this against the
     * BOX_TYPE_ constants, nor mTab against the TAB_ constants.
     */
    private int mBoxType;
    private int mTab;
    private boolean mCanOwn;
    private boolean mIOwn;
    /**
     * Opaque cached payload. It is moved between the database, ContentValues and Parcel without
     * any inspection.
     */
    private String mDataCache;
    private int mBadgeNumber;
    private String mRemovalDate;
    private boolean mRemovalSeen;
    private String mAutosaveLastDate;
    /**
     * The four version counters start at 0 in getDefault. The cursor constructor reads
     * current_version without a NULL check but skips the other three when their column is NULL, so
     * those three keep 0.
     */
    private int mCurrentVersion;
    private int mDownloadedVersion;
    private int mCurrentDraftVersion;
    private int mDownloadedDraftVersion;
    private boolean mHasLocalChanges;
    /**
     * An int rather than a boolean, so any value a caller stores, not just SYNC_NONE or SYNC_TRUE,
     * survives the round trip through the database and the Parcel.
     */
    private int mSyncInProgress;
    private String mLocalConversationId;
    private boolean mLastRepeat;
    private String mParentCreationDate;
    private boolean mSyncLastRepeatRead;
    private boolean mOverrideOwner;
    private String mPreviousOwner;
    private String mPreviousOwnerName;
    /**
     * Copied through as a raw int. The ATTACHMENT_ constants below define 0 as available and 1 as
     * not available.
     */
    private int mSyncAttachmentAvailable;
    private String mProcessStartDate;
    private int mProgressTotalSteps;
    private int mEscalationLevel;
    private String mNextEscalationDate;
    /**
     * Its setter is private, so code outside this class can change it only by passing a
     * "recipient_not_allowed" key to fillProcessValues or by building the item from a cursor or
     * parcel.
     */
    private String mRecipientNotAllowed;
    /**
     * Persisted in column "seen_recipient_not_allowed" as an explicit 1 or 0 integer rather than a
     * boolean, and read back as true only when the value is exactly 1.
     */
    private boolean mIsPopUpSeen;
    /**
     * getDefault starts this at 1, unlike the version counters, which start at 0.
     */
    private int mSubVersion;
    private String mTag;
    private String mParticipantsPhones;
    private String mParticipantsGroupIds;
    /**
     * The only field without the m prefix. Persisted in column "process_infected" as 1 or 0, and
     * read as true only on exactly 1.
     */
    private boolean isInfected;

    /**
     * Leaves every field at its Java default: null for strings, 0 for ints and false for booleans.
     * Use getDefault when a new process needs the preset values instead.
     */
    public ProcessItem() {
        super();
    }

    /**
     * Column names shared by the cursor constructor, fillProcessValues and getContentValues. Many
     * other columns are written as inline string literals in those same three methods, so renaming
     * any column means changing it in all three places.
     */
    public final static String COLUMN_LABEL = "label";
    public final static String COLUMN_DUE = "due";
    public final static String COLUMN_DUE_DATE_WILL_EXPIRE_NOTIFIED = "due_date_will_expire_notified";
    public final static String COLUMN_DUE_DATE_NOTIFIED = "due_date_notified";
    public final static String COLUMN_PRIORITY = "priority";
    public final static String COLUMN_DUE_DATE = "due_date";
    public final static String COLUMN_SCHEDULED = "scheduled";
    public final static String COLUMN_SCHEDULED_DATE = "scheduled_date";
    public final static String COLUMN_PRIORITY_USED = "PriorityUsed";
    public static final String COLUMN_REPEAT = "repeat";
    public static final String COLUMN_REPEAT_END_DATE = "repeat_end_date";
    public static final String COLUMN_REPEAT_FREQUENCY = "repeat_frequency";
    public static final String COLUMN_REPEAT_VALUE = "repeat_value";
    public static final String COLUMN_REPEAT_ON = "repeat_on";
    public static final String COLUMN_RECIPIENTS = "recipients";
    public static final String COLUMN_RECIPIENTS_NOT_ALLOWED = "recipient_not_allowed";
    public static final String COLUMN_BADGE_NUMBER = "badge_number";
    public static final String COLUMN_SYNC_IN_PROGRESS = "sync_in_progress";
    public static final String COLUMN_HAS_LOCAL_CHANGES = "has_local_changes";
    public static final String COLUMN_PROGRESS_TOTAL_STEPS = "progress_total_steps";
    public static final String COLUMN_UNREAD_VERSIONS = "unread_versions";

    /**
     * Reference values for mStatus. Nothing in this class compares against them.
     */
    public final static String STATUS_WAITING = "waiting";
    public final static String STATUS_COMPLETED = "completed";
    public final static String STATUS_CANCELED = "canceled";
    public final static String STATUS_UPDATED = "updated";

    /**
     * Reference codes for mBoxType; this class does not check them.
     */
    public static final int BOX_TYPE_INBOX = 1;
    public static final int BOX_TYPE_OUTBOX = 2;

    /**
     * Int forms of the mPriorityUsed flag. PRIORITY_USED has the same value, 1, as PRIORITY_LOW,
     * so a value from this pair must not be stored in mPriority.
     */
    public static final int PRIORITY_NOT_USED = 0;
    public static final int PRIORITY_USED = 1;

    /**
     * Priority levels for mPriority. getDefault picks PRIORITY_MEDIUM, which is 2.
     */
    public static final int PRIORITY_LOW = 1;
    public static final int PRIORITY_MEDIUM = 2;
    public static final int PRIORITY_HIGH = 3;

    /**
     * Reference codes for mTab; this class stores any int.
     */
    public static final int TAB_IN_PROGRESS = 1;
    public static final int TAB_SUBMITTED = 2;
    public static final int TAB_COMPLETED = 3;
    public static final int TAB_CANCELED = 4;
    public static final int TAB_NEW = 5;
    public static final int TAB_DRAFT = 7;

    /**
     * Integer forms of mHasLocalChanges. The field itself is a boolean, and getContentValues
     * writes it as a Boolean, not as one of these ints.
     */
    public static final int HAS_LOCAL_CHANGES = 1;
    public static final int NO_LOCAL_CHANGES = 0;

    /**
     * Values for mSyncInProgress. getDefault uses SYNC_NONE.
     */
    public static final int SYNC_NONE = 0;
    public static final int SYNC_TRUE = 1;

    /**
     * Integer forms of the scheduled and due flags, whose fields are booleans in this class.
     */
    public static final int NOT_SCHEDULED = 0;
    public static final int SCHEDULED = 1;
    public static final int NO_DUE_DATE = 0;
    public static final int HAS_DUE_DATE = 1;

    /**
     * Integer forms of the two due-date notification flags and the repeat flag. The fields
     * themselves are booleans.
     */
    public static final int NOT_SEEN_DUE_DATE_NOTIFICATION = 0;
    public static final int SEEN_DUE_DATE_NOTIFICATION = 1;
    public static final int NOT_SEEN_EXPIRE_NOTIFICATION = 0;
    public static final int SEEN_EXPIRE_NOTIFICATION = 1;
    public static final int NO_REPEAT = 0;
    public static final int HAS_REPEAT = 1;

    /**
     * Frequency codes for mRepeatFrequency. DEFAULT is 0, so an item that never had a frequency
     * set reads as DEFAULT.
     */
    public static final int REPEAT_FREQUENCY_DEFAULT = 0;
    public static final int REPEAT_FREQUENCY_DAY = 1;
    public static final int REPEAT_FREQUENCY_WEEK = 2;
    public static final int REPEAT_FREQUENCY_MONTH = 3;
    public static final int REPEAT_FREQUENCY_HOUR = 4;
    /**
     * Unlike most flag pairs in this class, here 0 means available and 1 means not available.
     */
    public static final int ATTACHMENT_AVAILABLE = 0;
    public static final int ATTACHMENT_NOT_AVAILABLE = 1;


    /**
     * Method that create a default process
     *
     * @return A process object initialized with some default values
     */
    public static ProcessItem getDefault() {
        // Starts from the no-arg constructor, so any field not set below stays at its Java
        // default, for example a null label and status, and box type 0.
        ProcessItem result = new ProcessItem();
        // A new process starts owned and ownable by the current user, with no sync running and no
        // local changes pending.
        result.setCanOwn(true);
        result.setIOwn(true);
        result.setSyncInProgress(SYNC_NONE);
        result.setHasLocalChanges(false);
        result.setDueDateNotified(false);
        result.setDueDateWillExpireNotified(false);
        result.setBadgeNumber(0);
        // All four version counters start at 0.
        result.setCurrentDraftVersion(0);
        result.setCurrentVersion(0);
        result.setDownloadedVersion(0);
        result.setDownloadedDraftVersion(0);
        result.setLocalConversationId("");
        result.setLastRepeat(false);
        result.setSyncLastRepeatRead(false);
        // Subversion starts at 1, not 0.
        result.setSubVersion(1);
        // Priority carries a MEDIUM value even though the used flag is false, so code that shows
        // priority should check isPriorityUsed first.
        result.setPriorityUsed(false);
        result.setPriority(PRIORITY_MEDIUM);
        return result;
    }

    /**
     * Private, so outside callers cannot set this directly. It is reached only through
     * fillProcessValues.
     */
    private void setRecipientNotAllowed(String recipients) {
        this.mRecipientNotAllowed = recipients;
    }

    @Override
    public boolean equals(Object o) {
        // Same instance is equal at once. An object of any other runtime class, including a
        // subclass, is never equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProcessItem that = (ProcessItem) o;

        // Compares only the raw UUID fields. Two items with null UUIDs count as equal, and an item
        // with a null UUID never equals one with a UUID.
        return mProcessUUID != null ? mProcessUUID.equals(that.mProcessUUID) : that.mProcessUUID == null;

    }

    /**
     * Applies a partial update. Only the keys present in tmpValues change fields, unrecognised
     * keys are ignored, and a null or empty map leaves the object untouched. For example, {label:
     * "A", due: 1} sets the label to "A" and due to true and leaves everything else as it was.
     * Each key is tested against every branch, with no else, so the order of the tests does not
     * matter.
     */
    public void fillProcessValues(ContentValues tmpValues) {
        if (tmpValues != null && tmpValues.size() != 0) {
            for (Map.Entry<String, Object> stringObjectEntry : tmpValues.valueSet()) {
                String key = stringObjectEntry.getKey();
                // getAsString converts whatever type the map holds into text, so a numeric id
                // arrives as a String.
                if (key.equals("_id")) {
                    setId(tmpValues.getAsString(key));
                }
                if (key.equals("process_uuid")) {
                    setProcessUUID(tmpValues.getAsString(key));
                }
                if (key.equals("ref_template_uuid"))
                    setTemplateUUID(tmpValues.getAsString(key));
                if (key.equals(ProcessItem.COLUMN_LABEL)) setLabel(tmpValues.getAsString(key));
                if (key.equals("icon")) setIcon(tmpValues.getAsString(key));
                // Flags go through readFlag because the map may come from getContentValues, which
                // stores Booleans, or from integer database values.
                if (key.equals("i_am_initiator"))
                    setIAmInitiator(readFlag(tmpValues, key));
                if (key.equals("initiator")) setInitiator(tmpValues.getAsString(key));
                if (key.equals("initiator_name")) {
                    setInitiatorName(tmpValues.getAsString(key));
                }
                if (key.equals("parent_process_id")) {
                    setParentProcessId(tmpValues.getAsString(key));
                }
                if (key.equals("creation_date"))
                    setCreationDate(tmpValues.getAsString(key));
                // getAsInteger accepts any Number, or a string it can parse, and converts it to an
                // Integer.
                if (key.equals(ProcessItem.COLUMN_PRIORITY)) setPriority(tmpValues.getAsInteger(key));
                if (key.equals(ProcessItem.COLUMN_PRIORITY_USED)) setPriorityUsed(readFlag(tmpValues, key));
                if (key.equals(ProcessItem.COLUMN_SCHEDULED)) setScheduled(readFlag(tmpValues, key));
                if (key.equals(ProcessItem.COLUMN_SCHEDULED_DATE)) setScheduledDate(tmpValues.getAsString(key));
                if (key.equals(ProcessItem.COLUMN_DUE)) setDue(readFlag(tmpValues, key));
                if (key.equals(ProcessItem.COLUMN_DUE_DATE)) setDueDate(tmpValues.getAsString(key));
                if (key.equals(ProcessItem.COLUMN_REPEAT)) setRepeat(readFlag(tmpValues, key));
                if (key.equals(ProcessItem.COLUMN_REPEAT_FREQUENCY))
                    setRepeatFrequency(tmpValues.getAsInteger(key));
                if (key.equals(ProcessItem.COLUMN_REPEAT_VALUE)) setRepeatValue(tmpValues.getAsInteger(key));
                if (key.equals(ProcessItem.COLUMN_REPEAT_ON)) setRepeatOn(tmpValues.getAsString(key));
                if (key.equals(ProcessItem.COLUMN_REPEAT_END_DATE)) setRepeatEndDate(tmpValues.getAsString(key));
                if (key.equals("participants"))
                    setParticipants(tmpValues.getAsString(key));
                if (key.equals(ProcessItem.COLUMN_RECIPIENTS)) setRecipients(tmpValues.getAsString(key));
                if (key.equals("group_names")) {
                    setGroupNames(tmpValues.getAsString(key));
                }
                if (key.equals("subscriber_names")) {
                    setSubscriberNames(tmpValues.getAsString(key));
                }
                if (key.equals("status")) setStatus(tmpValues.getAsString(key));
                if (key.equals("sender")) setSender(tmpValues.getAsString(key));
                if (key.equals("sender_name")) setSenderName(tmpValues.getAsString(key));
                if (key.equals("last_update_date")) {
                    setLastUpdateDate(tmpValues.getAsString(key));
                }
                if (key.equals("owned")) setOwned(readFlag(tmpValues, key));
                if (key.equals("owner")) setOwner(tmpValues.getAsString(key));
                if (key.equals("owner_name")) setOwnerName(tmpValues.getAsString(key));
                if (key.equals(COLUMN_UNREAD_VERSIONS)) setUnreadVersions(tmpValues.getAsString(key));
                // Inverted storage: a value of 0 sets the flag to true, and any other value sets
                // it to false. So {due_date_will_expire_notified: 1} leaves the item not yet
                // notified.
                if (key.equals(COLUMN_DUE_DATE_WILL_EXPIRE_NOTIFIED)) {
                    setDueDateWillExpireNotified(tmpValues.getAsInteger(key) == 0);
                }
                // Same inversion: {due_date_notified: 0} gives isDueDateNotified() == true.
                if (key.equals(COLUMN_DUE_DATE_NOTIFIED)) {
                    setDueDateNotified(tmpValues.getAsInteger(key) == 0);
                }
                if (key.equals("box_type")) setBoxType(tmpValues.getAsInteger(key));
                if (key.equals("tab")) setTab(tmpValues.getAsInteger(key));
                if (key.equals("can_own")) setCanOwn(readFlag(tmpValues, key));
                if (key.equals("i_own")) setIOwn(readFlag(tmpValues, key));
                if (key.equals("data_cache")) setDataCache(tmpValues.getAsString(key));
                if (key.equals(COLUMN_BADGE_NUMBER)) setBadgeNumber(tmpValues.getAsInteger(key));
                if (key.equals("removal_date")) setRemovalDate(tmpValues.getAsString(key));
                if (key.equals("removal_seen")) {
                    setRemovalSeen(readFlag(tmpValues, key));
                }
                if (key.equals("autosave_last_date")) {
                    setAutosaveLastDate(tmpValues.getAsString(key));
                }
                if (key.equals("current_version")) {
                    setCurrentVersion(tmpValues.getAsInteger(key));
                }
                if (key.equals("downloaded_version")) {
                    setDownloadedVersion(tmpValues.getAsInteger(key));
                }
                if (key.equals("current_draft_version")) {
                    setCurrentDraftVersion(tmpValues.getAsInteger(key));
                }
                if (key.equals("downloaded_draft_version")) {
                    setDownloadedDraftVersion(tmpValues.getAsInteger(key));
                }
                if (key.equals(COLUMN_HAS_LOCAL_CHANGES)) {
                    setHasLocalChanges(readFlag(tmpValues, key));
                }
                if (key.equals(COLUMN_SYNC_IN_PROGRESS)) {
                    setSyncInProgress(tmpValues.getAsInteger(key));
                }
                if (key.equals("local_conversation_id")) {
                    setLocalConversationId(tmpValues.getAsString(key));
                }
                if (key.equals("last_repeat")) {
                    setLastRepeat(readFlag(tmpValues, key));
                }
                if (key.equals("parent_creation_date")) {
                    setParentCreationDate(tmpValues.getAsString(key));
                }
                if (key.equals("sync_last_repeat_read")) {
                    setSyncLastRepeatRead(readFlag(tmpValues, key));
                }
                if (key.equals("override_owner")) {
                    setOverrideOwner(readFlag(tmpValues, key));
                }
                if (key.equals("previous_owner")) {
                    setPreviousOwner(tmpValues.getAsString(key));
                }
                if (key.equals("previous_owner_name")) {
                    setPreviousOwnerName(tmpValues.getAsString(key));
                }
                if (key.equals("sync_attachment_available")) {
                    setSyncAttachmentAvailable(tmpValues.getAsInteger(key));
                }
                if (key.equals("process_start_date")) {
                    setProcessStartDate(tmpValues.getAsString(key));
                }
                if (key.equals(COLUMN_PROGRESS_TOTAL_STEPS)) {
                    setProgressTotalSteps(tmpValues.getAsInteger(key));
                }
                if (key.equals("escalation_level")) {
                    setEscalationLevel(tmpValues.getAsInteger(key));
                }
                if (key.equals("next_escalation_date")) {
                    setNextEscalationDate(tmpValues.getAsString(key));
                }
                if (key.equals(COLUMN_RECIPIENTS_NOT_ALLOWED)) {
                    setRecipientNotAllowed(tmpValues.getAsString(key));
                }
                if (key.equals("seen_recipient_not_allowed")) {
                    // Compared with exactly 1, matching getContentValues, which writes this column
                    // as an int 1 or 0 rather than a Boolean.
                    setPopupNotAllowedRecipientsSeen(tmpValues.getAsInteger(key) == 1);
                }
                if (key.equals("subversion")) {
                    setSubVersion(tmpValues.getAsInteger(key));
                }
                if (key.equals("tag")) {
                    setTag(tmpValues.getAsString(key));
                }
                if (key.equals("participants_phones")) {
                    setParticipantsPhones(tmpValues.getAsString(key));
                }
                if (key.equals("participants_group_ids")) {
                    setParticipantsGroupIds(tmpValues.getAsString(key));
                }
                // Same rule as the popup flag: stored as an int, and only 1 becomes true.
                if (key.equals("process_infected")) {
                    setInfected(tmpValues.getAsInteger(key) == 1);
                }
            }
        }
    }

    /**
     * Reads a flag stored either as a Boolean or as an integer where exactly 1 means true.
     */
    private static boolean readFlag(ContentValues values, String key) {
        // Branches on the stored type. For example, Boolean.TRUE gives true, Integer 1 gives true,
        // and Integer 0 or 2 gives false. This lets the flags written as Booleans by
        // getContentValues be read back here.
        Object value = values.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Non-Boolean values are converted by getAsInteger, so a numeric string "1" also counts as
        // true.
        return values.getAsInteger(key) == 1;
    }

    public String getAutosaveLastDate() {
        return mAutosaveLastDate;
    }

    public int getBadgeNumber() {
        return mBadgeNumber;
    }

    public int getBoxType() {
        return mBoxType;
    }

    /**
     * Writes every column, including nulls and "_id", so using the result as an update overwrites
     * each column with the current field values, and a null String becomes SQL NULL. The keys
     * match those that fillProcessValues and the cursor constructor read.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", mId);
        values.put("process_uuid", mProcessUUID);
        values.put("ref_template_uuid", mTemplateUUID);
        values.put(ProcessItem.COLUMN_LABEL, mLabel);
        values.put("icon", mIcon);
        // Booleans go in as Boolean objects. SQLite stores them as 1 or 0, which the cursor
        // constructor reads back with != 0.
        values.put("i_am_initiator", mIAmInitiator);
        values.put("initiator", mInitiator);
        values.put("initiator_name", mInitiatorName);
        values.put("parent_process_id", mParentProcessId);
        values.put("creation_date", mCreationDate);
        values.put(ProcessItem.COLUMN_PRIORITY, mPriority);
        values.put(ProcessItem.COLUMN_PRIORITY_USED, mPriorityUsed);
        values.put(ProcessItem.COLUMN_SCHEDULED, mScheduled);
        values.put(ProcessItem.COLUMN_SCHEDULED_DATE, mScheduledDate);
        values.put(ProcessItem.COLUMN_DUE, mDue);
        values.put(ProcessItem.COLUMN_DUE_DATE, mDueDate);
        values.put(ProcessItem.COLUMN_REPEAT, mRepeat);
        values.put(ProcessItem.COLUMN_REPEAT_FREQUENCY, mRepeatFrequency);
        values.put(ProcessItem.COLUMN_REPEAT_VALUE, mRepeatValue);
        values.put(ProcessItem.COLUMN_REPEAT_ON, mRepeatOn);
        values.put(ProcessItem.COLUMN_REPEAT_END_DATE, mRepeatEndDate);
        values.put("participants", mParticipants);
        values.put(ProcessItem.COLUMN_RECIPIENTS, mRecipients);
        values.put("group_names", mGroupNames);
        values.put("subscriber_names", mSubscriberNames);
        values.put("status", mStatus);
        values.put("sender", mSender);
        values.put("sender_name", mSenderName);
        values.put("last_update_date", mLastUpdateDate);
        values.put("owned", mOwned);
        values.put("owner", mOwner);
        values.put("owner_name", mOwnerName);
        values.put(ProcessItem.COLUMN_UNREAD_VERSIONS, mUnreadVersions);
        // Inverted on write: a notified flag of true is stored as 0 and false as 1. For example,
        // mDueDateWillExpireNotified = true gives column value 0, which both loaders turn back
        // into true.
        values.put(
                ProcessItem.COLUMN_DUE_DATE_WILL_EXPIRE_NOTIFIED,
                (mDueDateWillExpireNotified ? 0 : 1)
        );
        values.put(ProcessItem.COLUMN_DUE_DATE_NOTIFIED, (mDueDateNotified ? 0 : 1));
        values.put("box_type", mBoxType);
        values.put("tab", mTab);
        values.put("can_own", mCanOwn);
        values.put("i_own", mIOwn);
        values.put("data_cache", mDataCache);
        values.put(COLUMN_BADGE_NUMBER, mBadgeNumber);
        values.put("removal_date", mRemovalDate);
        values.put("removal_seen", mRemovalSeen);
        values.put("autosave_last_date", mAutosaveLastDate);
        values.put("current_version", mCurrentVersion);
        values.put("downloaded_version", mDownloadedVersion);
        values.put("current_draft_version", mCurrentDraftVersion);
        values.put("downloaded_draft_version", mDownloadedDraftVersion);
        values.put(COLUMN_HAS_LOCAL_CHANGES, mHasLocalChanges);
        values.put(COLUMN_SYNC_IN_PROGRESS, mSyncInProgress);
        values.put("local_conversation_id", mLocalConversationId);
        values.put("last_repeat", mLastRepeat);
        values.put("parent_creation_date", mParentCreationDate);
        values.put("sync_last_repeat_read", mSyncLastRepeatRead);
        values.put("override_owner", mOverrideOwner);
        values.put("previous_owner", mPreviousOwner);
        values.put("previous_owner_name", mPreviousOwnerName);
        values.put("sync_attachment_available", mSyncAttachmentAvailable);
        values.put("process_start_date", mProcessStartDate);
        values.put(COLUMN_PROGRESS_TOTAL_STEPS, mProgressTotalSteps);
        values.put("escalation_level", mEscalationLevel);
        values.put("next_escalation_date", mNextEscalationDate);
        values.put(ProcessItem.COLUMN_RECIPIENTS_NOT_ALLOWED, mRecipientNotAllowed);
        // Written as an explicit int rather than a Boolean, matching the == 1 checks in both
        // loaders.
        values.put("seen_recipient_not_allowed", (mIsPopUpSeen ? 1 : 0));
        values.put("subversion", mSubVersion);
        values.put("tag", mTag);
        values.put("participants_phones", mParticipantsPhones);
        values.put("participants_group_ids", mParticipantsGroupIds);
        // Also an explicit int, 1 or 0, matching the loaders' == 1 check.
        values.put("process_infected", (isInfected ? 1 : 0));
        return values;
    }

    /**
     * This method gets the creation date.
     *
     * @return The creation date
     */
    public String getCreationDate() {
        return mCreationDate;
    }

    public int getCurrentDraftVersion() {
        return mCurrentDraftVersion;
    }

    public int getCurrentVersion() {
        return mCurrentVersion;
    }

    /**
     * This method gets the DataCache.
     *
     * @return The DataCache
     */
    public String getDataCache() {
        return mDataCache;
    }

    public int getDownloadedDraftVersion() {
        return mDownloadedDraftVersion;
    }

    public int getDownloadedVersion() {
        return mDownloadedVersion;
    }

    /**
     * This method gets the due date.
     *
     * @return The due date
     */
    public String getDueDate() {
        return mDueDate;
    }

    public int getEscalationLevel() {
        return mEscalationLevel;
    }

    /**
     * This method gets the group names.
     *
     * @return The group names
     */
    public String getGroupNames() {
        return mGroupNames;
    }

    public String getIcon() {
        return mIcon;
    }

    /**
     * This method gets the ProcessItem Id.
     *
     * @return The ProcessItem Id
     */
    public String getId() {
        return mId;
    }

    /**
     * This method gets the initiator ID.
     *
     * @return The initiator ID
     */
    public String getInitiator() {
        return mInitiator;
    }

    /**
     * This method gets the mInitiatorName.
     *
     * @return The mInitiatorName
     */
    public String getInitiatorName() {
        return mInitiatorName;
    }

    /**
     * This method gets the label.
     *
     * @return The label
     */
    public String getLabel() {
        return mLabel;
    }

    public String getLastUpdateDate() {
        return mLastUpdateDate;
    }

    public String getLocalConversationId() {
        return mLocalConversationId;
    }

    public String getNextEscalationDate() {
        return mNextEscalationDate;
    }

    /**
     * This method gets the owner property.
     *
     * @return The owner
     */
    public String getOwner() {
        return mOwner;
    }

    /**
     * This method gets the owner's name.
     *
     * @return The owner's name
     */
    public String getOwnerName() {
        return mOwnerName;
    }

    public String getParentCreationDate() {
        return mParentCreationDate;
    }

    /**
     * This method gets the parent process ID.
     *
     * @return The parent process ID
     */
    public String getParentProcessId() {
        return mParentProcessId;
    }

    public String getParticipants() {
        return mParticipants;
    }

    public String getParticipantsGroupIds() {
        return mParticipantsGroupIds;
    }

    public String getParticipantsPhones() {
        return mParticipantsPhones;
    }

    /**
     * This method gets the previous owner property.
     *
     * @return The previous owner
     */
    public String getPreviousOwner() {
        return mPreviousOwner;
    }

    /**
     * This method gets the previous owner name property.
     *
     * @return The previous owner name
     */
    public String getPreviousOwnerName() {
        return mPreviousOwnerName;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getProcessStartDate() {
        return mProcessStartDate;
    }


    /**
     * Returns the result of SecureString.createSecureString rather than the raw field. toString
     * shows this returned value, while equals, hashCode, getContentValues and writeToParcel all
     * use the raw field.
     */
    public String getProcessUUID() {
        return SecureString.createSecureString(mProcessUUID);
    }

    public int getProgressTotalSteps() {
        return mProgressTotalSteps;
    }

    public String getRecipientNotAllowed() {
        return mRecipientNotAllowed;
    }

    public String getRecipients() {
        return mRecipients;
    }

    public String getRemovalDate() {
        return mRemovalDate;
    }

    public String getRepeatEndDate() {
        return mRepeatEndDate;
    }

    public int getRepeatFrequency() {
        return mRepeatFrequency;
    }

    public String getRepeatOn() {
        return mRepeatOn;
    }

    public int getRepeatValue() {
        return mRepeatValue;
    }

    public String getScheduledDate() {
        return mScheduledDate;
    }

    /**
     * This method gets the sender.
     *
     * @return The sender
     */
    public String getSender() {
        return mSender;
    }

    /**
     * This method gets the sender's name.
     *
     * @return The name
     */
    public String getSenderName() {
        return mSenderName;
    }

    public String getStatus() {
        return mStatus;
    }

    public int getSubVersion() {
        return mSubVersion;
    }

    /**
     * This method gets the subscriber names.
     *
     * @return The subscribers names
     */
    public String getSubscriberNames() {
        return mSubscriberNames;
    }

    public int getSyncAttachmentAvailable() {
        return mSyncAttachmentAvailable;
    }

    public int getSyncInProgress() {
        return mSyncInProgress;
    }

    public int getTab() {
        return mTab;
    }

    public String getTag() {
        return mTag;
    }

    public String getTemplateUUID() {
        return mTemplateUUID;
    }

    /**
     * This method gets the UnreadVersions.
     *
     * @return The UnreadVersions
     */
    public String getUnreadVersions() {
        return mUnreadVersions;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null UUID hashes to 0, and otherwise the hash comes from the
        // raw UUID string alone.
        return mProcessUUID != null ? mProcessUUID.hashCode() : 0;
    }

    public boolean isCanOwn() {
        return mCanOwn;
    }

    public boolean isDue() {
        return mDue;
    }

    public boolean isDueDateNotified() {
        return mDueDateNotified;
    }

    /**
     * This method determines whether the upcoming expiry of the due date
     * has been notified.
     *
     * @return The DueDateWillExpireNotified
     */
    public boolean isDueDateWillExpireNotified() {
        return mDueDateWillExpireNotified;
    }

    /**
     * Reflects only what was last loaded or set. Nothing in this class sets it when other fields
     * change.
     */
    public boolean isHasLocalChanges() {
        return mHasLocalChanges;
    }

    /**
     * This method determines whether the current user is the initiator
     * (created) of the ProcessItem.
     *
     * @return <tt>true</tt> if the current user is the initiator and <tt>false
     * </tt> otherwise
     */
    public boolean isIAmInitiator() {
        return mIAmInitiator;
    }

    public boolean isIOwn() {
        return mIOwn;
    }

    public boolean isInfected() {
        return isInfected;
    }

    public boolean isLastRepeat() {
        return mLastRepeat;
    }

    /**
     * This method gets the override owner property.
     *
     * @return The override owner property
     */
    public boolean isOverrideOwner() {
        return mOverrideOwner;
    }

    public boolean isOwned() {
        return mOwned;
    }

    /**
     * Backed by mIsPopUpSeen, which is persisted under "seen_recipient_not_allowed".
     */
    public boolean isPopupNotAllowedRecipientsSeen() {
        return mIsPopUpSeen;
    }

    public boolean isPriorityUsed() {
        return mPriorityUsed;
    }

    public boolean isRemovalSeen() {
        return mRemovalSeen;
    }

    public boolean isRepeat() {
        return mRepeat;
    }

    public boolean isScheduled() {
        return mScheduled;
    }

    public boolean isSyncLastRepeatRead() {
        return mSyncLastRepeatRead;
    }

    public void setAutosaveLastDate(String mAutosaveLastDate) {
        this.mAutosaveLastDate = mAutosaveLastDate;
    }

    public void setBadgeNumber(int mBadgeNumber) {
        this.mBadgeNumber = mBadgeNumber;
    }

    public void setBoxType(int mBoxType) {
        this.mBoxType = mBoxType;
    }

    /**
     * This method set the isCanOwn in ProcessItem Item.
     *
     * @param canOwn : parameter to set the isCanOwn in ProcessItem
     */
    public void setCanOwn(boolean canOwn) {
        mCanOwn = canOwn;
    }

    /**
     * This method sets the creation date.
     *
     * @param creationDate The creation date to set
     */
    public void setCreationDate(String creationDate) {
        mCreationDate = creationDate;
    }

    public void setCurrentDraftVersion(int mCurrentDraftVersion) {
        this.mCurrentDraftVersion = mCurrentDraftVersion;
    }

    public void setCurrentVersion(int mCurrentVersion) {
        this.mCurrentVersion = mCurrentVersion;
    }

    /**
     * This method sets the data cache.
     *
     * @param dataCache The data cache to set
     */
    public void setDataCache(String dataCache) {
        mDataCache = dataCache;
    }

    public void setDownloadedDraftVersion(int mDownloadedDraftVersion) {
        this.mDownloadedDraftVersion = mDownloadedDraftVersion;
    }

    public void setDownloadedVersion(int mDownloadedVersion) {
        this.mDownloadedVersion = mDownloadedVersion;
    }

    /**
     * This method sets whether the process has a due date.
     *
     * @param due true if the process has a due date
     */
    public void setDue(boolean due) {
        mDue = due;
    }

    /**
     * This method sets the due date.
     *
     * @param dueDate the due date as string
     */
    public void setDueDate(String dueDate) {
        mDueDate = dueDate;
    }

    /**
     * This method sets the dueDateNotified.
     *
     * @param isDueDateNotified : the dueDateNotified to set.
     */
    public void setDueDateNotified(boolean isDueDateNotified) {
        // Sets the in-memory meaning, where true means notified. The inversion to a 0 column value
        // happens only in getContentValues.
        this.mDueDateNotified = isDueDateNotified;
    }

    /**
     * This method sets the isDueDateWillExpireNotified in ProcessItem Item.
     *
     * @param isDueDateWillExpireNotified : The isDueDateWillExpireNotified
     *                                    to set
     */
    public void setDueDateWillExpireNotified(boolean isDueDateWillExpireNotified) {
        mDueDateWillExpireNotified = isDueDateWillExpireNotified;
    }

    public void setEscalationLevel(int mEscalationLevel) {
        this.mEscalationLevel = mEscalationLevel;
    }

    /**
     * Set the associated list of group names.
     *
     * @param groupNames The associated list of group names
     */
    public void setGroupNames(String groupNames) {
        mGroupNames = groupNames;
    }

    public void setHasLocalChanges(boolean hasLocalChanges) {
        this.mHasLocalChanges = hasLocalChanges;
    }

    /**
     * This method sets the current user being the initiator of the
     * ProcessItem.
     *
     * @param iAmInitiator indicate if the current user is the initiator of this
     *                     process
     */
    public void setIAmInitiator(boolean iAmInitiator) {
        mIAmInitiator = iAmInitiator;
    }

    public void setIOwn(boolean isIOwn) {
        mIOwn = isIOwn;
    }

    public void setIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    /**
     * This method sets the ProcessItem ID.
     *
     * @param id The ProcessItem ID to set
     */
    public void setId(String id) {
        mId = id;
    }

    public void setInfected(boolean isInfected) {
        this.isInfected = isInfected;
    }

    /**
     * This method sets the initiator ID.
     *
     * @param initiator The initiator ID to set
     */
    public void setInitiator(String initiator) {
        mInitiator = initiator;
    }

    /**
     * This method sets the mInitiatorName.
     *
     * @param initiatorName : The initiator name to set
     */
    public void setInitiatorName(String initiatorName) {
        mInitiatorName = initiatorName;
    }

    /**
     * This method sets the label.
     *
     * @param label The label to set
     */
    public void setLabel(String label) {
        mLabel = label;
    }

    public void setLastRepeat(boolean mLastRepeat) {
        this.mLastRepeat = mLastRepeat;
    }

    public void setLastUpdateDate(String mLastUpdateDate) {
        this.mLastUpdateDate = mLastUpdateDate;
    }

    public void setLocalConversationId(String mLocalConversationId) {
        this.mLocalConversationId = mLocalConversationId;
    }

    public void setNextEscalationDate(String mNextEscalationDate) {
        this.mNextEscalationDate = mNextEscalationDate;
    }

    /**
     * This method sets the override owner property.
     *
     * @param isOwner the override owner property
     */
    public void setOverrideOwner(boolean isOwner) {
        mOverrideOwner = isOwner;
    }

    /**
     * This method sets the owned property.
     *
     * @param isOwned the owned property
     */
    public void setOwned(boolean isOwned) {
        mOwned = isOwned;
    }

    /**
     * This method sets the owner property.
     *
     * @param owner the owner as string
     */
    public void setOwner(String owner) {
        mOwner = owner;
    }

    /**
     * This method sets the owner's name.
     *
     * @param owner the owner's name as string
     */
    public void setOwnerName(String owner) {
        mOwnerName = owner;
    }

    public void setParentCreationDate(String mParentCreationDate) {
        this.mParentCreationDate = mParentCreationDate;
    }

    /**
     * This method sets the parent process ID.
     *
     * @param parentProcessId The parent process ID to set
     */
    public void setParentProcessId(String parentProcessId) {
        mParentProcessId = parentProcessId;
    }

    public void setParticipants(String mParticipants) {
        this.mParticipants = mParticipants;
    }

    public void setParticipantsGroupIds(String mParticipantsGroupIds) {
        this.mParticipantsGroupIds = mParticipantsGroupIds;
    }

    public void setParticipantsPhones(String mParticipantsPhones) {
        this.mParticipantsPhones = mParticipantsPhones;
    }

    /**
     * The only public way to change mIsPopUpSeen, other than fillProcessValues with the
     * "seen_recipient_not_allowed" key.
     */
    public void setPopupNotAllowedRecipientsSeen(boolean isPopUpSeen) {
        this.mIsPopUpSeen = isPopUpSeen;
    }

    /**
     * This method sets the previous owner property.
     *
     * @param previousOwner the previous owner as string
     */
    public void setPreviousOwner(String previousOwner) {
        mPreviousOwner = previousOwner;
    }

    /**
     * This method sets the previous previousOwnerName property.
     *
     * @param previousOwnerName the previous previousOwnerName as string
     */
    public void setPreviousOwnerName(String previousOwnerName) {
        mPreviousOwnerName = previousOwnerName;
    }

    /**
     * This method sets the priority.
     *
     * @param priority : the priority, one of
     *                 <ul>
     *                 <li>PRIORITY_LOW 1</li>
     *                 <li>PRIORITY_MEDIUM 2</li>
     *                 <li>PRIORITY_HIGH 3</li>
     *                 </ul>
     */
    public void setPriority(int priority) {

        // Stores any int without checking it against the listed levels.
        mPriority = priority;
    }

    public void setPriorityUsed(boolean priorityUsed) {
        this.mPriorityUsed = priorityUsed;
    }

    public void setProcessStartDate(String mProcessStartDate) {
        this.mProcessStartDate = mProcessStartDate;
    }

    public void setProcessUUID(String mProcessUUID) {
        // Changing the UUID changes the result of equals and hashCode, so do not change it while
        // the item is a key in a hash-based set or map.
        this.mProcessUUID = mProcessUUID;
    }

    public void setProgressTotalSteps(int mProgressTotalSteps) {
        this.mProgressTotalSteps = mProgressTotalSteps;
    }

    /**
     * Set the associated list of recipients.
     *
     * @param recipients The associated list of recipients
     */
    public void setRecipients(String recipients) {
        mRecipients = recipients;
    }

    public void setRemovalDate(String mRemovalDate) {
        this.mRemovalDate = mRemovalDate;
    }

    public void setRemovalSeen(boolean mRemovalSeen) {
        this.mRemovalSeen = mRemovalSeen;
    }

    /**
     * This method sets whether the process is repeated.
     *
     * @param isRepeat The isRepeat to set
     */
    public void setRepeat(boolean isRepeat) {
        mRepeat = isRepeat;
    }

    public void setRepeatEndDate(String mRepeatEndDate) {
        this.mRepeatEndDate = mRepeatEndDate;
    }

    public void setRepeatFrequency(int mRepeatFrequency) {
        this.mRepeatFrequency = mRepeatFrequency;
    }

    public void setRepeatOn(String mRepeatOn) {
        this.mRepeatOn = mRepeatOn;
    }

    public void setRepeatValue(int mRepeatValue) {
        this.mRepeatValue = mRepeatValue;
    }

    /**
     * This method determines whether a process is scheduled or not.
     *
     * @param scheduled : the isScheduled to set
     */
    public void setScheduled(boolean scheduled) {
        mScheduled = scheduled;
    }

    public void setScheduledDate(String mScheduledDate) {
        this.mScheduledDate = mScheduledDate;
    }

    /**
     * This method sets the sender.
     *
     * @param sender The sender to set
     */
    public void setSender(String sender) {
        mSender = sender;
    }

    /**
     * This method sets the sender's name.
     *
     * @param senderName The sender's name to set
     */
    public void setSenderName(String senderName) {
        mSenderName = senderName;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public void setSubVersion(int mSubVersion) {
        this.mSubVersion = mSubVersion;
    }

    /**
     * Set the associated list of subscribers.
     *
     * @param subscriberNames The associated list of subscribers names
     */
    public void setSubscriberNames(String subscriberNames) {
        mSubscriberNames = subscriberNames;
    }

    public void setSyncAttachmentAvailable(int mSyncAttachmentAvailable) {
        this.mSyncAttachmentAvailable = mSyncAttachmentAvailable;
    }

    public void setSyncInProgress(int mSyncInProgress) {
        this.mSyncInProgress = mSyncInProgress;
    }

    public void setSyncLastRepeatRead(boolean mSyncLastRepeatRead) {
        this.mSyncLastRepeatRead = mSyncLastRepeatRead;
    }

    public void setTab(int tab) {
        mTab = tab;
    }

    public void setTag(String mTag) {
        this.mTag = mTag;
    }

    public void setTemplateUUID(String mTemplateUUID) {
        this.mTemplateUUID = mTemplateUUID;
    }

    /**
     * This method sets the UnreadVersions.
     *
     * @param unreadVersions The UnreadVersions to set
     */
    public void setUnreadVersions(String unreadVersions) {
        mUnreadVersions = unreadVersions;
    }

    @Override
    public String toString() {
        // Uses getProcessUUID rather than the raw field. It does not include
        // mSyncAttachmentAvailable, mIsPopUpSeen, mParticipantsPhones or mParticipantsGroupIds.
        return "ProcessItem{"
                + "mId='"
                + mId
                + '\''
                + ", mProcessUUID='"
                + getProcessUUID()
                + '\''
                + ", mTemplateUUID='"
                + mTemplateUUID
                + '\''
                + ", mLabel='"
                + mLabel
                + '\''
                + ", mIcon='"
                + mIcon
                + '\''
                + ", mIAmInitiator="
                + mIAmInitiator
                + ", mInitiator='"
                + mInitiator
                + '\''
                + ", mInitiatorName='"
                + mInitiatorName
                + '\''
                + ", mParentProcessId='"
                + mParentProcessId
                + '\''
                + ", mCreationDate='"
                + mCreationDate
                + '\''
                + ", mPriority="
                + mPriority
                + ", mPriorityUsed="
                + mPriorityUsed
                + ", mScheduled="
                + mScheduled
                + ", mScheduledDate='"
                + mScheduledDate
                + '\''
                + ", mDue="
                + mDue
                + ", mDueDate='"
                + mDueDate
                + '\''
                + ", mRepeat="
                + mRepeat
                + ", mRepeatFrequency="
                + mRepeatFrequency
                + ", mRepeatValue="
                + mRepeatValue
                + ", mRepeatOn='"
                + mRepeatOn
                + '\''
                + ", mRepeatEndDate='"
                + mRepeatEndDate
                + '\''
                + ", mParticipants='"
                + mParticipants
                + '\''
                + ", mRecipients='"
                + mRecipients
                + '\''
                + ", mGroupNames='"
                + mGroupNames
                + '\''
                + ", mSubscriberNames='"
                + mSubscriberNames
                + '\''
                + ", mStatus='"
                + mStatus
                + '\''
                + ", mSender='"
                + mSender
                + '\''
                + ", mSenderName='"
                + mSenderName
                + '\''
                + ", mLastUpdateDate='"
                + mLastUpdateDate
                + '\''
                + ", mOwned="
                + mOwned
                + ", mOwner='"
                + mOwner
                + '\''
                + ", mOwnerName='"
                + mOwnerName
                + '\''
                + ", mUnreadVersions='"
                + mUnreadVersions
                + '\''
                + ", mDueDateWillExpireNotified="
                + mDueDateWillExpireNotified
                + ", mDueDateNotified="
                + mDueDateNotified
                + ", mBoxType="
                + mBoxType
                + ", mTab="
                + mTab
                + ", mCanOwn="
                + mCanOwn
                + ", mIOwn="
                + mIOwn
                + ", mDataCache='"
                + mDataCache
                + '\''
                + ", mBadgeNumber="
                + mBadgeNumber
                + ", mRemovalDate='"
                + mRemovalDate
                + '\''
                + ", mRemovalSeen="
                + mRemovalSeen
                + ", mAutosaveLastDate='"
                + mAutosaveLastDate
                + '\''
                + ", mCurrentVersion="
                + mCurrentVersion
                + ", mDownloadedVersion="
                + mDownloadedVersion
                + ", mCurrentDraftVersion="
                + mCurrentDraftVersion
                + ", mDownloadedDraftVersion="
                + mDownloadedDraftVersion
                + ", mHasLocalChanges="
                + mHasLocalChanges
                + ", mSyncInProgress="
                + mSyncInProgress
                + ", mLocalConversationId="
                + mLocalConversationId
                + ", mLastRepeat="
                + mLastRepeat
                + ", mParentCreationDate="
                + mParentCreationDate
                + ", mSyncLastRepeatRead='"
                + mSyncLastRepeatRead
                + '\''
                + ", mOverrideOwner='"
                + mOverrideOwner
                + '\''
                + ", mPreviousOwner='"
                + mPreviousOwner
                + '\''
                + ", mPreviousOwnerName='"
                + mPreviousOwnerName
                + '\''
                + ", mProcessStartDate='"
                + mProcessStartDate
                + '\''
                + ", mProgressTotalSteps='"
                + mProgressTotalSteps
                + '\''
                + ", mEscalationLevel='"
                + mEscalationLevel
                + '\''
                + ", mNextEscalationDate='"
                + mNextEscalationDate
                + '\''
                + ", mRecipientNotAllowed='"
                + mRecipientNotAllowed
                + '\''
                + ", mSubVersion='"
                + mSubVersion
                + '\''
                + ", mTag='"
                + mTag
                + " is infected = "
                + isInfected
                + '\''
                + '}';
    }

    // //////////////////////////////////////////
    // Parcelable Part
    // //////////////////////////////////////////

    public static final Parcelable.Creator<ProcessItem> CREATOR = new ProcessItemSecondCreator();

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with the Parcel constructor. Each field must be read back at
        // the same position and with the same type (String, int or byte), so adding a field means
        // appending it in both places at the same point.
        dest.writeString(mId);
        dest.writeString(mProcessUUID);
        dest.writeString(mTemplateUUID);
        dest.writeString(mLabel);
        dest.writeString(mIcon);
        // Booleans are written as a single byte, 1 or 0, because Parcel here is given bytes, not
        // booleans.
        dest.writeByte(mIAmInitiator ? (byte) 1 : (byte) 0);
        dest.writeString(mInitiator);
        dest.writeString(mInitiatorName);
        dest.writeString(mParentProcessId);
        dest.writeString(mCreationDate);
        dest.writeInt(mPriority);
        dest.writeByte(mPriorityUsed ? (byte) 1 : (byte) 0);
        dest.writeByte(mScheduled ? (byte) 1 : (byte) 0);
        dest.writeString(mScheduledDate);
        dest.writeByte(mDue ? (byte) 1 : (byte) 0);
        dest.writeString(mDueDate);
        dest.writeByte(mRepeat ? (byte) 1 : (byte) 0);
        dest.writeInt(mRepeatFrequency);
        dest.writeInt(mRepeatValue);
        dest.writeString(mRepeatOn);
        dest.writeString(mRepeatEndDate);
        dest.writeString(mParticipants);
        dest.writeString(mRecipients);
        dest.writeString(mGroupNames);
        dest.writeString(mSubscriberNames);
        dest.writeString(mStatus);
        dest.writeString(mSender);
        dest.writeString(mSenderName);
        dest.writeString(mLastUpdateDate);
        dest.writeByte(mOwned ? (byte) 1 : (byte) 0);
        dest.writeString(mOwner);
        dest.writeString(mOwnerName);
        dest.writeString(mUnreadVersions);
        dest.writeByte(mDueDateWillExpireNotified ? (byte) 1 : (byte) 0);
        dest.writeByte(mDueDateNotified ? (byte) 1 : (byte) 0);
        dest.writeInt(mBoxType);
        dest.writeInt(mTab);
        dest.writeByte(mCanOwn ? (byte) 1 : (byte) 0);
        dest.writeByte(mIOwn ? (byte) 1 : (byte) 0);
        dest.writeString(mDataCache);
        dest.writeInt(mBadgeNumber);
        dest.writeString(mRemovalDate);
        dest.writeByte(mRemovalSeen ? (byte) 1 : (byte) 0);
        dest.writeString(mAutosaveLastDate);
        dest.writeInt(mCurrentVersion);
        dest.writeInt(mDownloadedVersion);
        dest.writeInt(mCurrentDraftVersion);
        dest.writeInt(mDownloadedDraftVersion);
        dest.writeByte(mHasLocalChanges ? (byte) 1 : (byte) 0);
        dest.writeInt(mSyncInProgress);
        dest.writeString(mLocalConversationId);
        dest.writeByte(mLastRepeat ? (byte) 1 : (byte) 0);
        dest.writeString(mParentCreationDate);
        dest.writeByte(mSyncLastRepeatRead ? (byte) 1 : (byte) 0);
        dest.writeByte(mOverrideOwner ? (byte) 1 : (byte) 0);
        dest.writeString(mPreviousOwner);
        dest.writeString(mPreviousOwnerName);
        dest.writeInt(mSyncAttachmentAvailable);
        dest.writeString(mProcessStartDate);
        dest.writeInt(mProgressTotalSteps);
        dest.writeInt(mEscalationLevel);
        dest.writeString(mNextEscalationDate);
        dest.writeString(mRecipientNotAllowed);
        // Uses a different cast form but still writes a byte of 1 or 0, the same as the other
        // flags.
        dest.writeByte((byte) (mIsPopUpSeen ? 1 : 0));
        dest.writeInt(mSubVersion);
        dest.writeString(mTag);
        dest.writeString(mParticipantsPhones);
        dest.writeString(mParticipantsGroupIds);
        // Last field in the stream, so the Parcel constructor must also read it last.
        dest.writeByte((byte) (isInfected ? 1 : 0));
    }

    /**
     * Parcelable constructor
     *
     * @param source : the parcel from where the ProcessItem item will be
     *               deserialized
     */
    public ProcessItem(Parcel source) {
        // Reads the fields in exactly the order writeToParcel writes them. Any mismatch in order
        // or type shifts every later field.
        mId = source.readString();
        mProcessUUID = source.readString();
        mTemplateUUID = source.readString();
        mLabel = source.readString();
        mIcon = source.readString();
        // A byte of 0 reads as false, and any other value as true.
        mIAmInitiator = source.readByte() != 0;
        mInitiator = source.readString();
        mInitiatorName = source.readString();
        mParentProcessId = source.readString();
        mCreationDate = source.readString();
        mPriority = source.readInt();
        mPriorityUsed = source.readByte() != 0;
        mScheduled = source.readByte() != 0;
        mScheduledDate = source.readString();
        mDue = source.readByte() != 0;
        mDueDate = source.readString();
        mRepeat = source.readByte() != 0;
        mRepeatFrequency = source.readInt();
        mRepeatValue = source.readInt();
        mRepeatOn = source.readString();
        mRepeatEndDate = source.readString();
        mParticipants = source.readString();
        mRecipients = source.readString();
        mGroupNames = source.readString();
        mSubscriberNames = source.readString();
        mStatus = source.readString();
        mSender = source.readString();
        mSenderName = source.readString();
        mLastUpdateDate = source.readString();
        mOwned = source.readByte() != 0;
        mOwner = source.readString();
        mOwnerName = source.readString();
        mUnreadVersions = source.readString();
        mDueDateWillExpireNotified = source.readByte() != 0;
        mDueDateNotified = source.readByte() != 0;
        mBoxType = source.readInt();
        mTab = source.readInt();
        mCanOwn = source.readByte() != 0;
        mIOwn = source.readByte() != 0;
        mDataCache = source.readString();
        mBadgeNumber = source.readInt();
        mRemovalDate = source.readString();
        mRemovalSeen = source.readByte() != 0;
        mAutosaveLastDate = source.readString();
        mCurrentVersion = source.readInt();
        mDownloadedVersion = source.readInt();
        mCurrentDraftVersion = source.readInt();
        mDownloadedDraftVersion = source.readInt();
        mHasLocalChanges = source.readByte() != 0;
        mSyncInProgress = source.readInt();
        mLocalConversationId = source.readString();
        mLastRepeat = source.readByte() != 0;
        mParentCreationDate = source.readString();
        mSyncLastRepeatRead = source.readByte() != 0;
        mOverrideOwner = source.readByte() != 0;
        mPreviousOwner = source.readString();
        mPreviousOwnerName = source.readString();
        mSyncAttachmentAvailable = source.readInt();
        mProcessStartDate = source.readString();
        mProgressTotalSteps = source.readInt();
        mEscalationLevel = source.readInt();
        mNextEscalationDate = source.readString();
        mRecipientNotAllowed = source.readString();
        mIsPopUpSeen = source.readByte() != 0;
        mSubVersion = source.readInt();
        mTag = source.readString();
        mParticipantsPhones = source.readString();
        mParticipantsGroupIds = source.readString();
        // Checks == 1 rather than != 0. Because writeToParcel writes only 1 or 0, both checks give
        // the same result for parcels it produced.
        isInfected = source.readByte() == 1;
    }

    /**
     * Constructor from a database cursor.
     *
     * @param cursor : the cursor from where the ProcessItem item will be read
     */
    public ProcessItem(Cursor cursor) {
        // Reads the row the cursor is positioned on, looking up each column by name. The cursor
        // must already be positioned on a valid row.
        mId = cursor.getString(cursor.getColumnIndex("_id"));
        mProcessUUID = cursor.getString(cursor.getColumnIndex("process_uuid"));
        mTemplateUUID = cursor.getString(cursor.getColumnIndex("ref_template_uuid"));
        mLabel = cursor.getString(cursor.getColumnIndex(ProcessItem.COLUMN_LABEL));
        mIcon = cursor.getString(cursor.getColumnIndex("icon"));
        // Integer flags from the database count as true when non-zero.
        mIAmInitiator = cursor.getInt(cursor.getColumnIndex("i_am_initiator")) != 0;
        mInitiator = cursor.getString(cursor.getColumnIndex("initiator"));
        mInitiatorName = cursor.getString(cursor.getColumnIndex("initiator_name"));
        mParentProcessId = cursor.getString(cursor.getColumnIndex("parent_process_id"));
        mCreationDate = cursor.getString(cursor.getColumnIndex("creation_date"));
        mPriority = cursor.getInt(cursor.getColumnIndex(ProcessItem.COLUMN_PRIORITY));
        // For guarded columns like this one, a SQL NULL leaves the field at its Java default, here
        // false, instead of reading NULL as 0 through getInt.
        int columnIndexPriorityUsed = cursor.getColumnIndex(ProcessItem.COLUMN_PRIORITY_USED);
        if (!cursor.isNull(columnIndexPriorityUsed)) {
            mPriorityUsed = cursor.getInt(columnIndexPriorityUsed) != 0;
        }
        mScheduled = cursor.getInt(cursor.getColumnIndex(ProcessItem.COLUMN_SCHEDULED)) != 0;
        mScheduledDate = cursor.getString(cursor.getColumnIndex(ProcessItem.COLUMN_SCHEDULED_DATE));
        mDue = cursor.getInt(cursor.getColumnIndex(ProcessItem.COLUMN_DUE)) != 0;
        mDueDate = cursor.getString(cursor.getColumnIndex(ProcessItem.COLUMN_DUE_DATE));
        mRepeat = cursor.getInt(cursor.getColumnIndex(ProcessItem.COLUMN_REPEAT)) != 0;
        mRepeatFrequency = cursor.getInt(cursor.getColumnIndex(ProcessItem.COLUMN_REPEAT_FREQUENCY));
        // A NULL repeat_value leaves mRepeatValue at 0.
        int columnIndexRepeatValue = cursor.getColumnIndex(ProcessItem.COLUMN_REPEAT_VALUE);
        if (!cursor.isNull(columnIndexRepeatValue)) {
            mRepeatValue = cursor.getInt(columnIndexRepeatValue);
        }
        mRepeatOn = cursor.getString(cursor.getColumnIndex(ProcessItem.COLUMN_REPEAT_ON));
        mRepeatEndDate = cursor.getString(cursor.getColumnIndex(ProcessItem.COLUMN_REPEAT_END_DATE));
        mParticipants = cursor.getString(cursor.getColumnIndex("participants"));
        mRecipients = cursor.getString(cursor.getColumnIndex(ProcessItem.COLUMN_RECIPIENTS));
        mGroupNames = cursor.getString(cursor.getColumnIndex("group_names"));
        mSubscriberNames = cursor.getString(cursor.getColumnIndex("subscriber_names"));
        mStatus = cursor.getString(cursor.getColumnIndex("status"));
        mSender = cursor.getString(cursor.getColumnIndex("sender"));
        mSenderName = cursor.getString(cursor.getColumnIndex("sender_name"));
        mLastUpdateDate = cursor.getString(cursor.getColumnIndex("last_update_date"));
        mOwned = cursor.getInt(cursor.getColumnIndex("owned")) != 0;
        mOwner = cursor.getString(cursor.getColumnIndex("owner"));
        mOwnerName = cursor.getString(cursor.getColumnIndex("owner_name"));
        mUnreadVersions = cursor.getString(cursor.getColumnIndex(ProcessItem.COLUMN_UNREAD_VERSIONS));
        // Inverted read: a column value of 0 means the notification was given. For example, a
        // stored 1 gives false.
        mDueDateWillExpireNotified = cursor.getInt(cursor.getColumnIndex(ProcessItem.COLUMN_DUE_DATE_WILL_EXPIRE_NOTIFIED)) == 0;
        mDueDateNotified = cursor.getInt(cursor.getColumnIndex(ProcessItem.COLUMN_DUE_DATE_NOTIFIED)) == 0;
        mBoxType = cursor.getInt(cursor.getColumnIndex("box_type"));
        mTab = cursor.getInt(cursor.getColumnIndex("tab"));
        mCanOwn = cursor.getInt(cursor.getColumnIndex("can_own")) != 0;
        mIOwn = cursor.getInt(cursor.getColumnIndex("i_own")) != 0;
        mDataCache = cursor.getString(cursor.getColumnIndex("data_cache"));
        // A NULL badge count leaves the field at 0.
        int columnIndexBadgeNumber = cursor.getColumnIndex(ProcessItem.COLUMN_BADGE_NUMBER);
        if (!cursor.isNull(columnIndexBadgeNumber)) {
            mBadgeNumber = cursor.getInt(columnIndexBadgeNumber);
        }
        mRemovalDate = cursor.getString(cursor.getColumnIndex("removal_date"));
        int columnIndexRemovalSeen = cursor.getColumnIndex("removal_seen");
        if (!cursor.isNull(columnIndexRemovalSeen)) {
            mRemovalSeen = cursor.getInt(columnIndexRemovalSeen) != 0;
        }
        mAutosaveLastDate = cursor.getString(cursor.getColumnIndex("autosave_last_date"));
        // Read without a NULL check, unlike the other three version counters below.
        mCurrentVersion = cursor.getInt(cursor.getColumnIndex("current_version"));
        int columnIndexDownloadedVersion = cursor.getColumnIndex("downloaded_version");
        if (!cursor.isNull(columnIndexDownloadedVersion)) {
            mDownloadedVersion = cursor.getInt(columnIndexDownloadedVersion);
        }
        int columnIndexCurrentVersion = cursor.getColumnIndex("current_draft_version");
        if (!cursor.isNull(columnIndexCurrentVersion)) {
            mCurrentDraftVersion = cursor.getInt(columnIndexCurrentVersion);
        }
        int columnIndexDownloadedDraftVersion = cursor.getColumnIndex("downloaded_draft_version");
        if (!cursor.isNull(columnIndexDownloadedDraftVersion)) {
            mDownloadedDraftVersion = cursor.getInt(columnIndexDownloadedDraftVersion);
        }
        int columnIndexHasLocalChanges = cursor.getColumnIndex(ProcessItem.COLUMN_HAS_LOCAL_CHANGES);
        if (!cursor.isNull(columnIndexHasLocalChanges)) {
            mHasLocalChanges = cursor.getInt(columnIndexHasLocalChanges) != 0;
        }
        int columnIndexSyncInProgress = cursor.getColumnIndex(ProcessItem.COLUMN_SYNC_IN_PROGRESS);
        if (!cursor.isNull(columnIndexSyncInProgress)) {
            mSyncInProgress = cursor.getInt(columnIndexSyncInProgress);
        }
        mLocalConversationId = cursor.getString(cursor.getColumnIndex("local_conversation_id"));
        mLastRepeat = cursor.getInt(cursor.getColumnIndex("last_repeat")) != 0;
        mParentCreationDate = cursor.getString(cursor.getColumnIndex("parent_creation_date"));
        mSyncLastRepeatRead = cursor.getInt(cursor.getColumnIndex("sync_last_repeat_read")) != 0;
        int columnIndexOverrideOwner = cursor.getColumnIndex("override_owner");
        if (!cursor.isNull(columnIndexOverrideOwner)) {
            // Only an exact 1 counts as true here, whereas most other integer flags in this
            // constructor accept any non-zero value.
            mOverrideOwner = 1 == cursor.getInt(columnIndexOverrideOwner);
        }
        int columnIndexPreviousOwner = cursor.getColumnIndex("previous_owner");
        // Guarded String reads leave the field null when the column is NULL, the same result
        // getString would give.
        if (!cursor.isNull(columnIndexPreviousOwner)) {
            mPreviousOwner = cursor.getString(columnIndexPreviousOwner);
        }
        int columnIndexPreviousPreviousOwnerName = cursor.getColumnIndex("previous_owner_name");
        if (!cursor.isNull(columnIndexPreviousPreviousOwnerName)) {
            mPreviousOwnerName = cursor.getString(columnIndexPreviousPreviousOwnerName);
        }
        int columnIndexSyncAttachmentAvailable = cursor.getColumnIndex("sync_attachment_available");
        if (!cursor.isNull(columnIndexSyncAttachmentAvailable)) {
            mSyncAttachmentAvailable = cursor.getInt(columnIndexSyncAttachmentAvailable);
        }
        mProcessStartDate = cursor.getString(cursor.getColumnIndex("process_start_date"));
        int columnIndexProgressTotalSteps = cursor.getColumnIndex(ProcessItem.COLUMN_PROGRESS_TOTAL_STEPS);
        if (!cursor.isNull(columnIndexProgressTotalSteps)) {
            mProgressTotalSteps = cursor.getInt(columnIndexProgressTotalSteps);
        }
        int columnIndexEscalationLevel = cursor.getColumnIndex("escalation_level");
        if (!cursor.isNull(columnIndexEscalationLevel)) {
            mEscalationLevel = cursor.getInt(columnIndexEscalationLevel);
        }
        int columnIndexNextEscalationDate = cursor.getColumnIndex("next_escalation_date");
        if (!cursor.isNull(columnIndexNextEscalationDate)) {
            mNextEscalationDate = cursor.getString(columnIndexNextEscalationDate);
        }
        int columnIndexRecipientsNotAllwoed = cursor.getColumnIndex(ProcessItem.COLUMN_RECIPIENTS_NOT_ALLOWED);
        if (!cursor.isNull(columnIndexRecipientsNotAllwoed)) {
            mRecipientNotAllowed = cursor.getString(columnIndexRecipientsNotAllwoed);
        }
        int columnIndexSeenRecipientsNotAllwoed = cursor.getColumnIndex("seen_recipient_not_allowed");
        if (!cursor.isNull(columnIndexSeenRecipientsNotAllwoed)) {
            // Exactly 1 means the popup was seen, matching the int that getContentValues writes.
            mIsPopUpSeen = 1 == cursor.getInt(columnIndexSeenRecipientsNotAllwoed);
        }
        int columnIndexSubVersion = cursor.getColumnIndex("subversion");
        if (!cursor.isNull(columnIndexSubVersion)) {
            // When the column is NULL, mSubVersion stays 0 rather than the 1 that getDefault uses.
            mSubVersion = cursor.getInt(columnIndexSubVersion);
        }
        int columnIndexTag = cursor.getColumnIndex("tag");
        if (!cursor.isNull(columnIndexTag)) {
            mTag = cursor.getString(columnIndexTag);
        }
        int columnIndexParticipantsPhones = cursor.getColumnIndex("participants_phones");
        if (!cursor.isNull(columnIndexParticipantsPhones)) {
            mParticipantsPhones = cursor.getString(columnIndexParticipantsPhones);
        }
        int columnIndexParticipantsPhonesGroupIds = cursor.getColumnIndex("participants_group_ids");
        if (!cursor.isNull(columnIndexParticipantsPhonesGroupIds)) {
            mParticipantsGroupIds = cursor.getString(columnIndexParticipantsPhonesGroupIds);
        }
        int columnIndexIsInfected = cursor.getColumnIndex("process_infected");
        if (!cursor.isNull(columnIndexIsInfected)) {
            // Exactly 1 means infected, and a NULL column leaves it false.
            isInfected = cursor.getInt(columnIndexIsInfected) == 1;
        }
    }

    /**
     * Method that create clone of ProcessItem Item Object.
     *
     * @return The clone of ProcessItem Item;
     */
    @Override
    public ProcessItem clone() {
        // Copies the fields through super.clone(). If a CloneNotSupportedException is thrown, it
        // is passed to Logger.e and the method returns null, so callers must handle a null result.
        ProcessItem Item = null;
        try {
            Item = (ProcessItem) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.e(Pair.create(CLASS_NAME, "clone"), e, "MY_BUSINESS_PROCESS", "Error!");
        }
        return Item;
    }
}
