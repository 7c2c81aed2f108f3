/*
 * Callback that supplies the current activity and receives the outcome of a licence update.
 */
package com.dormeren.smartms.lib.hardware.api.devices;

import android.app.Activity;

public interface IKnoxLicenceUpdateCallback
{
    Activity getCurrentActivity();

    void onCompletion(boolean stateAvailable);
}
