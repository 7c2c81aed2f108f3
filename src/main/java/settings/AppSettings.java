package settings;

import android.content.Context;

import app.di.PreferenceStore;

/**
 * The app's own settings as this device stores them: the preference store the CUG settings are
 * copied into under their own names (CugSettingsRareTask2), read as SmartMSSender reads
 * "AllowWalkieTalkie" / "AllowAudioConference".
 */
public final class AppSettings {
    private final Context context;

    private AppSettings(Context context) {
        this.context = context;
    }

    public static AppSettings getInstance(Context context) {
        return new AppSettings(context);
    }

    /**
     * True when the SMS of a conversation must not be handed to the device's SMS app. Unset means
     * allowed.
     */
    public boolean isNativeSmsDisabled() {
        return PreferenceStore.getPreferences(context).getBoolean("NativeSmsDisabled", false);
    }
}
