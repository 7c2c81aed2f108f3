package app.contact.listeners;

/**
 * Listener for contact filter.
 */
public interface ContactFilterSwitchListener {

    /**
     * Called with the position of the newly chosen filter.
     */
    void onFilterSwitched(int position);
}
