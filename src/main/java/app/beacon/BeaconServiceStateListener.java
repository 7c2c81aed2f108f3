/*
 * Receives the server's answer to the settings request that changes the user's beacon switch. Both
 * failure paths report a BeaconError with code 4 to the optional callback. Success stores the
 * requested state, starts or stops the beacon service and then notifies the callback.
 * SwBeaconManager also calls onSuccess directly when there is no network connection.
 */
package app.beacon;

import app.geolocation.GeolocationManager;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.geolocation.BeaconError;
import com.dormeren.smartms.lib.core.api.geolocation.STWBeaconServiceCallback;
import com.dormeren.smartms.lib.core.service.SettingsRequestCallback;
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter;

import app.di.PreferenceStore;

public final class BeaconServiceStateListener implements SettingsRequestCallback {
    public final Context mContext;
    public final boolean mActivated;
    public final STWBeaconServiceCallback mCallback;

    public BeaconServiceStateListener(Context context, boolean activated, STWBeaconServiceCallback callback) {
        mContext = context;
        mActivated = activated;
        mCallback = callback;
    }

    @Override
    public void onErrorCode(int errorCode) {
        // The error code is not passed on; the callback gets the same error that onFailure
        // reports.
        if (mCallback != null)
            mCallback.onError(new BeaconError(4, "An error has occurred when updating the beacon service state"));
    }

    @Override
    public void onFailure(String s) {
        if (mCallback != null)
            mCallback.onError(new BeaconError(4, "An error has occurred when updating the beacon service state"));
    }

    @Override
    public void onSuccess() {

        // The state is saved before the service is started, so later checks of "BeaconActivated"
        // already see the new value.
        BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(mContext), mActivated, "BeaconActivated");
        if (mActivated)
            GeolocationManager.getInstance().handleStartGeolocationBeaconEvent(mContext);
        else GeolocationManager.getInstance().handleStopGeolocationBeaconEvent(mContext);

        if (mCallback != null)
            mCallback.onSuccess();
    }
}
