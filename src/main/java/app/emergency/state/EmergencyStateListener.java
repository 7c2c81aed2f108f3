/*
 * Callbacks for delay, state and filter changes, each given an int.
 */
package app.emergency.state;

public interface EmergencyStateListener {
    void onDelayChanged(int value);

    void onEmergencyStateChanged(int value);

    void onFilterChanged(int value);
}
