/*
 * Single-choice dialog listener for CustomizeAppFragment. The constructor's which picks the field
 * that receives the tapped position: selectedPageIndex for 0, myBusinessTabIndex for any other
 * value.
 */
package app.settings;

import android.content.DialogInterface;

public final class ChoiceDialogClickListener implements DialogInterface.OnClickListener {

    private final int which;
    private final CustomizeAppFragment owner;

    public ChoiceDialogClickListener(final CustomizeAppFragment owner, final int which) {
        this.which = which;
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int position) {
        // Example: a listener built with which = 2 stores position 3 into myBusinessTabIndex.
        switch (which) {
            case 0:
                owner.selectedPageIndex = position;
                break;
            default:
                owner.myBusinessTabIndex = position;
                break;
        }
    }
}
