/*
 * Base callbacks plus reporting whether the call is being recorded.
 */
package calling.ui;

public interface RecordingView extends BaseCallback {

    void setRecording(boolean isRecording);
}
