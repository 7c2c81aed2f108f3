/*
 * One small object serves three roles, each reading the same two fields but casting context to a
 * different type, so the context given to the constructor must match the interface method that
 * will be called on it. As a session resolver it registers a listener for updateId and returns a
 * label naming that id. As a database function it upserts the next_request_ms value for one
 * backend and priority in transport_contexts. As a task it opens a GET connection to the log
 * upload path and asks the uploader for a result.
 */
package app.attachment.upload;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import app.download.HttpUploadConnection;
import app.download.Task;
import app.giphy.util.ContactsUpdater;

import java.io.IOException;

public final class TransportJob implements Task, storage.DatabaseFunction, future.FutureResolver {
    public final long updateId;
    public final Object context;

    @Override // future.FutureResolver
    public Object waitForSessionUpdateId(future.FutureCompleter session) {
        updates.SessionController event = (updates.SessionController) this.context;
        long updateId;
        // The listener receives the same id that the returned label carries, so both refer to one
        // update.
        event.addListener(new updates.SessionUpdateListener(updateId = this.updateId, session));
        return "waitForSessionUpdateId:" + updateId;
    }

    @Override // storage.DatabaseFunction
    public Object apply(Object obj) {
        SQLiteDatabase db = (SQLiteDatabase) obj;
        ContentValues values = new ContentValues();
        values.put("next_request_ms", updateId);
        String[] args = new String[2];
        transport.TransportInfo ctx = (transport.TransportInfo) this.context;
        args[0] = ctx.backendName;
        levels.PriorityLevel priority = ctx.priority;
        args[1] = String.valueOf(mapping.PriorityMapper.toValue(priority));
        // update returns the number of changed rows; fewer than one means no row exists for this
        // backend and priority, so a row is inserted with both key columns added to the
        // next_request_ms value.
        if (db.update("transport_contexts", values, "backend_name = ? and priority = ?", args) < 1) {
            values.put("backend_name", ctx.backendName);
            values.put("priority", Integer.valueOf(mapping.PriorityMapper.toValue(priority)));
            db.insert("transport_contexts", null, values);
        }
        return null;
    }

    @Override // app.download.Task
    public Object execute() throws IOException {
        long updateId = this.updateId;
        LogUploader logUploader = (LogUploader) this.context;
        Pair result;
        HttpUploadConnection uploadConnection = null;
        try {
            StringBuffer mainServerUrl = ContactsUpdater.getBaseUrl();
            // A null base URL gives a null url, which is still passed to the connection.
            String url = mainServerUrl == null ? null : mainServerUrl.append("/log_upload").toString();
            uploadConnection = new HttpUploadConnection("GET", 30000, url, false, true);
            result = logUploader.requestLogUpload(uploadConnection, updateId);

        } finally {
            // The disconnect runs even when the request throws; the null check covers a failure
            // while the connection is being built.
            if (uploadConnection != null) {
                uploadConnection.disconnect();
            }
        }
        return result;
    }

    public TransportJob(long updateId, Object context) {
        this.context = context;
        this.updateId = updateId;
    }
    public TransportJob(long updateId, transport.TransportInfo transportInfo) {
        this.updateId = updateId;
        this.context = transportInfo;
    }
}
