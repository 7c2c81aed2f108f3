package adapter;

import android.view.View;

/**
 * Hooks used while items are touched and moved.
 */
public interface ItemTouchCallback {

    boolean isDimensionChanging(int position);

    void bindViewHolder(int position, View view);

    void onItemDecorated(View view, int previousPosition, int newPosition);

    int getLayoutId(int position);
}
