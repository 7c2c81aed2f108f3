/*
 * Single-method callback interface, invoked with no arguments through onDragStart.
 */
package ui.draggable;

public interface NoItemClickListener {
    void onDragStart();
}
