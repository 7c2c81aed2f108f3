/*
 * Holder pairing a drawable with a fixed level, plus a mutable alpha starting at 0 and a view that
 * starts unset.
 */
package view.drawable;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class TabBadgeItem {
    public final Drawable drawable;
    public final int level;

    public int alpha = 0;
    public View view;

    public TabBadgeItem(Drawable drawable, int level) {
        this.level = level;
        this.drawable = drawable;
    }
}
