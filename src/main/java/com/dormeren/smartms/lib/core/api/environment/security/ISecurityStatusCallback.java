package com.dormeren.smartms.lib.core.api.environment.security;

/**
 * Told the security status of the device ("DEVICE_SECURED", "DEVICE_KEYGUARD_UNSECURED",
 * "DISK_ENCRYPTION_DISABLED" ...), or null when it could not be read.
 */
public interface ISecurityStatusCallback {

    void onResponse(String securityStatus);
}
