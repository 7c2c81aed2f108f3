/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package record;

public interface ToggleModeCallback {

    void onTriggered();
}
