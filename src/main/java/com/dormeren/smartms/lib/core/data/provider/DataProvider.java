package com.dormeren.smartms.lib.core.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import app.contacts.LocalDao;
import app.storage.SecureFileStorage;
import app.storage2.AppStorage;
import app.sip.request.BaseRequest;

import com.dormeren.smartms.lib.core.data.item.TemplateItem;

import com.dormeren.smartms.lib.logger.Logger;

import java.io.File;
import java.util.UUID;

/**
 * Receives the result of a SIP request (see RequestContext and ResultCallback): onSuccess with the
 * parsed response, onFailure with the server's failure text, onError when the request could not
 * be delivered. Used as is, it is a fire-and-forget callback that only logs the outcome; the
 * request callbacks extend it and override what they handle.
 *
 * The shared instance (getInstance) is also the data access point of the sync table and of the
 * process templates, whose work stands in LocalDao and in the template provider.
 */
public class DataProvider {

    private static DataProvider instance;

    /** The sync-table data access (LocalDao keeps all its members in its companion). */
    public final LocalDao.Companion localDao = LocalDao.Companion;

    public static synchronized DataProvider getInstance() {
        if (instance == null) {
            instance = new DataProvider();
        }
        return instance;
    }

    /**
     * Stores a received sync payload (JSON) of the given sync type for the sync task that reads the
     * rows of that type: the JSON goes to a file of the sync directory (secure storage), and the row
     * names that file, as the sync engine (SyncTask.doSync) and LocalDao.querySyncListByType read it.
     */
    public void insertSyncJson(int syncType, String json) {
        if (json == null) {
            Logger.w(Pair.create("LocalSyncDao", "insertSyncJSON"), "SYNC", "Insert sync JSON content : content is null");
            return;
        }
        String filePath = new File(AppStorage.getSyncDir(), UUID.randomUUID().toString()).getPath();
        try {
            new SecureFileStorage().write(json, filePath, false);
        } catch (Exception e) {
            Logger.e(Pair.create("LocalSyncDao", "insertSyncJSON"), e, "SYNC", "Insert sync JSON content : the content could not be written");
            return;
        }
        LocalDao.insertSyncJson(syncType, 0, filePath);
    }

    public TemplateItem getTemplateByUuid(String templateUuid) {
        return AudioOutputItemBinding.getInstance().getProcessTemplateByTemplateUUID(templateUuid);
    }

    public long updateTemplate(Context context, TemplateItem templateItem, ContentValues values) {
        return AudioOutputItemBinding.getInstance().updateProcessTemplate(context, templateItem, values);
    }

    /** Which calling site built this callback; only shown in the log. */
    public final int requestKind;

    public DataProvider() {
        this(0);
    }

    /** The messages loader this callback reports to (kind 7), or null. */
    public final Object loader;

    public DataProvider(int kind) {
        this(null, kind);
    }

    public DataProvider(Object loader, int kind) {
        this.loader = loader;
        this.requestKind = kind;
    }

    public void onSuccess(Object result) {
        Logger.d(Pair.create("DataProvider", "onSuccess"), "SIP", "request " + requestKind + " succeeded");
    }

    public void onFailure(String message) {
        Logger.w(Pair.create("DataProvider", "onFailure"), "SIP", "request " + requestKind + " failed: " + message);
    }

    public void onError(BaseRequest request, int errorCode) {
        Logger.w(Pair.create("DataProvider", "onError"), "SIP", "request " + request + " error " + errorCode);
    }
}
