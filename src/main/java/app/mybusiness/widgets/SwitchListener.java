/*
 * Callback told the new on or off state of a switch.
 */
package app.mybusiness.widgets;

public interface SwitchListener {
    void onSwitch(boolean on);
}
