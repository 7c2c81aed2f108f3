/*
 * Click listener that forwards a view click to toggleOverlay on its CustomChannelFragment.
 */
package app.settings;

import android.view.View;

public final class ClickForwarder implements View.OnClickListener {
    public final CustomChannelFragment owner;
    public final int kind;


    public ClickForwarder(CustomChannelFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Both branches call toggleOverlay, so the outcome is the same for every kind value.
        switch (kind) {
            case 0:
                owner.toggleOverlay();
                break;
            default:
                owner.toggleOverlay();
                break;
        }

    }
}
