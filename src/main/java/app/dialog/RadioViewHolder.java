/*
 * Caches a row's radio button on the row view's tag, so recycled rows skip the view lookup.
 */
package app.dialog;

import android.widget.RadioButton;

public final class RadioViewHolder {
    public RadioButton radioButton;

    public RadioViewHolder() {
    }
}
