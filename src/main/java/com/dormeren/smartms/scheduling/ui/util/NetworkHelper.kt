package com.dormeren.smartms.scheduling.ui.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkHelper
{

    // Returns true only when an active network exists, is available, and is connected or
    // connecting, so a network still connecting counts. Any exception, such as a failed cast or
    // denied access, yields false.
    fun isConnected(context: Context): Boolean
    {
        var isConnected = false
        try
        {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            if (netInfo != null && netInfo.isAvailable && netInfo.isConnectedOrConnecting)
            {
                isConnected = true
            }
        } catch (e: Exception)
        {
            //ignore
        }
        return isConnected
    }
}
