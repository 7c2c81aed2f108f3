/*
 * Extension on the AltBeacon scanning service that promotes it to a foreground service, using the
 * notification and id set on the application's BeaconManager. If no notification is set, it does
 * nothing.
 */
package com.dormeren.smartms.altbeacon

import android.os.Build
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.service.BeaconService
import foreground.ForegroundNotifier

fun BeaconService.startForeground() {
    val beaconManager = BeaconManager.getInstanceForApplication(applicationContext)
    val notification = beaconManager.foregroundServiceNotification
    val notificationId = beaconManager.foregroundServiceNotificationId
    notification?.let {
        // From API 29 on, the notification is shown through ForegroundNotifier
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundNotifier.showForegroundNotification(notificationId, it, this)
        } else {
            startForeground(notificationId, it)
        }
    }
}
