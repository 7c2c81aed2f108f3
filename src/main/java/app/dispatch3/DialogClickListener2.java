/*
 * Shared dialog click handler whose behaviour is chosen by the id fixed at construction; the ids
 * cover buttons on many different dialogs. Depending on the id, a click logs which button was
 * pressed, dismisses or cancels the dialog, clears a stored preference flag, or stores an
 * inactivity duration picked from a list. Any id outside 0 to 28 falls to the default branch.
 * Several ids only log and never touch the dialog themselves.
 */
package app.dispatch3;

import android.content.DialogInterface;
import android.util.Pair;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity;
import com.dormeren.smartms.ui.activity.ConversationMediaActivity;
import com.dormeren.smartms.ui.activity.MainActivity;

import alarm.audio.ValviRoSnoozeController;
import app.channel.ValviRoSettings2;
import preferences.PreferenceHelper;

import java.util.ArrayList;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction and matched against the cases in onClick.
     */
    public final int id;

    public DialogClickListener2(int i) {
        this.id = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.id) {
            case 0:
                STWLoggerHelper.LOGGER.i(Pair.create("MainScreenViewModel", "showDialogQuotaExceeded"), "APPLICATION", "Cancel button is pressed");
                return;
            case 1:
                dialogInterface.dismiss();
                return;
            case 2:
                dialogInterface.dismiss();
                return;
            case 3:
                STWLoggerHelper.LOGGER.i(Pair.create("BaseLoginActivity", "confirmAccountReset"), "AUTHENTICATION", " Cancel Reset Data button is pressed");
                return;
            case 4:
                int i2 = ConversationMediaActivity.INITIAL_STATE;
                dialogInterface.dismiss();
                return;
            case 5:
                int i3 = MainActivity.INITIAL_STATE;
                STWLoggerHelper.LOGGER.d(Pair.create("MainActivity", "showAddContactDialog"), "VOIP", "ok button is pressed");
                // Writes false for add_contact_prompt_information in the app preferences; this
                // branch does not dismiss the dialog itself.
                PreferenceHelper.getPreferences(MainApplication.getContext()).putBoolean("add_contact_prompt_information", false);
                return;
            case 6:
                STWLoggerHelper.LOGGER.i(Pair.create("MainActivity", "showDialogCallForwardingOptionsChanged"), "APPLICATION", "Ok button is pressed");
                return;
            case 7:
                // Uses cancel rather than dismiss, so any cancel listener set on the dialog also
                // runs.
                dialogInterface.cancel();
                return;
            case 8:
                int i4 = ProcessFormActivity.INITIAL_VALUE;
                dialogInterface.dismiss();
                return;
            case 9:
                int i5 = ProcessFormActivity.INITIAL_VALUE;
                return;
            case 10:
                int i6 = ProcessFormActivity.INITIAL_VALUE;
                dialogInterface.dismiss();
                return;
            case 11:
                dialogInterface.dismiss();
                return;
            case 12:
                dialogInterface.dismiss();
                return;
            case 13:
                // Ids 13 and 14 write the same log entry.
                STWLoggerHelper.LOGGER.i(Pair.create("StartStopWidget", "initEvents"), "MY_BUSINESSWIDGET", "Location service is disabled from device settings and user decided to not enable it now");
                return;
            case 14:
                STWLoggerHelper.LOGGER.i(Pair.create("StartStopWidget", "initEvents"), "MY_BUSINESSWIDGET", "Location service is disabled from device settings and user decided to not enable it now");
                return;
            case 15:
                STWLoggerHelper.LOGGER.w(Pair.create("DialogUtilKt", "displayDialog"), "DIALOG", "negative button pressed");
                return;
            case 16:
                STWLoggerHelper.LOGGER.w(Pair.create("DialogUtilKt", "showOptionLisDialog"), "DIALOG", "negative button pressed");
                return;
            case 17:
                STWLoggerHelper.LOGGER.i(Pair.create("ContactUsImpl", "onClick"), "THREAD", "send Report : cancel button is press");
                return;
            case 18:
                // the clicked position selects the inactivity duration, -1 when none is offered
                ArrayList inactivityDurations = ValviRoSnoozeController.getInactivityDurations();
                // The position indexes the list directly and must be below its size; for position
                // 1 the Integer in the first slot of the second Pair is stored.
                ValviRoSettings2.setInactivityDuration(inactivityDurations.isEmpty() ? -1 : ((Integer) ((Pair) inactivityDurations.get(i)).first).intValue());
                return;
            case 19:
                dialogInterface.dismiss();
                return;
            case 20:
                dialogInterface.dismiss();
                return;
            case 21:
                dialogInterface.dismiss();
                return;
            case 22:
                // Unlike most logging cases, this one both logs, under the combined
                // SETTINGS|SETTINGS_USER tag, and dismisses.
                Pair create = Pair.create("SettingOptionsFragment", "onAttachmentClick");
                STWLoggerHelper.LOGGER.i(create, "SETTINGS|SETTINGS_USER", "Geolocation Tracking Rules Dialog : Cancel Button is pressed : ");
                dialogInterface.dismiss();
                return;
            case 23:
                dialogInterface.dismiss();
                return;
            case 24:
                dialogInterface.dismiss();
                return;
            case 25:
                dialogInterface.dismiss();
                return;
            case 26:
                dialogInterface.dismiss();
                return;
            case 27:
                dialogInterface.dismiss();
                return;
            case 28:
                STWLoggerHelper.LOGGER.i(Pair.create("SettingVoiceFragmentKt", "showDialogOfVoiceMessage"), "SETTING", " Cancel Button is pressed : ");
                dialogInterface.dismiss();
                return;
            default:
                // Reached by every id above 28 and by any negative id.
                STWLoggerHelper.LOGGER.i(Pair.create("SettingVoiceFragmentKt", "showDialogOfWalkieTalkieAudioOutPutOptions"), "SETTING", " Cancel Button is pressed : ");
                dialogInterface.dismiss();
                return;
        }
    }
}
