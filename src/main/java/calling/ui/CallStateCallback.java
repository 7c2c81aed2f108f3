package calling.ui;

/**
 * Adds the call being put on hold and resumed to the CallConnectionView callbacks.
 */
public interface CallStateCallback extends CallConnectionView {

    void onHold();

    void onResume();

}
