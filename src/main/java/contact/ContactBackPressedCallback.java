/*
 * Handles back presses on the contact screen in order of priority. A visible search view is
 * cancelled first, and the method stops there. Otherwise, if a selection state exists and
 * selection mode is on, selection mode may be turned off.
 */
package contact;

import android.util.Pair;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class ContactBackPressedCallback extends OnBackPressedCallback {

    public final ContactFragment fragment;

    public ContactBackPressedCallback(ContactFragment fragment) {
        // Starts disabled, so handleOnBackPressed runs only after setEnabled(true) is called on
        // this callback.
        super(false);
        this.fragment = fragment;
    }

    @Override
    public final void handleOnBackPressed() {
        STWLoggerHelper.LOGGER.d(Pair.create("ContactFragmentKt", "handleOnBackPressed"), "CONTACT", "Back pressed");

        if (fragment.searchView != null && fragment.searchView.getVisibility() == View.VISIBLE) {
            fragment.cancelSearch();
            return;
        }

        // True only for selectionAction 3 without instant PTT. In that mode, selection mode is
        // left only when at least one item is selected.
        boolean selectionAsOne = false;
        if (fragment.selectionAction == 3 && !fragment.instantPtt) {
            selectionAsOne = true;
        }

        // Without a selection state there is nothing to leave.
        if (fragment.selectionState == null) {
            return;
        }

        // Example: with action 3, instantPtt false, selection on and no items, the call is
        // skipped. With action 2 and selection on, it runs whether or not there are items.
        if (((fragment.selectionState.selectionEnabled.get() && selectionAsOne && !fragment.selectionState.items.isEmpty())) || (fragment.selectionState.selectionEnabled.get() && !selectionAsOne)) {
            fragment.updateSelectionMode(false);
        }
    }

}
