/*
 * Saves one message and then updates what depends on it, as a one-argument function that takes a
 * Continuation. The insert handler runs in its own transaction, and a negative result is returned
 * at once. Otherwise the code may run the attachment statement and the call-session statement,
 * each in its own transaction, and it calls the callbacks given at construction with ids as text.
 * When the message has a thread, it recomputes that thread's last-message, previous-message, date,
 * draft and unread fields from the callbacks' answers and writes the thread back. Every return
 * gives the insert handler's id.
 */
package app.message.db;

import androidx.sqlite.db.SupportSQLiteStatement;
import android.content.Context;

import kotlin.coroutines.Continuation;
import app.data.entity.MessageEntity;
import app.data.entity.ThreadEntity;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import app.db.insert.AssignedDayDao;
import app.dispatch3.SwitchMapFunction;
import kotlin.jvm.functions.Function1;
import app.messaging2.ActionDispatcher;

public final class MessageUpsertAction implements Function1 {
    public final AccountAvailabilityCallback database;
    public final MessageEntity messageRecord;
    public final Function1 onThreadIdChanged;
    public final Function1 onMessageIdChanged;
    public final Function1 parseThreadId;
    public final Function1 parseMessageId;
    public final Function1 isReadFlag;
    public final Function1 readCount;
    public final Function1 onDateChanged;

    public MessageUpsertAction(AccountAvailabilityCallback database,
                                         Context context,
                                         MessageEntity messageRecord,
                                         final SwitchMapFunction onThreadIdChanged,
                                         final ActionDispatcher onMessageIdChanged,
                                         final ActionDispatcher parseThreadId,
                                         final ActionDispatcher parseMessageId,
                                         final ActionDispatcher isReadFlag,
                                         final ActionDispatcher readCount,
                                         final SwitchMapFunction onDateChanged) {
        this.database = database;
        this.messageRecord = messageRecord;
        this.onThreadIdChanged = onThreadIdChanged;
        this.onMessageIdChanged = onMessageIdChanged;
        this.parseThreadId = parseThreadId;
        this.parseMessageId = parseMessageId;
        this.isReadFlag = isReadFlag;
        this.readCount = readCount;
        this.onDateChanged = onDateChanged;
    }

    @Override
    public final Object invoke(Object continuation) {
        MessageEntity messageRecord = this.messageRecord;
        Continuation result = (Continuation) continuation;
        AccountAvailabilityCallback database = this.database;
        RoomDatabase roomDatabase = (RoomDatabase) database.roomDatabase;
        // Room's check runs before each of the up to three transactions this method opens.
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        int messageId;
        try {
            // The handler's int result decides everything that follows: a value below zero skips
            // all follow-up work.
            messageId = ((AssignedDayDao) database.insertDao).handle(messageRecord);
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }

        Integer messageIdResult;
        if (messageId < 0) {
            messageIdResult = new Integer(messageId);
        } else {
            // getRetryCount supplies the id for the message callback and the call-session
            // statement. It may be null, in which case String.valueOf passes the text "null".
            Integer recordId = messageRecord.getRetryCount();
            Integer attachmentId = messageRecord.getRefAttachmentId();
            if (attachmentId != null) {
                roomDatabase.assertNotSuspendingTransaction();
                // The shared statement is taken from the pool and released in the outer finally,
                // even if the update or the transaction throws.
                SharedSQLiteStatement attachmentPool = (SharedSQLiteStatement) database.attachmentStatement;
                SupportSQLiteStatement statement = attachmentPool.acquire();
                statement.bindLong(1, attachmentId.intValue());
                try {
                    roomDatabase.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        roomDatabase.setTransactionSuccessful();
                    } finally {
                        roomDatabase.endTransaction();
                    }
                } finally {
                    attachmentPool.release(statement);
                }
                String attachmentKey = String.valueOf(messageRecord.getRefAttachmentId());
                // Invoked with the attachment id as text, after the attachment statement has
                // committed.
                onThreadIdChanged.invoke(attachmentKey);
            }
            String recordKey = String.valueOf(recordId);
            onMessageIdChanged.invoke(recordKey);
            // Only message type 15 runs the call-session statement, which binds the record id or
            // NULL.
            if (messageRecord.getMessageType() == 15L) {
                roomDatabase.assertNotSuspendingTransaction();
                SharedSQLiteStatement voipPool = (SharedSQLiteStatement) database.voipSessionStatement;
                SupportSQLiteStatement statement = voipPool.acquire();
                if (recordId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, recordId.intValue());
                }
                try {
                    roomDatabase.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        roomDatabase.setTransactionSuccessful();
                    } finally {
                        roomDatabase.endTransaction();
                    }
                } finally {
                    voipPool.release(statement);
                }
            }
            Integer threadId = messageRecord.getRefThreadId();
            if (threadId != null) {
                ThreadEntity thread = database.findThreadById(threadId);
                // A thread id with no stored thread ends the work here, still returning the insert
                // id; onDateChanged is not called.
                if (thread == null) {
                    return new Integer(messageId);
                }
                // Refresh the thread's latest message fields from what is left in it.
                String threadKey = String.valueOf(thread.getId());
                // A non-empty answer means the thread still has a last message. lastId goes
                // through both parseLong and parseInt, so it must be numeric and within int range
                // or a NumberFormatException is thrown.
                String lastId = (String) parseThreadId.invoke(threadKey);
                if (lastId != null && lastId.length() != 0) {
                    thread.setLastMessageId(Long.parseLong(lastId));
                    String previousKey = String.valueOf(thread.getId());
                    String previousId = (String) parseMessageId.invoke(previousKey);
                    if (previousId != null && previousId.length() != 0) {
                        long parsedPreviousId = Long.parseLong(previousId);
                        thread.setLastMgmMessageId(new Long(parsedPreviousId));
                    } else {
                        // With a null or empty previous id, -1 is stored as the previous message
                        // id.
                        thread.setLastMgmMessageId(new Long(-1L));
                    }
                    MessageEntity lastMessage = database.findMessageById(Integer.parseInt(lastId));
                    String previousDateValue = "";
                    String lastDate;
                    // The thread date falls back in order: the last message's server date, then
                    // this record's server date, then "". For example, lastId "42" with no stored
                    // message 42 and a record date "D" gives thread date "D".
                    if (lastMessage == null || (lastDate = lastMessage.getServerDate()) == null) {
                        lastDate = messageRecord.getServerDate();
                        if (lastDate == null) {
                            lastDate = "";
                        }
                    }
                    thread.setDate(lastDate);
                    MessageEntity previousMessage;
                    // The previous message is looked up only when previousId is non-null and non-empty.
                    if (previousId != null && previousId.length() != 0) {
                        previousMessage = database.findMessageById(Integer.parseInt(previousId));
                    } else {
                        previousMessage = null;
                    }
                    String previousDate;
                    // Same fallback for the previous date. A previous message with a NULL date
                    // also falls through to the record's date, and if both are null
                    // previousDateValue keeps "".
                    if (previousMessage != null && (previousDate = previousMessage.getServerDate()) != null
                            || (previousDate = messageRecord.getServerDate()) != null) {
                        previousDateValue = previousDate;
                    }
                    thread.setMgmDate(previousDateValue);
                    String readKey = String.valueOf(thread.getId());
                    // isReadFlag must return a Boolean, where true stores 1 and false stores 0;
                    // readCount must return a Number.
                    thread.setHasDraft(((Boolean) isReadFlag.invoke(readKey)).booleanValue() ? 1L : 0L);
                    String countKey = String.valueOf(thread.getId());
                    thread.setUnreadCount(((Number) readCount.invoke(countKey)).intValue());
                    // Box type 5 overrides the computed unread count with 1.
                    if (messageRecord.getBoxType() == 5L) {
                        thread.setUnreadCount(1L);
                    }
                } else {
                    // A null or empty lastId clears both unread counts and sets the previous id to
                    // -1; box type 3 also clears the draft flag.
                    thread.setUnreadCount(0L);
                    thread.setUnreadMgmCount(0L);
                    thread.setLastMgmMessageId(new Long(-1L));
                    if (messageRecord.getBoxType() == 3L) {
                        thread.setHasDraft(0L);
                    }
                }
                // onDateChanged runs only when updateThread reports at least one changed row.
                if (database.updateThread(thread) > 0) {
                    String updatedKey = String.valueOf(thread.getId());
                    onDateChanged.invoke(updatedKey);
                }
            }
            messageIdResult = new Integer(messageId);
        }

        return messageIdResult;
    }
}
