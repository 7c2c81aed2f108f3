/*
 * Handles item picks in the two single choice auto deletion dialogs of the storage settings. The
 * mode chosen at construction selects the dialog: 0 for the My Business dialog, any other value
 * for the general one. Both paths store the picked position in an AtomicInteger that the creator
 * passes in and still holds, enable the dialog's positive button, and log the stored value.
 */
package app.settings;

import android.content.DialogInterface;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.concurrent.atomic.AtomicInteger;

import android.app.AlertDialog;

// Dialog list item click listener.
public final class AutoDeletionOptionListener implements  DialogInterface.OnClickListener {

     /**
      * Chooses the log tags only; both switch branches otherwise act the same way.
      */
     public final int mode;
     public final SettingStorageFragment fragment;
     /**
      * Shared with the creator, so code holding the same AtomicInteger sees the latest pick once
      * the listener writes it.
      */
     public final AtomicInteger selectedPosition;


     public AutoDeletionOptionListener(SettingStorageFragment fragment,AtomicInteger selectedPosition,int mode)
     {
      this.mode = mode;
      this.fragment =fragment;
      this.selectedPosition = selectedPosition;
     }

     @Override
    public void onClick(DialogInterface dialogInterface, int itemPosition) {
        // Only 0 is matched explicitly, so any other mode value falls to the default branch.
        switch (this.mode)
        {
            case 0:
                {
                    // When the fragment is not attached the pick is dropped: the position is not
                    // stored and the button keeps its state.
                    if (!this.fragment.isAdded()) {
                        STWLoggerHelper.LOGGER.e(Pair.create("SettingStorageFragment", "showMyBusinessAutoDeletionOptionsDialog"), "SETTINGS|SETTINGS_USER", "My Business AutoDeletion Options Dialog  : OnCheckedChangeListener : fragment not yet attached to the activity");
                    } else {
                        // The stored value is the index of the clicked list item, so picking the
                        // third entry stores 2.
                        this.selectedPosition.set(itemPosition);
                        ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        STWLoggerHelper.LOGGER.d(Pair.create("SettingStorageFragment", "showMyBusinessAutoDeletionOptionsDialog"), "SETTINGS|SETTINGS_USER", "My Business AutoDeletion Options Dialog :TempAutoDeletionOptionsPosition Value : " + this.selectedPosition.get());
                    }
                }
                break;
            // Same steps as case 0 with different log labels; a pick enables the positive button,
            // so confirming is possible only after an item has been chosen.
            default:
                // Option selected in the auto deletion options dialog.
                {
                    if (!this.fragment.isAdded()) {
                        STWLoggerHelper.LOGGER.e(Pair.create("SettingStorageFragment", "showAutoDeletionOptionsDialog"), "SETTINGS|SETTINGS_USER", "AutoDeletion Options Dialog  : OnCheckedChangeListener : fragment not yet attached to the activity");
                    } else {
                        this.selectedPosition.set(itemPosition);
                        ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        STWLoggerHelper.LOGGER.d(Pair.create("SettingStorageFragment", "showAutoDeletionOptionsDialog"), "SETTINGS|SETTINGS_USER", " AutoDeletion Options Dialog :TempAutoDeletionOptionsPosition Value : " + this.selectedPosition.get());
                    }
                }
                break;
        }

    }

}
