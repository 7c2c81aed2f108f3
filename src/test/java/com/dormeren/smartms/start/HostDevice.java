package com.dormeren.smartms.start;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.RestrictionsManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowRestrictionsManager;

/**
 * The emulated device is one the app agrees to run on: its storage is encrypted and it has a screen lock. The app
 * checks both as soon as it starts (SecurityUtil.checkSecurityFeature): on an unencrypted device it logs out and
 * exits, on one without a lock it warns. Robolectric's device has neither, and resets its settings when the
 * Application is created, so these shadows give the device's answers from the start. As a device with no managed
 * configuration does, it answers an empty bundle for the app's restrictions (Robolectric answers null).
 */
public final class HostDevice {

    private HostDevice() {
    }

    @Implements(DevicePolicyManager.class)
    public static class EncryptedStorage extends ShadowDevicePolicyManager {
        @Implementation
        @Override
        protected int getStorageEncryptionStatus() {
            return DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER;
        }
    }

    @Implements(KeyguardManager.class)
    public static class ScreenLock extends ShadowKeyguardManager {
        @Implementation
        @Override
        protected boolean isDeviceSecure() {
            return true;
        }

        @Implementation
        @Override
        protected boolean isKeyguardSecure() {
            return true;
        }
    }

    @Implements(RestrictionsManager.class)
    public static class NoRestrictions extends ShadowRestrictionsManager {
        @Implementation
        @Override
        protected Bundle getApplicationRestrictions() {
            return new Bundle();
        }
    }
}
