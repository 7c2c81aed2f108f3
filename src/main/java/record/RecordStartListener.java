/*
 * Callback for the start, cancellation and finish of a recording; onFinish carries the recording
 * time and two outcome flags.
 */
package record;

public interface RecordStartListener {

    void onCancel();

    void onFinish(long recordTime, boolean success, boolean fileNotFound);

    void onStart();
}
