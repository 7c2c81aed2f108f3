package calling.ui;

/**
 * Parent of CallInfoView; every implementer also gets all BaseCallback methods.
 */
public interface TransferCallView extends BaseCallback {

    void onTransferAvailable(boolean canTransfer);

    /** The user initiated the transfer. */
    void callInitiator();

    /** The user is the transferor, calling the transfer target. */
    void callTransferorCalling();
}
