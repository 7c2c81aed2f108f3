/*
 * Per-position hooks for whether an item can move, which layout it uses, binding its view, and
 * reporting a move.
 */
package adapter;

import android.view.View;

public interface ItemTouchCallback {

    boolean isMovable(int position);

    void bindItemView(int position, View view);

    void onItemDecorated(View view, int previousPosition, int newPosition);

    int getItemLayout(int position);
}
