/*
 * Keeps the auto deletion settings, an enabled flag and a JSON period, in the preference store and
 * keeps the removal alarm of ProcessAutoRemoveReceiver in line with them. updateAutoDeletion
 * compares the stored flag with the requested one and routes to setAutoDeletionPeriod or
 * activateAutoDeletion. Those two write the preferences and start background work on CoreScope
 * with Dispatchers.Default. scheduleDeletion and periodUpdate turn a period into a cutoff time
 * with computeDeletionDate, while addPeriodMillis goes the other way, from a process time to its
 * deletion time. Each entry point reads the enabled flag, falling back to the configured default
 * when the flag was never written.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.MBAutoDeletionPeriod
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.receiver.ProcessAutoRemoveReceiver
import com.dormeren.smartms.lib.logger.Logger
import app.media.DateUtil
import app.di.PreferenceStore
import core.CoreScope
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date

object AutoDeletionManager {

    /**
     * Stores the new period and, when auto deletion is enabled and the period changed,
     * updates the stored processes and the deletion alarm in the background.
     */
    fun setAutoDeletionPeriod(
        context: Context,
        period: MBAutoDeletionPeriod
    ) {
        // Read before the new period is written below, since the change check and periodUpdate
        // need the previous value.
        val oldPeriod = getAutoDeletionPeriod(context)
        Logger.d(
            Pair.create("MBAutoDeletionManager", "setMyBusinessAutoDeletionPeriod"),
            "MY_BUSINESS_PROCESS",
            "Old Period : $oldPeriod, New Period = $period"
        )
        // The new period is saved even when auto deletion is disabled, so it is already in place
        // once auto deletion is enabled.
        PreferenceStore.getPreferences(context)
            .put(
                "setting_my_business_auto_deletion_period",
                period.toJson()
            )
        // When disabled, nothing is rescheduled and the current alarm is not touched.
        if (!PreferenceStore.getPreferences(context).getBoolean(
                "setting_my_business_auto_deletion_enabled",
                SdkEnvironment.myBusinessConfiguration.defaultAutoDeletionEnabled
            )
        ) {
            Logger.w(
                Pair.create("MBAutoDeletionManager", "setMyBusinessAutoDeletionPeriod"),
                "MY_BUSINESS_PROCESS",
                "My business auto deletion is disabled"
            )
            return
        }
        // An unchanged period needs no work; otherwise periodUpdate cancels the alarm, may remove
        // old processes and re-arms the alarm off the calling thread.
        if (period != oldPeriod) {
            CoreScope.scope.launch(Dispatchers.Default) {
                periodUpdate(context, period, oldPeriod)
            }
        }
    }

    /**
     * Turns auto deletion on or off and records the flag. Enabling stores the period and schedules
     * a deletion; disabling cancels the alarm and overwrites the stored period with a zero period.
     */
    fun activateAutoDeletion(
        context: Context,
        activate: Boolean,
        period: MBAutoDeletionPeriod
    ) {

        Logger.d(
            Pair.create("MBAutoDeletionManager", "activateAutoDeletion"),
            "MY_BUSINESS_PROCESS",
            "period = $period"
        )
        val activated = PreferenceStore.getPreferences(context).getBoolean(
            "setting_my_business_auto_deletion_enabled",
            SdkEnvironment.myBusinessConfiguration.defaultAutoDeletionEnabled
        )
        // A repeated request only logs a warning; the flag is still written and the schedule or
        // cancel below still runs.
        if (activated == activate) {
            Logger.w(
                Pair.create("MBAutoDeletionManager", "activateAutoDeletion"),
                "MY_BUSINESS_PROCESS",
                "My business auto deletion is already ".plus(if (activate) "enabled" else "disabled") + ""
                            + ",If you only want to change the period, please use setMyBusinessAutoDeletionPeriod(context, period)"
            )
        }

        PreferenceStore.getPreferences(context)
            .put("setting_my_business_auto_deletion_enabled", activate)

        if (activate) {
            PreferenceStore.getPreferences(context)
                .put(
                    "setting_my_business_auto_deletion_period",
                    period.toJson()
                )
            // The existing alarm check is skipped, so enabling always starts a new schedule, and
            // the flag just written lets scheduleDeletion pass its enabled check.
            scheduleDeletion(context, period, checkExistingAlarm = false)
        } else {
            ProcessAutoRemoveReceiver.processRemover.cancelAlarm(context)
            // Reset the stored period
            PreferenceStore.getPreferences(context)
                .put(
                    "setting_my_business_auto_deletion_period",
                    MBAutoDeletionPeriod(0, 0)
                )
        }
    }

    /**
     * Applies a requested enabled state and period. The previous flag is read before the new one
     * is stored, and the pair picks the path: on to on changes the period, on to off disables with
     * the stored period, off to on stores the period and enables, off to off does nothing.
     */
    fun updateAutoDeletion(
        context: Context,
        enabled: Boolean,
        period: MBAutoDeletionPeriod
    ) {
        val activated = PreferenceStore.getPreferences(context).getBoolean(
            "setting_my_business_auto_deletion_enabled",
            SdkEnvironment.myBusinessConfiguration.defaultAutoDeletionEnabled
        )
        PreferenceStore.getPreferences(context).put(
            "setting_my_business_auto_deletion_enabled",
            enabled
        )
        if (activated) {
            if (enabled) {
                setAutoDeletionPeriod(context, period)
            } else {
                activateAutoDeletion(context, activate = false, getAutoDeletionPeriod(context))
            }
        } else {
            if (!enabled) return
            PreferenceStore.getPreferences(context)
                .put(
                    "setting_my_business_auto_deletion_period",
                    period.toJson()
                )
            activateAutoDeletion(context, activate = true, getAutoDeletionPeriod(context))
        }
    }


    fun getAutoDeletionPeriod(context: Context): MBAutoDeletionPeriod {
        val json = PreferenceStore.getPreferences(context).getString(
            "setting_my_business_auto_deletion_period",
            MBAutoDeletionPeriod.getDefault().toJson()
        )
        // Falls back to the default period when no string comes back or fromJson yields null.
        return json?.let { MBAutoDeletionPeriod.fromJson(it) } ?: MBAutoDeletionPeriod.getDefault()
    }

    /**
     * Starts the background deletion for the given period, by default the stored one. With
     * checkExistingAlarm true it returns early when the remover already has an alarm, so repeated
     * calls do not schedule twice.
     */
    fun scheduleDeletion(
        context: Context,
        period: MBAutoDeletionPeriod = getAutoDeletionPeriod(context),
        checkExistingAlarm: Boolean = false
    ) {

        Logger.d(
            Pair.create("MBAutoDeletionManager", "scheduleDeletionForOlderProcess"),
            "MY_BUSINESS_PROCESS",
            "period = $period"
        )
        if (!PreferenceStore.getPreferences(context).getBoolean(
                "setting_my_business_auto_deletion_enabled",
                SdkEnvironment.myBusinessConfiguration.defaultAutoDeletionEnabled
            )
        ) {
            Logger.w(
                Pair.create("MBAutoDeletionManager", "scheduleDeletionForOlderProcess"),
                "MY_BUSINESS_PROCESS",
                "My Business Auto Deletion is Disabled !"
            )
            return
        }
        if (checkExistingAlarm && ProcessAutoRemoveReceiver.processRemover.exists(context)
        ) {
            Logger.w(
                Pair.create("MBAutoDeletionManager", "scheduleDeletionForProcess"),
                "MY_BUSINESS_PROCESS",
                "Alarm already scheduled for older process !"
            )
            return
        }
        // The cutoff is now minus the period; the suspend block from activateAutoDeletionSuspend
        // then runs with it on Dispatchers.Default.
        val beforeDate = computeDeletionDate(period)
        Logger.d(
            Pair.create("MBAutoDeletionManager", "activateAutoDeletion"),
            "MY_BUSINESS_PROCESS",
            "beforeDate " + DateUtil.formatDate("MM/dd/yyyy HH:mm:ss", Date(beforeDate))
        )
        CoreScope.scope.launch(Dispatchers.Default, block = activateAutoDeletionSuspend(context, beforeDate, period))
    }

    // Current time minus the period; unit 0 = minutes, 1 = hours, 2 = days, 3 = months, 4 = years
    fun computeDeletionDate(period: MBAutoDeletionPeriod): Long {
        val cal = Calendar.getInstance()
        // Example: value 30 with unit 2 moves the calendar back 30 days from now; a unit outside 0
        // to 4 matches no branch, and the current time comes back unchanged.
        when (period.unit) {
            0 -> {
                cal.add(Calendar.MINUTE, -period.value)
            }

            1 -> {
                cal.add(Calendar.HOUR, -period.value)
            }

            2 -> {
                cal.add(Calendar.DAY_OF_YEAR, -period.value)
            }

            3 -> {
                cal.add(Calendar.MONTH, -period.value)
            }

            4 -> {
                cal.add(Calendar.YEAR, -period.value)
            }
        }
        return cal.timeInMillis
    }

    // The given time plus the period, with the same units as computeDeletionDate
    fun addPeriodMillis(time: Long, period: MBAutoDeletionPeriod): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time
        // Example: noon on some day with value 2 and unit 1 gives 14:00 that day; an unknown unit
        // returns the time as given.
        when (period.unit) {
            0 -> {
                cal.add(Calendar.MINUTE, period.value)
            }

            1 -> {
                cal.add(Calendar.HOUR, period.value)
            }

            2 -> {
                cal.add(Calendar.DAY_OF_YEAR, period.value)
            }

            3 -> {
                cal.add(Calendar.MONTH, period.value)
            }

            4 -> {
                cal.add(Calendar.YEAR, period.value)
            }
        }
        return cal.timeInMillis
    }

}
