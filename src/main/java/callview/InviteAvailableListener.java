package callview;

/**
 * Group call view that shows or hides its invite action as the view model's invite availability
 * changes (InviteAvailableCollector passes each value on).
 */
public interface InviteAvailableListener {
    void onInviteAvailableChanged(boolean isInviteAvailable);
}
