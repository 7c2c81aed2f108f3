/*
 * Updates a thread's message and session rows in up to three steps. First it updates the messages
 * in sessionIds and reports them through onSessionsUpdated. Next it marks the voip_session rows in
 * readSessionIds as read. Last it runs the DAO's pooled thread statement for threadId and calls
 * onThreadUpdated with the id as a string. Each write commits in its own transaction, so an
 * exception in a later step leaves earlier steps committed and skips the remaining callbacks.
 */
package app.message.db;

import androidx.sqlite.db.SupportSQLiteStatement;
import app.dispatch3.SwitchMapFunction;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

import app.util6.ActivityHelper;
import app.util.StringUtils;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.Boxing;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ThreadUpdateAction implements Function1<Continuation<? super Unit>, Object> {
    public final List sessionIds;
    public final ConversationDao owner;
    public final List readSessionIds;
    public final int threadId;
    public final Function1 onSessionsUpdated;
    public final Function1 onThreadUpdated;

    public ThreadUpdateAction(ConversationDao owner, int threadId, ArrayList sessionIds, List readSessionIds, SwitchMapFunction onSessionsUpdated, SwitchMapFunction onThreadUpdated) {
        this.owner = owner;
        this.threadId = threadId;
        this.sessionIds = sessionIds;
        this.readSessionIds = readSessionIds;
        this.onSessionsUpdated = onSessionsUpdated;
        this.onThreadUpdated = onThreadUpdated;
    }

    @Override
    public final Object invoke(Continuation<? super Unit> continuation) {
        ConversationDao conversationDao = owner;
        List<String> metadataMask2 = sessionIds;
        // A null list skips both the message update and its callback. An empty list still runs
        // both.
        if (metadataMask2 != null) {
            conversationDao.updateMessages((ArrayList) metadataMask2);
            onSessionsUpdated.invoke(metadataMask2);
        }
        RoomDatabase roomDatabase = (RoomDatabase) conversationDao.database;
        List readSessionIds = this.readSessionIds;
        if (readSessionIds != null) {
            StringBuilder stringBuilder = StringUtils.newQueryBuilder(roomDatabase, "UPDATE voip_session SET read = 1 WHERE session_id IN (");
            // The IN clause gets one placeholder per entry in readSessionIds, so the statement is
            // compiled anew for each list size.
            ActivityHelper.appendPlaceholders(readSessionIds.size(), stringBuilder);
            stringBuilder.append(")");
            SupportSQLiteStatement compileStatement = roomDatabase.compileStatement(stringBuilder.toString());
            // SQLite bind indexes start at 1. The index rises once per element, so the nth id
            // fills the nth placeholder, and a null id is bound as SQL NULL.
            int metadataMask3 = 1;
            Iterator iterator = readSessionIds.iterator();
            while (true) {
                boolean hasNext = iterator.hasNext();
                if (!hasNext) {
                    break;
                }
                String next = (String) iterator.next();
                if (next == null) {
                    compileStatement.bindNull(metadataMask3);
                } else {
                    compileStatement.bindString(metadataMask3, next);
                }
                metadataMask3 = metadataMask3 + 1;
            }
            roomDatabase.beginTransaction();
            try {
                int updatedCount = compileStatement.executeUpdateDelete();
                roomDatabase.setTransactionSuccessful();
                // The number of updated rows is boxed here but not used.
                Boxing.boxInt(updatedCount);
            } finally {
                roomDatabase.endTransaction();
            }
        }
        roomDatabase.assertNotMainThread();
        SharedSQLiteStatement statementPool = (SqlStatement) conversationDao.threadStatements;
        // The pooled statement is released in the outer finally, so it returns to the pool even
        // when the update throws.
        SupportSQLiteStatement statement = statementPool.acquire();
        int threadId = this.threadId;
        statement.bindLong(1, threadId);
        try {
            roomDatabase.beginTransaction();
            try {
                statement.executeUpdateDelete();
                roomDatabase.setTransactionSuccessful();
            } finally {
                roomDatabase.endTransaction();
            }
        } finally {
            statementPool.release(statement);
        }
        // The callback is reached only after the thread statement has committed.
        onThreadUpdated.invoke(String.valueOf(threadId));
        return Unit.INSTANCE;
    }
}
