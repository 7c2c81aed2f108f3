/*
 * Position-based drag hooks: draggable and drop checks, move notice, reset.
 */
package app.process2;

public interface ItemActionListener {
    void reset();

    boolean isDraggable(int position);

    void onItemMoved(int position);

    boolean canDrop(int position);
}
