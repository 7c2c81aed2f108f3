/*
 * Finishes the download of a process preview started from SettingOptionsFragment. Both outcomes
 * first dismiss the progress dialog. On error only a warning is logged; on success
 * ProcessFormActivity is started with processUuid and entrance type 39. Both call requireActivity,
 * which throws IllegalStateException if the fragment is no longer attached when the download ends.
 */
package app.settings;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity;
import app.dialog.ProgressDialogs;
import mybusiness.ProcessPreviewListener;

/**
 *
 * This listener is used to open the process preview after the file have been downloaded.
 **/
public final class PreviewProcessCallback implements ProcessPreviewListener {

    public final SettingOptionsFragment fragment;
    public final String processUuid;

    public PreviewProcessCallback(SettingOptionsFragment fragment, String processUuid) {
        this.fragment = fragment;
        this.processUuid = processUuid;
    }

    @Override
    public final void onError() {
        SettingOptionsFragment fragment = this.fragment;
        LOGGER.w(Pair.create("SettingOptionsFragment", "handleDownloadPreviewProcess"), "MY_BUSINESS_PROCESS", "download process preview failed");
        ProgressDialogs.dismiss(fragment.requireActivity());
    }

    @Override
    public final void onSuccess() {
        SettingOptionsFragment fragment = this.fragment;
        String processId = processUuid;
        ProgressDialogs.dismiss(fragment.requireActivity());
        Context context = fragment.requireActivity();
        LOGGER.i(Pair.create("MyBusinessNavigationManager", "openPreviewProcess"), "MY_BUSINESS" , "Start ProcessFormActivity for preview process");
        Intent intent = new Intent(context, ProcessFormActivity.class);
        intent.putExtra("ENTRANCE_TYPE", 39);
        intent.putExtra("process_uuid", processId);
        // NEW_TASK lets the start work from a non-activity context. CLEAR_TOP closes any
        // activities above an existing ProcessFormActivity on the task instead of stacking another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
