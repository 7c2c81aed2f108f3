/*
 * Concrete ContactBaseViewHolder for a plain view, with viewType also fixed at 0.
 */
package app.contacts6;

import android.view.View;

public final class SimpleHolder extends ContactBaseViewHolder {
    public static final int viewType;

    static {
        viewType = 0;
    }

    public SimpleHolder(View view) {
        super(view);
    }
}
