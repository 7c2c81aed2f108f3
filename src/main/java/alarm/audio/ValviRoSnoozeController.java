/*
 * Keeps snooze dialog state in a singleton: the minutes for the next snooze and the dialog on
 * screen. Static lists pair minute values with labels, one for inactivity durations and one for
 * snooze durations. handleSnoozePopup shows a single-choice dialog once valviRoSnooze has set
 * is_snooze_notified. Its two SnoozeClickListeners read snoozeMinutes, clear that flag and release
 * the dialog reference.
 */
package alarm.audio;

import android.app.Activity;
import android.util.Pair;


import app.notification5.ValviRoSnoozeNotification;
import app.util.CommonUtil;
import app.util.DialogActionListener;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import android.app.AlertDialog;
import dialogs.DialogHelper;
import logging.LogHelper;
import text.StringFormatter;
import preferences.PreferenceHelper;

import java.util.ArrayList;

/**
 * Dialog for a lone worker snooze.
 */

public final class ValviRoSnoozeController {

    /**
     * Created lazily by getInstance; public, so other code can also read or clear it directly.
     */
    public static ValviRoSnoozeController instance;

    /**
     * Loaded in handleSnoozePopup from lone_worker_snooze_inactivity_duration, defaulting to 5.
     * SnoozeClickListener reads it when snoozing again.
     */
    public int snoozeMinutes;
    /**
     * While this is non-null and showing, handleSnoozePopup returns without opening a second
     * dialog.
     */
    public AlertDialog dialog;

    /**
     * Returns a list of possible inactivity duration values.
     *
     * @return list of pairs (Inactivity duration value, user-friendly String representation)
     */
    public static ArrayList<Pair<Integer, String>> getInactivityDurations() {
        // The list is rebuilt on each call, so labels come fresh from resources and callers may
        // modify their copy.
        ArrayList<Pair<Integer, String>> entryValues = new ArrayList<>();
        entryValues.add(Pair.create(15, MainApplication.getContext().getString(2132017999)));
        entryValues.add(Pair.create(30, MainApplication.getContext().getString(2132018003)));
        entryValues.add(Pair.create(60, MainApplication.getContext().getString(2132018001)));
        // The -1 entry is last; getDurationLabels may leave its label out.
        entryValues.add(Pair.create(-1, MainApplication.getContext().getString(2132018004)));
        return entryValues;
    }

    /**
     * Returns a list of possible snooze values.
     *
     * @return list of pairs (Snooze duration value, user-friendly String representation)
     */
    public static ArrayList<Pair<Integer, String>> getSnoozeDurations() {
        ArrayList<Pair<Integer, String>> entryValues = new ArrayList<>();
        entryValues.add(Pair.create(5, MainApplication.getContext().getString(2132018000)));
        entryValues.add(Pair.create(10, MainApplication.getContext().getString(2132018002)));
        entryValues.add(Pair.create(15, MainApplication.getContext().getString(2132017999)));
        entryValues.add(Pair.create(30, MainApplication.getContext().getString(2132018003)));
        return entryValues;
    }

    /**
     * Returns the singleton {@link ValviRoSnoozeController} instance (create it if needed)
     *
     * @return singleton instance
     */
    public static ValviRoSnoozeController getInstance() {
        // Locking on the class means two threads calling at once cannot create two instances.
        synchronized (ValviRoSnoozeController.class) {
            if (instance == null) {
                instance = new ValviRoSnoozeController();
            }
            return instance;
        }
    }

    /**
     * Index of a given inactivity duration (minutes)
     *
     * @return index of value in the entryValues list, or -1 in case of unknown duration.
     */
    public static int indexOfDuration(int inactivityDuration) {
        ArrayList<Pair<Integer, String>> entryValues = getInactivityDurations();
        for (int i = 0; i < entryValues.size(); i++) {
            // Compares the unboxed pair value. For example, 30 returns 1 and 45 returns -1.
            if (inactivityDuration == entryValues.get(i).first) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the list of labels.
     *
     * @return label list
     */
    public static ArrayList<String> getDurationLabels() {
        ArrayList<String> durationLabels = new ArrayList<>();
        ArrayList<Pair<Integer, String>> entryValues = getInactivityDurations();
        for (Pair<Integer, String> entryValue : entryValues) {
            // The -1 label is added only when the boolean resource reads false. Because -1 is the
            // last entry, dropping it does not shift the other labels, so indexOfDuration still
            // matches this list.
            if (entryValue.first == -1) {
                if (!LogHelper.readBoolean(2131034178)) {
                    durationLabels.add(entryValue.second);
                }
            } else {
                durationLabels.add(entryValue.second);
            }
        }
        return durationLabels;
    }

    /**
     * Dismiss current dialog
     */
    public final void dismissDialog() {
        // A dialog that is not showing keeps its reference and is not dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Show the snooze popup state
     */
    public final void handleSnoozePopup(STWValviRoManager.SnoozeCallback callback) {
        boolean isValviRoAllowed = STWValviRoManager.getInstance().isValviRoAllowed();
        boolean isPositiveSecurityAllowed = STWValviRoManager.getInstance().isPositiveSecurityAllowed();
        boolean isDradaVoOn = STWValviRoManager.getInstance().isDradaVoDetectionAllowed();

        LogHelper.logValue("isValviRoAllowed : " + isValviRoAllowed + ", isDradaVoOn : " + isDradaVoOn
                        + ", isPositiveSecurityOn : ", isPositiveSecurityAllowed, STWLoggerHelper.LOGGER,
                Pair.create("ValviRoSettingController", "handleSnoozePopup"), "SETTINGS|SETTINGS_USER");

        // The popup needs lone worker allowed, at least one detection mode allowed, and
        // is_snooze_notified set by valviRoSnooze.
        if (isValviRoAllowed && (isDradaVoOn || isPositiveSecurityAllowed) && PreferenceHelper
                .getInstance(MainApplication.getContext())
                .getBoolean("is_snooze_notified", false)) {

            STWLoggerHelper.LOGGER.d(
                    Pair.create("ValviRoSettingController", "handleSnoozePopup"),
                    "SETTINGS|SETTINGS_USER",
                    "Show Snooze dialog");

            // The snooze notification is cancelled before the foreground and open-dialog checks,
            // so it is gone even when no dialog follows.
            ValviRoSnoozeNotification.cancelSnoozeNotification();

            // Locking on this means two concurrent calls cannot both pass the open-dialog check
            // and show two dialogs.
            synchronized (this) {
                if (null != dialog && dialog.isShowing()) {
                    return;
                }
                final boolean inFront = CommonUtil.isApplicationInForeground(
                        MainApplication.getContext());
                if (!inFront) {
                    STWLoggerHelper.LOGGER.i(Pair.create("ValviRoSettingController", "showSnoozeAlertDialog"),
                            "LONE_WORKER",
                            "Application not in front, ignore snooze dialog");
                    return;
                }
                STWLoggerHelper.LOGGER.i(Pair.create("ValviRoSettingController", "showSnoozeAlertDialog"), "LONE_WORKER", "Show snooze Lone Worker Dialog");
                // Five minutes applies until SnoozeClickListener has stored a chosen value.
                this.snoozeMinutes = PreferenceHelper.getInstance(MainApplication.getContext()).getInt("lone_worker_snooze_inactivity_duration", 5);
                ArrayList<String> snoozeDurationLabels = new ArrayList<>();
                for (Pair<Integer, String> p : getSnoozeDurations()) {
                    snoozeDurationLabels.add(p.second);
                }
                // Stays -1 when the stored minutes match no snooze option; for example, 60 leaves
                // nothing preselected, while 10 selects index 1.
                int currentSnoozeDurationIndex = -1;
                // Labels and values come from the same list in the same order, so an index found
                // here points at the matching label.
                ArrayList<Pair<Integer, String>> snoozeDurations = getSnoozeDurations();
                for (int index = 0; index < snoozeDurations.size(); ++index) {
                    if (this.snoozeMinutes == snoozeDurations.get(index).first) {
                        currentSnoozeDurationIndex = index;
                        break;
                    }
                }
                String title = MainApplication.getContext().getResources().getString(2132017997);
                String message = MainApplication.getContext().getResources().getString(2132017996);

                Activity currentActivity = MainApplication.getInstance().getCurrentActivity();

                // Without a current activity no dialog is created and is_snooze_notified stays
                // true, so a later call can try again.
                if (currentActivity != null) {
                    // The two SnoozeClickListeners are built with indexes 0 (back to work) and 1
                    // (snooze again), which decide their branch.
                    dialog = DialogHelper.showSingleChoiceDialog(currentActivity,
                            title, message, snoozeDurationLabels.toArray(new CharSequence[0]), currentSnoozeDurationIndex,
                            2132017958, 2132017995, false,
                            new DialogActionListener(this, 19),
                            new SnoozeClickListener(this, callback, 0),
                            new SnoozeClickListener(this, callback, 1));
                }
            }
        }
    }
}
