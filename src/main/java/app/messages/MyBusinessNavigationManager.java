/*
 * Starts ProcessFormActivity from any context, either to reopen a stored process by UUID or to
 * create one from a template UUID. The two paths differ in the ENTRANCE_TYPE extra (27 to reopen,
 * 26 to create) and in the key of the UUID extra. Both add NEW_TASK and CLEAR_TOP, so a
 * non-activity context can launch the form and any activities above an existing instance are
 * cleared.
 */
package app.messages;

import logging.LogHelper;
import app.util.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.widget.Toast;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess;
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity;
import text.StringFormatter;

/**
 * Helpers for launching {@code ProcessFormActivity} in create vs resume mode, with an empty-UUID check.
 */
public abstract class MyBusinessNavigationManager {

    private static final String TAG = "MyBusinessNavigationManager";

    /**
     * Opens {@code ProcessFormActivity} for an existing process, unless the process is flagged as lacking its attachment.
     */
    public static void openExistingProcess(Context context, String processUUID) {
        String methodName = "openExistingProcess";

        // An empty UUID only logs a warning and returns; nothing is started.
        if (StringUtils.isEmpty(processUUID)) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, methodName), "MY_BUSINESS", "processUUID is null");
            return;
        }

        LogHelper.logValue("Start ProcessFormActivity for process uuid = ", processUUID, STWLoggerHelper.LOGGER, Pair.create(TAG, methodName), "MY_BUSINESS");
        STWProcess process = STWProcessApi.INSTANCE.getProcessByUUID(context, processUUID);
        // A process whose getSyncAttachmentAvailable() is 1 is blocked with a short toast naming
        // its label; a process that is not found (null) still launches the form.
        if (process != null && process.getSyncAttachmentAvailable() == 1) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, methodName), "MY_BUSINESS", "process without attachmentID");
            Toast.makeText(context, context.getString(com.dormeren.smartms.R.string.message_form_start_blocked_due_to_missing_data, process.getLabel()), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, ProcessFormActivity.class);
        intent.putExtra("ENTRANCE_TYPE", 27);
        intent.putExtra("process_uuid", processUUID);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Opens {@code ProcessFormActivity} to create a process from the given template.
     */
    public static void openProcessCreationActivity(Context context, String processResourceUUID) {
        String methodName = "openProcessCreationActivity";
        // concat is called on the literal, so a null UUID throws NullPointerException here before
        // any intent is built; this path makes no empty check.
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, methodName), "MY_BUSINESS", "Start ProcessFormActivity for processResource with id = ".concat(processResourceUUID));

        Intent intent = new Intent(context, ProcessFormActivity.class);
        intent.putExtra("ENTRANCE_TYPE", 26);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("template_uuid", processResourceUUID);
        context.startActivity(intent);
    }
}
