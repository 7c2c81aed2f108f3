/*
 * Runnable that calls one OnProcessUpdateListener callback with only a process UUID, picked by
 * eventType. Codes 0 to 4 map to last repeat read, cancel repeat success, cancel schedule success,
 * owner changed and take-the-lead failed. Any other value, such as 5, -1 or 99, goes to the
 * default case and calls processTakeTheLeadSuccess. Each case checks for a null listener, so a
 * task with no listener runs without effect.
 */
package app.process;

import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener;

public final class ProcessIdTask implements Runnable {
    public final int eventType;

    public final OnProcessUpdateListener listener;
    public final String processUuid;

    public ProcessIdTask(OnProcessUpdateListener listener, String processUuid, int eventType) {
        this.eventType = eventType;
        this.listener = listener;
        this.processUuid = processUuid;
    }

    @Override
    public void run() {
        switch (eventType) {
            case 0:
                if (listener != null) {
                    listener.processLastRepeatReadReceived(processUuid);
                }
                break;
            case 1:
                if (listener != null) {
                    listener.processCancelRepeatSuccess(processUuid);
                }
                break;
            case 2:
                if (listener != null) {
                    listener.processCancelScheduleSuccess(processUuid);
                }
                break;
            case 3:
                if (listener != null) {
                    listener.processOwnerChangedReceived(processUuid);
                }
                break;
            case 4:
                if (listener != null) {
                    listener.processTakeTheLeadFailed(processUuid);
                }
                break;
            // Any value outside 0 to 4 reports take-the-lead success, so callers must pass only
            // defined codes.
            default:
                if (listener != null) {
                    listener.processTakeTheLeadSuccess(processUuid);
                }
                break;
        }
    }
}
