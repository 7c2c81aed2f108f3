/*
 * Callback for taps and long presses on a file picker row, which is identified by its adapter
 * position.
 */
package file.picker;

public interface ItemClickListener {
    void onClick(int index);

    void onItemLongClick(int index);
}
