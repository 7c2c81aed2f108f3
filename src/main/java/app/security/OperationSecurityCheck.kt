package app.security

import app.state2.SecurityStatusChecker
import core.SdkEnvironment

/**
 * The upload service's check before each HTTP operation: operations run only while the device
 * security check (root, disk encryption, keyguard) reports the device secured.
 */
class OperationSecurityCheck : net.gotev.uploadservice.OperationSecurityCheck {
    override fun checkSecurity(): Boolean =
        SecurityStatusChecker.instance.getSecurityStatus(SdkEnvironment.sdkState.context) == "DEVICE_SECURED"
}
