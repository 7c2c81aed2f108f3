/*
 * Back-press handler for the business table widget preview. When enabled, it logs the press and
 * ends the activity through finishWithResult.
 */
package app.callbacks;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.util.Pair;

import com.dormeren.smartms.ui.activity.MyBusinessTableWidgetPreviewActivity;

import androidx.activity.OnBackPressedCallback;

public final class MyBusinessBackCallback extends OnBackPressedCallback {
    public final MyBusinessTableWidgetPreviewActivity activity;

    public MyBusinessBackCallback(MyBusinessTableWidgetPreviewActivity activity) {
        // The handler is created disabled, so it gets no back presses and default back handling
        // applies until something calls setEnabled(true).
        super(false);
        this.activity = activity;
    }


    @Override
    public void handleOnBackPressed() {
        LOGGER.d(Pair.create(MyBusinessTableWidgetPreviewActivity.class.getSimpleName(), "handleOnBackPressed"), "MY_BUSINESS", "handleOnBackPressed");
        activity.finishWithResult();
    }
}
