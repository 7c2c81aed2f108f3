package prefs;

import app.di.PreferenceStore;

import core.SdkEnvironment;

/** The application's main preference store, reached without a context (the SDK's own one is used). */
public final class PreferenceProvider {

    private PreferenceProvider() {
    }

    public static PreferenceStore getPreferences() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context);
    }
}
