/*
 * Back-press callback whose enabled state is set at construction. Its handler only reads
 * pendingFlags, so while enabled it takes back presses with no further effect.
 */
package app.callbacks;

import androidx.activity.OnBackPressedCallback;

public final class BackPressCallback extends OnBackPressedCallback {
    public final int pendingFlags;

    public final void handleOnBackPressed() {
        int pendingFlags = this.pendingFlags;
    }

    public BackPressCallback(int n, boolean bl) {
        super(bl);
        this.pendingFlags = n;
    }

    private final void restoreState() {}

    private final void dismissDialog() {}
}
