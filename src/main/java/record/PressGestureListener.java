package record;

import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.ui.view.message.record.RecordButton;

/**
 * Forwards long presses on a RecordButton to its long-click record listener.
 */
public final class PressGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final RecordButton button;


    public PressGestureListener(RecordButton button) {
        this.button = button;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        STWLoggerHelper.LOGGER.i(Pair.create("RecordButton", "mOnLongGestureDetector"), "CUSTOM_VIEW",
                "onLongPress Record Button");
        RecordButton buttonR = this.button;
        // Forwards only when a listener is set, and either the view is recording or the button is in
        // mode 1 with a popup while audio is recording.
        if (((1 == buttonR.userMode && buttonR.shouldShowPopup &&
                STWAttachmentManager.getInstance().isRecordingAudio()) || buttonR.recordView.startRecorded) &&
                buttonR.getOnLongClickRecordClickListener() != null) {
            buttonR.getOnLongClickRecordClickListener().onLongClick(buttonR);
        }
    }
}
