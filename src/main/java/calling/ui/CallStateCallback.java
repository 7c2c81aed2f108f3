package calling.ui;

/**
 * Adds onResume and onPause to the CallConnectionView callbacks.
 */
public interface CallStateCallback extends CallConnectionView {

    void onResume();

    void onPause();

}
