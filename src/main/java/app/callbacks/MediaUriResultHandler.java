/*
 * Progress callback for forwarding a previewed attachment to several conversations. Each call gets
 * the running sent and failed counts and updates the progress display against the number of
 * forward items. When the counts add up to that number, it hides the progress and returns to the
 * main screen with the forward selection flag. A pair of -1 counts hides the progress and shows a
 * short toast.
 */
package app.callbacks;

import android.util.Pair;
import android.widget.Toast;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.MediaUriPreviewActivity;

import java.util.List;

import kotlin.jvm.functions.Function2;

/**
 * Handles the forward result of a media preview ({@code kind} 0; the contact sub-item autofill
 * kind was built by nothing and is dropped).
 */
public final class MediaUriResultHandler implements Function2 {

    /**
     * 0 handles forward progress (the only kind built).
     */
    public final int kind;
    /**
     * These fields are typed Object and cast in invoke: activity must be a
     * MediaUriPreviewActivity, forwardItems a List and forwardSelection a Boolean, or the cast
     * throws.
     */
    public final Object activity;
    public final Object forwardItems;
    public final Object forwardSelection;

    public MediaUriResultHandler(Object activity, Object forwardItems, int kind, Object forwardSelection) {
        this.kind = kind;
        this.activity = activity;
        this.forwardItems = forwardItems;
        this.forwardSelection = forwardSelection;
    }

    @Override
    public final Object invoke(Object sentCount, Object failedCount) {
        switch (kind) {
            case 0: {
                int defaultFlags = MediaUriPreviewActivity.DEFAULT_VALUE;
                MediaUriPreviewActivity activity = (MediaUriPreviewActivity) this.activity;
                Integer sentCountInt = (Integer) sentCount;
                Integer failedCountInt = (Integer) failedCount;
                STWLoggerHelper.LOGGER.d(Pair.create(MediaUriPreviewActivity.class.getSimpleName(), "handleSelectConversationResult"), "MESSAGE", " number of conversations sent successfully = " + sentCountInt + "and unsuccessfully = " + failedCountInt + "mAttachmentUri" + activity.attachmentUri);
                activity.showForwardProgress(Boolean.TRUE, sentCountInt, ((List) forwardItems).size());
                // With 3 items, 2 sent plus 1 failed make 3, so the progress hides and the screen
                // returns to the main activity. 2 sent and 0 failed only update the progress.
                if (sentCountInt + failedCountInt == ((List) forwardItems).size()) {
                    activity.showForwardProgress(Boolean.FALSE, sentCountInt, ((List) forwardItems).size());
                    activity.returnToMainActivity((Boolean) forwardSelection);
                }
                // The -1 pair sums to -2, which never equals a list size, so only this branch
                // handles it.
                if (sentCountInt == -1 && failedCountInt == -1) {
                    activity.showForwardProgress(Boolean.FALSE, sentCountInt, ((List) forwardItems).size());
                    Toast.makeText(activity, 2132018803, Toast.LENGTH_SHORT).show();
                }
                return null;
            }
        }
        // Only kind 0 is built (MediaUriPreviewActivity's forward progress).
        return null;
    }
}
