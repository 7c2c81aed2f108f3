package calling.ui;

/**
 * Parent of CallInfoView; every implementer also gets all BaseCallback methods.
 */
public interface TransferCallView extends BaseCallback {

    void setPending(boolean b);

    void onCallStopped();

    void onCallReady();
}
