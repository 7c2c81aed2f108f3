package app.ixnotro;

import com.dormeren.smartms.MainApplication;

import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;

import com.dormeren.smartms.belvivoDetection.util.SeekBarProgressName;

import parameters.ImmobilityParameter;

import preferences.PreferenceHelper;

import voip.viewmodel.DisposableViewModel;

/**
 * Holds the belvivo detection settings and saves every change to preferences straight away.
 */
public final class BelvivoSettings extends DisposableViewModel {

    /**
     * Defaults apply when no value is stored: sensitivity 0.6, trigger period 1, pre-alarm period
     * 15.
     */
    public float sensitivity = PreferenceHelper.from(MainApplication.getContext())
            .getFloat("belvivo_detection_sensitivity_value", 0.6F);

    public long periodToTriggerAlarm = PreferenceHelper.from(MainApplication.getContext())
            .getLong("belvivo_detection_period_to_trigger_alarm", 1L);

    public long periodPreAlarm = PreferenceHelper.from(MainApplication.getContext())
            .getLong("belvivo_detection_period_pre_alarm", 15L);


    public final void setSetting(SeekBarProgressName belvivoParameter, int value) {

        // Relies on the declaration order of BelvivoParameter; reordering that enum changes
        // which setter runs.
        switch (belvivoParameter.ordinal()) {
            case 0:
                setSensitivityValue(value);
                break;

            case 1:
                setPeriodToTriggerAlarm(value);
                break;
            case 2:
                setPeriodPreAlarm(value);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /** Switches the belvivo detection feature on or off (FEATURE_ENABLED). */
    public final void setSetting(ImmobilityParameter parameter, boolean enabled) {
        PreferenceHelper.from(MainApplication.getContext()).putBoolean("belvivo_detection_feature_enabled",
                enabled);
    }

    /** Whether the belvivo detection feature is on (FEATURE_ENABLED), defaultValue when never set. */
    public final boolean getSetting(ImmobilityParameter parameter, boolean defaultValue) {
        return PreferenceHelper.from(MainApplication.getContext()).getBoolean("belvivo_detection_feature_enabled",
                defaultValue);
    }

    private void setSensitivityValue(int progress) {
        // scales the progress by 0.05 per step and keeps two decimals
        float sensitivityValue = Float.parseFloat(String.format(Locale.US, "%.2f",
                (float) progress / 10.0 * 0.5F));

        // The second rounding leaves an already rounded value unchanged.
        sensitivity = Float.parseFloat(String.format(Locale.US, "%.2f", sensitivityValue));

        PreferenceHelper.from(MainApplication.getContext()).putFloat("belvivo_detection_sensitivity_value",
                sensitivity);
    }

    private void setPeriodToTriggerAlarm(int value) {
        periodToTriggerAlarm = value;
        PreferenceHelper.from(MainApplication.getContext()).putLong("belvivo_detection_period_to_trigger_alarm",
                value);
    }

    private void setPeriodPreAlarm(int value) {
        periodPreAlarm = value;
        PreferenceHelper.from(MainApplication.getContext()).putLong("belvivo_detection_period_pre_alarm",
                periodPreAlarm);
    }

}
