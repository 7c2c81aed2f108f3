/*
 * Registers a broadcast receiver across Android versions: from Android 13 the exported flag
 * selects RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED, while older versions ignore it.
 */
@file:JvmName("ExtensionsKt")

package com.dormeren.smartms.lib.template.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

fun Context.registerReceiverByVersion(
    receiver: BroadcastReceiver,
    filter: IntentFilter,
    exported: Boolean=true
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(
            receiver, filter,
            if (exported) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED
        )
    } else {
        registerReceiver(receiver, filter)
    }
}
