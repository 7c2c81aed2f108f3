/*
 * Handles a button press on the storage settings auto-deletion dialogs by telling the waiting
 * switch listener that the choice was declined, then logging the press. The type passed at
 * construction fixes the behaviour: 0 and 1 take the same path, and any other value takes a third
 * path with different log tags. Each path first checks that the fragment is still added, and skips
 * the callback entirely when it is not.
 */
package app.settings;

import android.content.DialogInterface;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.ConfirmationCallback;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;

public final class AutoDeletionDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick; every value other than 0 and 1 falls to the default branch.
     */
    public final int type;
    /**
     * May be null; every branch checks it before calling.
     */
    public final ConfirmationCallback callback;
    public final SettingStorageFragment fragment;

    public AutoDeletionDialogClickListener(SettingStorageFragment settingStorageFragment, SwitchResponseRevertListener switchResponseRevertListener, int i) {
        this.type = i;
        this.fragment = settingStorageFragment;
        this.callback = switchResponseRevertListener;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        SettingStorageFragment settingStorageFragment = this.fragment;
        ConfirmationCallback confirmationCallback = this.callback;
        // The button index passed to onClick is ignored, so whichever button this listener is
        // attached to behaves as a cancel.
        switch (this.type) {
            case 0:
                // The callback is told false only while the fragment is attached; a detached
                // fragment leaves the callback uncalled, and only an error is logged.
                if (settingStorageFragment.isAdded()) {
                    if (confirmationCallback != null) {
                        confirmationCallback.onConfirmed(false);
                    }
                    STWLoggerHelper.LOGGER.i(Pair.create("SettingStorageFragment", "showAutoDeletionOptionsDialog"), "SETTINGS|SETTINGS_USER", " AutoDeletion Options Dialog  : cancel button is pressed ");
                    break;
                } else {
                    STWLoggerHelper.LOGGER.e(Pair.create("SettingStorageFragment", "showAutoDeletionOptionsDialog"), "SETTINGS|SETTINGS_USER", "AutoDeletion Options Dialog  : OnDialogAskAgainListener (negative button) : fragment not yet attached to the activity");
                    break;
                }
            case 1:
                if (settingStorageFragment.isAdded()) {
                    if (confirmationCallback != null) {
                        confirmationCallback.onConfirmed(false);
                    }
                    STWLoggerHelper.LOGGER.i(Pair.create("SettingStorageFragment", "showAutoDeletionOptionsDialog"), "SETTINGS|SETTINGS_USER", " AutoDeletion Options Dialog  : cancel button is pressed ");
                    break;
                } else {
                    STWLoggerHelper.LOGGER.e(Pair.create("SettingStorageFragment", "showAutoDeletionOptionsDialog"), "SETTINGS|SETTINGS_USER", "AutoDeletion Options Dialog  : OnDialogAskAgainListener (negative button) : fragment not yet attached to the activity");
                    break;
                }
            default:
                // Same outcome as types 0 and 1, except that the log line is written before the
                // callback rather than after it.
                if (settingStorageFragment.isAdded()) {
                    STWLoggerHelper.LOGGER.i(Pair.create("SettingStorageFragment", "confirmResetSettings"), "SETTINGS|SETTINGS_USER", "Cancel Button is pressed : ");
                    if (confirmationCallback != null) {
                        confirmationCallback.onConfirmed(false);
                    }
                    break;
                } else {
                    STWLoggerHelper.LOGGER.e(Pair.create("SettingStorageFragment", "showMyBusinessAutoDeletionConfirmationDialog"), "SETTINGS|SETTINGS_USER", "Fragment not yet attached to the activity");
                    break;
                }
        }
    }
}
