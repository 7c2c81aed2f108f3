/*
 * Callback that receives the adapter position of a clicked item.
 */
package app.ui.listeners;

public interface PositionClickListener {
    void onItemClick(int position);
}
