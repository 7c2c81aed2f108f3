package com.dormeren.smartms.lib.core.api.mybusiness;

import android.content.Context;
import android.net.Uri;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper;

import org.json.JSONObject;

import app.process.ProcessManager;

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
}
