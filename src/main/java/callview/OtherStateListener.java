package callview;

/**
 * Group call view that is told each new value of the boolean OtherStateCollector collects.
 */
public interface OtherStateListener {
    void onOtherStateChanged(boolean value);
}
