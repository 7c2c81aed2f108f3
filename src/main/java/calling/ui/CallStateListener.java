package calling.ui;

/**
 * Adds name and subtitle setters to onConnected and onDisconnected.
 */
public interface CallStateListener extends CallConnectionView {

    void setDisplayName(String contactName);

    void setSubtitle(String subtitle);

}
