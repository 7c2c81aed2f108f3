/*
 * Keeps the image editor's save button in step with its change state. Each change notification is
 * logged under MY_BUSINESS, and its flag goes straight to the activity's setSaveButtonEnabled. The
 * button is enabled when the editor reports changes and disabled when it reports none.
 */
package app.processform;

import logging.LogHelper;
import android.util.Pair;

import text.StringFormatter;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.mybusiness.activity.ImageEditActivity;
import photoeditor.fragment.EditorCallback;

public final class ImageEditChangeListener implements EditorCallback {

    public final ImageEditActivity activity;

    public ImageEditChangeListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEditorChanged(boolean hasChanges) {
        LogHelper.logValue("hasChanges : ", hasChanges, STWLoggerHelper.LOGGER,
                Pair.create("ImageEditActivity", "onEditorChanged"),
                "MY_BUSINESS");
        activity.setSaveButtonEnabled(hasChanges);
    }
}
