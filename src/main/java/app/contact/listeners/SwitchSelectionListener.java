/*
 * Single-method callback interface that receives a position as an int.
 */
package app.contact.listeners;

public interface SwitchSelectionListener {
    void onSwitchSelected(int position);
}
