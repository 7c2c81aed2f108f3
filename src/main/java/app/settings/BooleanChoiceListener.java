/*
 * Records each tick or untick from a multi-choice dialog into the boolean array passed in, at the
 * clicked row's index. Every type value, including unknown ones, stores the same way.
 */
package app.settings;

import android.content.DialogInterface;

public final class BooleanChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final int type;
    /**
     * The constructor keeps the caller's array reference rather than a copy, so the caller sees
     * each change; a row index outside its length throws ArrayIndexOutOfBoundsException.
     */
    public final boolean[] checked;

    public BooleanChoiceListener(boolean[] zArr, int i) {
        this.type = i;
        this.checked = zArr;
    }

    @Override // android.content.DialogInterface.OnMultiChoiceClickListener
    public final void onClick(DialogInterface dialogInterface, int i, boolean z) {
        switch (this.type) {
            case 0:
                this.checked[i] = z;
                return;
            case 1:
                this.checked[i] = z;
                return;
            case 2:
                this.checked[i] = z;
                return;
            case 3:
                this.checked[i] = z;
                return;
            default:
                this.checked[i] = z;
                return;
        }
    }
}
