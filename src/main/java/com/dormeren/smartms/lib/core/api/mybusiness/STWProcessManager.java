package com.dormeren.smartms.lib.core.api.mybusiness;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper;

import org.json.JSONObject;

import app.media.StringUtil;
import app.mybusiness.process.AttachmentDeleter;
import app.process.ProcessManager;
import app.util6.Preconditions;
import com.dormeren.smartms.lib.core.data.item.mybusiness.StartStopDistance;
import geolocation2.MyBusinessGeolocationService;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * Singleton facade for the process screens written in Java: process lookups, the stored
 * template/values JSON and process attachment files. It keeps no state of its own; the work is
 * done by the process store (NotificationHelper) and the process managers.
 */
public class STWProcessManager {

    private static STWProcessManager instance;

    private STWProcessManager() {
    }

    public static synchronized STWProcessManager getInstance() {
        if (instance == null) {
            instance = new STWProcessManager();
        }
        return instance;
    }

    /** The stored process with this UUID, or null. */
    public ProcessItem getProcessByUuid(Context context, String processUUID) {
        return NotificationHelper.getInstance().getProcessByUuid(processUUID);
    }

    /** The content URI of a file attached to the process, or null when it is not found. */
    public Uri getAttachmentFileUri(String processUUID, String fileName) {
        return STWMBAttachmentManager.getInstance().getAttachmentUriFromProcess(processUUID, fileName, null);
    }

    /** The local path of a file attached to the process (or to its temp copy), or null. */
    public String getAttachmentFilePath(String processUUID, String fileName) {
        return ProcessManager.getAttachmentFilePath(processUUID, fileName);
    }

    public JSONObject getProcessTemplateJson(Context context, String processUUID) {
        return ProcessManager.getProcessTemplateJson(context, processUUID);
    }

    public JSONObject getProcessDataJson(Context context, String processUUID) {
        return ProcessManager.getProcessDataJson(context, processUUID);
    }

    public JSONObject getProcessDataJsonByVersion(String processUUID, int version) {
        return app.mybusiness.process.ProcessManager.getProcessDataJsonByVersion(version, processUUID);
    }

    public void saveProcess(Context context, String processUUID, String processName, JSONObject values,
                            String[] recipients, STWOperationCallback callback) {
        ProcessManager.saveProcess(context, processUUID, processName, values, recipients, callback);
    }

    /** Stores the sort type of the tab; 0 removes it. */
    public void setSortType(Context context, int tab, int sortType) {
        app.mybusiness.process.ProcessManager.setSortType(context, sortType, tab);
    }

    /**
     * Saves the bitmap under fileName in the process's attachments, off the caller's thread; the
     * callback (may be null) gets the saved path, or error 8 when the file cannot be saved.
     */
    public void addAttachment(Context context, String processUUID, Bitmap bitmap, String fileName,
                              STWAddAttachmentCallback callback) {
        new Thread(() -> {
            String path = Preconditions.saveAttachmentBitmap(processUUID, bitmap, fileName);
            if (callback == null) {
                return;
            }
            if (StringUtil.isBlank(path)) {
                callback.onError(new MyBusinessError(8, "Cannot save the file"));
            } else {
                callback.onSuccess(path);
            }
        }).start();
    }

    /** Deletes an attachment file of the process; false when the process or the file is not found. */
    public boolean deleteAttachment(Context context, String processUUID, String fileName) {
        try {
            Object deleted = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> new AttachmentDeleter(context, processUUID, fileName).delete(continuation));
            return Boolean.TRUE.equals(deleted);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** Starts measuring the distance covered for a start/stop widget of the process. */
    public void registerStartStopWidgetToLocationService(Context context, String processUUID, String widgetUUID) {
        MyBusinessGeolocationService.getInstance().addStartWidget(context, processUUID, widgetUUID);
    }

    /**
     * Stops measuring for the widget and returns what was measured, or null when it was not
     * registered; the location updates stop with the last widget.
     */
    public StartStopDistance unregisterStartStopWidgetToLocationService(Context context, String processUUID, String widgetUUID) {
        synchronized (MyBusinessGeolocationService.lock) {
            if (MyBusinessGeolocationService.widgetDistances == null) {
                return null;
            }
            StartStopDistance distance = (StartStopDistance) MyBusinessGeolocationService.widgetDistances.remove(processUUID + ";" + widgetUUID);
            if (MyBusinessGeolocationService.widgetDistances.isEmpty()) {
                MyBusinessGeolocationService.getInstance().stopService();
            }
            return distance;
        }
    }
}
