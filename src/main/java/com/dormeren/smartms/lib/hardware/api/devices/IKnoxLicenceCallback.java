/*
 * Callback that supplies the Knox licence key and restricted-network flag, and receives
 * licence-state and restricted-network permission changes.
 */
package com.dormeren.smartms.lib.hardware.api.devices;

public interface IKnoxLicenceCallback
{
    void onAppBecomeAllowedToRestrictedNetwork(boolean allowed);

    void onLicenseStateChanged(boolean stateAvailable);

    String knoxLicenceKey();

    boolean isForRestrictedNetwork();

}
