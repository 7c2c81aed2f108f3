/*
 * Long-click callback whose boolean result tells whether the click was handled.
 */
package app.ui.listeners;

public interface PositionLongClickListener {
    boolean onItemLongClick(int position);
}
