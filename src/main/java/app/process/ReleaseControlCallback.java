/*
 * Completes a release-control request for a process once the outcome arrives. On success it clears
 * the handler's pending work and rebuilds the process row from the stored metadata, clearing the
 * local-changes flag and refreshing label and recipients. It then empties the draft directory and
 * reports success. Errors and failures only clear the handler and report code 3 or 2. Storage
 * problems during success are logged and never turn the result into an error.
 */
package app.process;

import android.content.ContentValues;
import android.os.Handler;
import android.util.Pair;

import app.json.JsonSerializer;
import app.media.FileUtils;
import app.media.StringUtil;
import app.sip.request.BaseRequest;
import app.mybusiness.helper.MyBusinessFileStorage;
import core.SdkEnvironment;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.mybusiness.BusinessErrorReporter;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper;
import com.dormeren.smartms.lib.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the result of the release control request.
 */
public final class ReleaseControlCallback extends DataProvider {
    public final ProcessManager processManager;
    public final Handler handler;
    public final ProcessItem item;
    public final STWOperationCallback callback;

    /**
     * Constructor.
     */
    public ReleaseControlCallback(ProcessManager processManager, Handler handler, ProcessItem item, STWOperationCallback callback) {
        super(24);

        this.processManager = processManager;
        this.handler = handler;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object data) {
        Logger.i(Pair.create("ProcessManager", "releaseTheControl"), "MY_BUSINESS_PROCESS", "Process owner request successfully sent");

        // Null clears every queued callback and message on the handler, so nothing pending there
        // runs after this result.
        handler.removeCallbacksAndMessages(null);

        String recipients = null;
        final ContentValues cv = new ContentValues();
        // The flag is put before any read, so it is reset even when the metadata is missing or
        // cannot be parsed.
        cv.put("has_local_changes", 0);
        // Reads the metadata of the item's current version. An empty result skips parsing, so only
        // the flag is written.
        final String content = MyBusinessFileStorage.readProcessMetaData(item.getCurrentVersion(), item.getProcessUUID(), false);
        if (!StringUtil.isEmpty(content)) {
            try {
                JSONObject object = new JSONObject(content);
                // When Label is absent, optString returns its default, and that default is still
                // written to the label column below.
                String label = object.optString("Label");
                // The recipients column is only touched when the key exists. An explicit JSON null
                // or a non-array value passes this check, optJSONArray then returns null, and
                // recipients is written as null.
                if (object.opt("Recipients") != null) {
                    JSONArray array = object.optJSONArray("Recipients");
                    if (array != null) {
                        JsonSerializer serializer = new JsonSerializer();
                        // Round-trips the array through the serializer, so the stored text is the
                        // serializer's own JSON form of the list.
                        List list = (List) serializer.fromJson(List.class, array.toString());
                        if (list != null) {
                            recipients = serializer.toJson(list);
                        }
                    }
                    cv.put("recipients", recipients);
                }
                cv.put("label", label);
            } catch (JSONException e) {
                STWLoggerHelper.LOGGER.e(Pair.create("ProcessManager", "handleReleaseControlSucceed"), e, "MY BUSINESS", "an error occurred ");
            }
        }
        // Updates the row by uuid using the SDK-wide context, whereas the cancel callbacks update
        // through the item and their own context.
        NotificationHelper.getInstance().updateProcessByUuid(SdkEnvironment.sdkState.context, item.getProcessUUID(), cv);

        try {
            // Removes this process's draft files. An IOException or IllegalArgumentException is
            // only logged, and success is still reported afterwards.
            FileUtils.cleanDirectory(new File(MyBusinessFileStorage.getDraftDirectoryPath(item.getProcessUUID())));
        } catch (IOException | IllegalArgumentException e) {
            Logger.e(Pair.create("ProcessManager", "constructCallBack"), e, "MY_BUSINESS_PROCESS", "Error when trying to clear draft directory!");
        }

        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onError(BaseRequest request, int errorCode) {
        Logger.w(Pair.create("ProcessManager", "releaseTheControl"), "MY_BUSINESS_PROCESS", "Process owner request error");
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            BusinessErrorReporter.reportError(3, "An error occurred while sending release controle request!", callback);
        }
    }

    @Override
    public void onFailure(String data) {
        Logger.w(Pair.create("ProcessManager", "releaseTheControl"), "MY_BUSINESS_PROCESS", "Process owner request failed");
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            BusinessErrorReporter.reportError(2, "An error occurred while sending release control request!", callback);
        }
    }
}
