/*
 * Runs one prepared Room query against a DbAccessor's database and turns the cursor into a value
 * chosen by an integer kind: a VoipSessionEntity from the first row, a list of strings or integers
 * from column 0 of every row, or a single Integer from the first row. The accessor, query and kind
 * are fixed at construction, and call() picks a branch by kind. Kinds 0 to 3 each have their own
 * branch, and any other value takes the default branch. Every branch opens the cursor, reads it,
 * then closes the cursor and releases the query in a finally block, so one instance serves a
 * single call().
 */
package app.db.query2;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.data.entity.VoipSessionEntity;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * The result type depends on kind, so it is declared as Object and callers cast it to what their
 * kind produces: VoipSessionEntity, ArrayList<String>, ArrayList<Integer> or Integer. Kinds 0, 2
 * and the default may return null. Kinds 1 and 3 always return a list, which is empty when no rows
 * match.
 */
public final class CursorQueryCallable implements Callable<Object>
{
    /**
     * Selects the branch in call(): 0 maps a session row to an entity, 1 gives a list of strings,
     * 2 gives a single Integer and 3 a list of integers. Every other value gives a single Integer
     * in the same way as 2.
     */
    public final int kind;
    /**
     * Only its database field is used, and it is cast to RoomDatabase in every branch.
     */
    public final DbAccessor accessor;
    /**
     * Runs exactly as given, because nothing is bound here. Every branch releases it after
     * reading, so it must not be run a second time.
     */
    public final RoomSQLiteQuery query;

    /**
     * Stores the three inputs without checks. A null accessor or query only shows up once call()
     * dereferences it.
     */
    public CursorQueryCallable(DbAccessor dbAccessor, RoomSQLiteQuery statement, int kind)
    {
        this.kind = kind;
        this.accessor = dbAccessor;
        this.query = statement;
    }

    @Override
    public Object call()
    {
        // Each branch keeps the same order: query, read inside try, then close and release in
        // finally. Both cleanup steps therefore happen even when reading throws or a branch
        // returns early.
        switch(kind)
        {
            case 0: // voipsession
            {
                RoomDatabase rdb = (RoomDatabase) accessor.database;
                RoomSQLiteQuery stmt = this.query;
                // The false argument turns off DBUtil's optional cursor copy, so rows are read
                // straight from the cursor it returns.
                Cursor cursor = DBUtil.query(rdb, stmt, false);

                try
                {
                    // Indexes are looked up by column name once, before any row is read, so the
                    // SELECT's column order does not matter. Each index is then used with isNull
                    // and a typed getter.
                    final int idColumn = CursorUtil.getColumnIndex(cursor, "voip_session_id");
                    final int sessionIdColumn = CursorUtil.getColumnIndex(cursor, "session_id");
                    final int typeColumn = CursorUtil.getColumnIndex(cursor, "session_type");
                    final int mediaTypeColumn = CursorUtil.getColumnIndex(cursor, "session_media_type");
                    final int localIpColumn = CursorUtil.getColumnIndex(cursor, "local_ip");
                    final int localPortColumn = CursorUtil.getColumnIndex(cursor, "local_port");
                    final int remoteIpColumn = CursorUtil.getColumnIndex(cursor, "remote_ip");
                    final int remotePortColumn = CursorUtil.getColumnIndex(cursor, "remote_port");
                    final int swToColumn = CursorUtil.getColumnIndex(cursor, "sw_to");
                    final int swOutColumn = CursorUtil.getColumnIndex(cursor, "sw_out");
                    final int refMessageIdColumn = CursorUtil.getColumnIndex(cursor, "ref_message_id");
                    final int refThreadIdColumn = CursorUtil.getColumnIndex(cursor, "ref_thread_id");
                    final int readColumn = CursorUtil.getColumnIndex(cursor, "read");
                    final int creationCallTimeColumn = CursorUtil.getColumnIndex(cursor, "creation_call_time");
                    final int receiveCallTimeColumn = CursorUtil.getColumnIndex(cursor, "receive_call_time");
                    final int startCallTimeColumn = CursorUtil.getColumnIndex(cursor, "start_call_time");
                    final int endCallTimeColumn = CursorUtil.getColumnIndex(cursor, "end_call_time");
                    final int endCallStatusColumn = CursorUtil.getColumnIndex(cursor, "end_call_status");
                    // Unlike the other columns, this name is camelCase, and it must match the
                    // table's column name exactly as written here.
                    final int sessionGroupIdColumn = CursorUtil.getColumnIndex(cursor, "sessionGroupId");
                    final int refServerMessageIdColumn = CursorUtil.getColumnIndex(cursor, "ref_server_message_id");
                    final int callerColumn = CursorUtil.getColumnIndex(cursor, "caller");
                    final int stateColumn = CursorUtil.getColumnIndex(cursor, "progress_state");
                    final int isForwardedColumn = CursorUtil.getColumnIndex(cursor, "is_forwarded");
                    final int forwardedFromColumn = CursorUtil.getColumnIndex(cursor, "forwarded_from");
                    final int forwardedNameColumn = CursorUtil.getColumnIndex(cursor, "forwarded_name");
                    final int videoCaptureSourceColumn = CursorUtil.getColumnIndex(cursor, "video_capture_source");
                    final int callTransferredFromColumn = CursorUtil.getColumnIndex(cursor, "call_transferred_from");
                    final int brodcastCallColumn = CursorUtil.getColumnIndex(cursor, "broadcast_call");

                    // Only the first row is mapped, so if the query matches three rows, the second
                    // and third are ignored. An empty result returns null, and finally still
                    // closes the cursor.
                    boolean has = cursor.moveToFirst();
                    if(!has) return null;

                    // Nullable columns are checked with isNull first, so a SQL NULL becomes a Java
                    // null rather than whatever the typed getter returns. For example, a NULL
                    // voip_session_id leaves _tmpId as null. Ids and references are read as
                    // Integer, type, status, state and source columns as Long, and the rest as
                    // String.
                    Integer _tmpId;
                    if(cursor.isNull(idColumn)) _tmpId = null;
                    else _tmpId = cursor.getInt(idColumn);

                    final String _tmpSessionId;
                    if(cursor.isNull(sessionIdColumn)) _tmpSessionId = null;
                    else _tmpSessionId = cursor.getString(sessionIdColumn);

                    final Long _tmpType;
                    if(cursor.isNull(typeColumn)) _tmpType = null;
                    else _tmpType = cursor.getLong(typeColumn);

                    final Long _tmpMediaType;
                    if(cursor.isNull(mediaTypeColumn)) _tmpMediaType = null;
                    else _tmpMediaType = cursor.getLong(mediaTypeColumn);
                    final String _tmpLocalIp;

                    if (cursor.isNull(localIpColumn)) _tmpLocalIp = null;
                    else _tmpLocalIp = cursor.getString(localIpColumn);
                    final String _tmpLocalPort;

                    if (cursor.isNull(localPortColumn)) _tmpLocalPort = null;
                    else _tmpLocalPort = cursor.getString(localPortColumn);
                    final String _tmpRemoteIp;

                    if (cursor.isNull(remoteIpColumn)) _tmpRemoteIp = null;
                    else _tmpRemoteIp = cursor.getString(remoteIpColumn);
                    final String _tmpRemotePort;

                    if(cursor.isNull(remotePortColumn)) _tmpRemotePort = null;
                    else _tmpRemotePort = cursor.getString(remotePortColumn);
                    final String _tmpSwTo;

                    if (cursor.isNull(swToColumn)) _tmpSwTo = null;
                    else _tmpSwTo = cursor.getString(swToColumn);
                    final String _tmpSwOut;

                    if (cursor.isNull(swOutColumn)) _tmpSwOut = null;
                    else _tmpSwOut = cursor.getString(swOutColumn);

                    final Integer _tmpRefMessageId;
                    if (cursor.isNull(refMessageIdColumn)) _tmpRefMessageId = null;
                    else _tmpRefMessageId = cursor.getInt(refMessageIdColumn);

                    final Integer _tmpRefThreadId;
                    if (cursor.isNull(refThreadIdColumn)) _tmpRefThreadId = null;
                    else _tmpRefThreadId = cursor.getInt(refThreadIdColumn);


                    // read is taken with getLong and no isNull check, so it reaches the entity as
                    // a primitive long. is_forwarded and broadcast_call are handled the same way.
                    final long _tmpRead;
                    _tmpRead = cursor.getLong(readColumn);
                    // The four call time columns are read as text, so the entity gets them in
                    // whatever string form the table stores.
                    final String _tmpCreationCallTime;

                    if(cursor.isNull(creationCallTimeColumn)) {
                        _tmpCreationCallTime = null;
                    } else {
                        _tmpCreationCallTime = cursor.getString(creationCallTimeColumn);
                    }
                    final String _tmpReceiveCallTime;
                    if(cursor.isNull(receiveCallTimeColumn)) {
                        _tmpReceiveCallTime = null;
                    } else {
                        _tmpReceiveCallTime = cursor.getString(receiveCallTimeColumn);
                    }
                    final String _tmpStartCallTime;
                    if(cursor.isNull(startCallTimeColumn)) {
                        _tmpStartCallTime = null;
                    } else {
                        _tmpStartCallTime = cursor.getString(startCallTimeColumn);
                    }
                    final String _tmpEndCallTime;
                    if(cursor.isNull(endCallTimeColumn)) {
                        _tmpEndCallTime = null;
                    } else {
                        _tmpEndCallTime = cursor.getString(endCallTimeColumn);
                    }
                    final Long _tmpEndCallStatus;
                    if(cursor.isNull(endCallStatusColumn)) {
                        _tmpEndCallStatus = null;
                    } else {
                        _tmpEndCallStatus = cursor.getLong(endCallStatusColumn);
                    }
                    final String _tmpSessionGroupId;
                    if(cursor.isNull(sessionGroupIdColumn)) {
                        _tmpSessionGroupId = null;
                    } else {
                        _tmpSessionGroupId = cursor.getString(sessionGroupIdColumn);
                    }
                    final String _tmpRefServerMessageId;
                    if(cursor.isNull(refServerMessageIdColumn)) {
                        _tmpRefServerMessageId = null;
                    } else {
                        _tmpRefServerMessageId = cursor.getString(refServerMessageIdColumn);
                    }
                    final String _tmpCaller;
                    if(cursor.isNull(callerColumn)) {
                        _tmpCaller = null;
                    } else {
                        _tmpCaller = cursor.getString(callerColumn);
                    }
                    final Long _tmpProgressState;
                    if(cursor.isNull(stateColumn)) {
                        _tmpProgressState = null;
                    } else {
                        _tmpProgressState = cursor.getLong(stateColumn);
                    }
                    final long _tmpIsForwarded;
                    _tmpIsForwarded = cursor.getLong(isForwardedColumn);
                    final String _tmpForwardedFrom;
                    if(cursor.isNull(forwardedFromColumn)) {
                        _tmpForwardedFrom = null;
                    } else {
                        _tmpForwardedFrom = cursor.getString(forwardedFromColumn);
                    }
                    final String _tmpForwardedName;
                    if(cursor.isNull(forwardedNameColumn)) {
                        _tmpForwardedName = null;
                    } else {
                        _tmpForwardedName = cursor.getString(forwardedNameColumn);
                    }
                    final Long _tmpVideoCaptureSource;
                    if(cursor.isNull(videoCaptureSourceColumn)) {
                        _tmpVideoCaptureSource = null;
                    } else {
                        _tmpVideoCaptureSource = cursor.getLong(videoCaptureSourceColumn);
                    }
                    final String _tmpCallTransferredFrom;
                    if(cursor.isNull(callTransferredFromColumn)) {
                        _tmpCallTransferredFrom = null;
                    } else {
                        _tmpCallTransferredFrom = cursor.getString(callTransferredFromColumn);
                    }
                    final long _tmpIsBroadcastCall;
                    _tmpIsBroadcastCall = cursor.getLong(brodcastCallColumn);

                    // Arguments are positional, in the same order the columns were looked up.
                    // Adding or moving a column means keeping the lookup, the read and this
                    // argument list in step with the entity's constructor.
                    return new VoipSessionEntity(_tmpId, _tmpSessionId, _tmpType, _tmpMediaType, _tmpLocalIp, _tmpLocalPort, _tmpRemoteIp, _tmpRemotePort, _tmpSwTo, _tmpSwOut, _tmpRefMessageId, _tmpRefThreadId, _tmpRead, _tmpCreationCallTime, _tmpReceiveCallTime, _tmpStartCallTime, _tmpEndCallTime, _tmpEndCallStatus, _tmpSessionGroupId, _tmpRefServerMessageId, _tmpCaller, _tmpProgressState, _tmpIsForwarded, _tmpForwardedFrom, _tmpForwardedName, _tmpVideoCaptureSource, _tmpCallTransferredFrom, _tmpIsBroadcastCall);
                }
                finally
                {
                    cursor.close();
                    // Returns the statement to Room's shared pool, so the stored query must not be
                    // run again once call() has returned.
                    stmt.release();
                }
            }

            // Collects column 0 of every row as a String, in cursor order, and keeps NULLs as null
            // entries. Rows "a", NULL, "b" give ["a", null, "b"], and no rows give an empty list.
            case 1:
            {
                RoomDatabase rdb = (RoomDatabase) accessor.database;
                RoomSQLiteQuery stmt = this.query;
                Cursor cursor = DBUtil.query(rdb, stmt, false);

                try
                {
                    // The list is presized to the row count, so adding every row never resizes it.
                    final ArrayList<String> list = new ArrayList<String>(cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits every row once,
                    // including the first, and no moveToFirst call is needed.
                    while (cursor.moveToNext()) {
                        final String item;
                        if (cursor.isNull(0)) {
                            item = null;
                        } else {
                            item = cursor.getString(0);
                        }
                        list.add(item);
                    }
                    return list;
                }
                finally
                {
                    cursor.close();
                    stmt.release();
                }
            }

            // Returns column 0 of the first row as an Integer and ignores any later rows. The
            // result is null both when there are no rows and when the value is NULL, so callers
            // cannot tell these two cases apart.
            case 2:
            {
                RoomDatabase rdb = (RoomDatabase) accessor.database;
                RoomSQLiteQuery stmt = this.query;
                Cursor cursor = DBUtil.query(rdb, stmt, false);

                try
                {
                    final Integer result;
                    if (cursor.moveToFirst()) {
                        if (cursor.isNull(0)) {
                            result = null;
                        } else {
                            result = cursor.getInt(0);
                        }
                    }
                    else result = null;
                    return result;
                }
                finally
                {
                    cursor.close();
                    stmt.release();
                }
            }

            // Walks the rows the same way as kind 1, but reads each non-NULL value with getInt and
            // boxes it. Rows 4, NULL, 9 give [4, null, 9].
            case 3:
            {
                RoomDatabase rdb = (RoomDatabase) accessor.database;
                RoomSQLiteQuery stmt = this.query;
                Cursor cursor = DBUtil.query(rdb, stmt, false);

                try
                {

                    final ArrayList<Integer> list = new ArrayList<Integer>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final Integer item;
                        if (cursor.isNull(0)) {
                            item = null;
                        } else {
                            item = cursor.getInt(0);
                        }
                        list.add(item);
                    }
                    return list;

                }
                finally
                {
                    cursor.close();
                    stmt.release();
                }
            }

            // Any kind outside 0 to 3, for example 7 or -1, lands here and behaves exactly like
            // kind 2.
            default:
            {
                RoomDatabase rdb = (RoomDatabase) accessor.database;
                RoomSQLiteQuery stmt = this.query;
                Cursor cursor = DBUtil.query(rdb, stmt, false);

                try
                {
                    final Integer result;
                    if (cursor.moveToFirst()) {
                        if (cursor.isNull(0)) {
                            result = null;
                        } else {
                            result = cursor.getInt(0);
                        }
                    }
                    else result = null;

                    return result;
                }
                finally
                {
                    cursor.close();
                    stmt.release();
                }
            }
        }
    }
}
