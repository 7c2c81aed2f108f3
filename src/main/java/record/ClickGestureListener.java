/*
 * Gesture listener for a RecordButton that logs every down event. It checks two conditions: the
 * button's callback says recording is not possible, or the button does not allow recording. In
 * either case it performs a normal click, marks the button as unable to record and consumes the
 * event.
 */
package record;

import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.message.record.RecordButton;

public final class ClickGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final RecordButton button;

    public ClickGestureListener(RecordButton button) {
        this.button = button;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        STWLoggerHelper.LOGGER.i(Pair.create("RecordButton", "mOnClickGestureDetector"), "CUSTOM_VIEW", "Record Button is called");
        RecordButton buttonR = this.button;
        // Both branches do the same: a plain click, with recording turned off on the button.
        if (!buttonR.getCanRecordCallback().canRecord()) {
            buttonR.callOnClick();
            buttonR.setCanRecord(false);
            return true;
        } else if (!buttonR.isRecordAllowed()) {
            buttonR.callOnClick();
            buttonR.setCanRecord(false);
            return true;
        }
        // When recording is possible, the event is left unconsumed.
        return false;
    }
}
