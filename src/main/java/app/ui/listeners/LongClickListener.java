/*
 * Forwards a long click to a PositionLongClickListener, with the position fixed at construction.
 */
package app.ui.listeners;

import android.view.View;

public final class LongClickListener implements View.OnLongClickListener {
    public final PositionLongClickListener callback;
    public final int position;

    @Override
    public final boolean onLongClick(View view) {
        // The callback's boolean goes back to Android, where true marks the long click as
        // consumed.
        return this.callback.onItemLongClick(this.position);
    }

    public LongClickListener(PositionLongClickListener callback, int position) {
        this.callback = callback;
        this.position = position;
    }
}
