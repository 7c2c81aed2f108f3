/*
 * Reports whether the device's active network is both available and connected or still connecting,
 * so a link that is still coming up counts as online.
 */
package com.dormeren.smartms.schedulingcore.data.remote.apiclient

import android.content.Context
import android.net.ConnectivityManager

object NetworkHelper {

    fun isConnected(context: Context): Boolean {
        try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            if (activeNetwork != null) {
                val isAvailable = activeNetwork.isAvailable
                val isConnected = activeNetwork.isConnectedOrConnecting

                return isAvailable && isConnected
            }
        } catch (_: Exception) {
        }

        // Reached when there is no active network or after any exception.
        return false
    }
}
