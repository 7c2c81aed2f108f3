/*
 * Handles the OK press of an auto-deletion options dialog, with the integer kind choosing between
 * two flows on the same fragment. Kind 0 reads the chosen business option and opens a second
 * confirmation dialog whose two follow-up listeners receive the position and callback. Every other
 * kind applies the choice directly. It turns auto-deletion on if needed, stores the position and
 * updates the button label. It then enables the messages auto-deletion task with the matching
 * period and reports the outcome through the callback.
 */
package app.settings;

import android.content.DialogInterface;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi;
import com.dormeren.smartms.messaging.service.MessagingMainManager;
import com.dormeren.smartms.ui.view.ConfirmationCallback;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;

import text.StringFormatter;
import app.dialog.DialogHelper;
import app.format.StringHelper;
import preferences.PreferenceHelper;

import java.util.concurrent.atomic.AtomicInteger;

public final class AutoDeletionOptionsClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the flow in onClick: 0 for the business options confirmation, and any other value
     * for applying the standard auto-deletion option.
     */
    public final int kind;
    public final SettingStorageFragment fragment;
    /**
     * Read with get() at click time, so it holds whatever position the owner of this AtomicInteger
     * stored after construction, not the value it had when the listener was built.
     */
    public final AtomicInteger selectedPosition;
    /**
     * Declared as ConfirmationCallback but filled from a SwitchResponseRevertListener parameter,
     * which is why kind 0 can cast it back when building the follow-up listeners. It may be null,
     * and the default flow checks for that before each call.
     */
    public final ConfirmationCallback callback;

    public AutoDeletionOptionsClickListener(SettingStorageFragment f,
                                            AtomicInteger p, SwitchResponseRevertListener c, int k) {
        kind = k; fragment = f; selectedPosition = p; callback = c;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (kind) {
            case 0: {
                // A detached fragment has no activity to build the follow-up dialog from, so the
                // press is only logged.
                if (!this.fragment.isAdded()) {
                    STWLoggerHelper.LOGGER.e(Pair.create("SettingStorageFragment", "showMyBusinessAutoDeletionOptionsDialog"), "SETTINGS|SETTINGS_USER", "My business AutoDeletion Options Dialog  : OnDialogAskAgainListener (positive button) : fragment not yet attached to the activity");
                    return;
                }
                STWLoggerHelper.LOGGER.i(Pair.create("SettingStorageFragment", "showMyBusinessAutoDeletionOptionsDialog"), "SETTINGS|SETTINGS_USER", "My business AutoDeletion Options Dialog  : OK button is pressed ");

                int position = this.selectedPosition.get();
                // The position indexes myBusinessAutoDeletionOptions directly, so a position
                // outside that array throws before any dialog appears.
                String message = this.fragment.getActivity().getString(2132019012, this.fragment.myBusinessAutoDeletionOptions[position]);

                String postiveBtn = fragment.getActivity().getResources().getString(2132017755);

                // Nothing is stored at this point: the position and callback are only passed to
                // the two follow-up listeners, whose kinds 1 and 2 choose their behaviour.
                DialogHelper.showDialog(this.fragment.getActivity(), postiveBtn, message, 2132019011, 2132017763, 0, true,
                        new CallForwardDialogClickListener(this.fragment, position, (SwitchResponseRevertListener) this.callback, 1),
                        new AutoDeletionDialogClickListener(this.fragment, (SwitchResponseRevertListener) this.callback, 2));
                return;

            }
            default: {
                if (!this.fragment.isAdded()) {
                    STWLoggerHelper.LOGGER.e(Pair.create("SettingStorageFragment", "showAutoDeletionOptionsDialog"), "SETTINGS|SETTINGS_USER", "AutoDeletion Options Dialog  : OnDialogAskAgainListener (positive button) : fragment not yet attached to the activity");
                    return;
                }
                STWLoggerHelper.LOGGER.i(Pair.create("SettingStorageFragment", "showAutoDeletionOptionsDialog"), "SETTINGS|SETTINGS_USER", " AutoDeletion Options Dialog  : OK button is pressed ");

                // Re-selecting the active option changes nothing. With auto-deletion enabled at
                // position 2 and position 2 chosen again, the callback gets false and neither
                // preferences nor the task are touched. If auto-deletion is off, the same position
                // still goes through the full apply path below.
                if (this.fragment.autoDeletionEnabled && this.selectedPosition.get() == this.fragment.autoDeletionPosition) {
                    STWLoggerHelper.LOGGER.i(Pair.create("SettingStorageFragment", "showAutoDeletionOptionsDialog"), "SETTINGS|SETTINGS_USER", " Position already selected");
                    if (this.callback != null) {
                        this.callback.onConfirmed(false);
                        return;
                    }
                    return;
                }

                // Enabling happens first, so the stored flag and the fragment's enabled state
                // agree before the period is applied.
                if (!this.fragment.autoDeletionEnabled) {
                    this.fragment.autoDeletionEnabled = true;
                    PreferenceHelper.get(this.fragment.getContext()).putBoolean("setting_storage_enable_auto_deletion", fragment.autoDeletionEnabled);
                    this.fragment.setAutoDeletionOptionEnabled(true);
                }

                this.fragment.autoDeletionPosition = this.selectedPosition.get();
                StringFormatter.appendAndLog(new StringBuilder(" CurrentAutoDeletionOptionsPosition Value : "), this.fragment.autoDeletionPosition,
                        STWLoggerHelper.LOGGER, Pair.create("SettingStorageFragment", "showAutoDeletionOptionsDialog"), "SETTINGS|SETTINGS_USER");

                // The same position indexes this period list and autoDeletionOptions below, so
                // both arrays must line up entry for entry. Position 3, for example, picks the
                // fourth period and the fourth label.
                long autoDeletionDate = MessagingMainManager.INSTANCE.getMESSAGE_AUTO_DELETION_PERIOD_LIST()[this.fragment.autoDeletionPosition].longValue();
                STWLoggerHelper.LOGGER.d(Pair.create("SettingStorageFragment", "showAutoDeletionOptionsDialog"), "SETTINGS|SETTINGS_USER", StringHelper.withLong(autoDeletionDate, " autoDeletionDate Value : "));

                PreferenceHelper.get(this.fragment.getContext()).putInt("setting_storage_auto_deletion_option_position", this.fragment.autoDeletionPosition);
                this.fragment.binding.firstButton.setText(this.fragment.autoDeletionOptions[this.fragment.autoDeletionPosition]);
                STWLoggerHelper.LOGGER.d(Pair.create("SettingStorageFragment", "showAutoDeletionOptionsDialog"), "SETTINGS|SETTINGS_USER", StringHelper.withLong(autoDeletionDate, "autoDeletionDate : "));
                // The task is enabled with the period whenever a new position is applied, even if
                // auto-deletion was already on, so changing the position re-enables it with the
                // new period.
                STWMessagesApi.INSTANCE.enableMessagesAutoDeletionTask(this.fragment.getContext(), true, Long.valueOf(autoDeletionDate));
                // True signals that a new option was applied, in contrast to the false sent for an
                // unchanged choice.
                if (this.callback != null) {
                    this.callback.onConfirmed(true);
                }
                return;

            }
        }
    }
}
