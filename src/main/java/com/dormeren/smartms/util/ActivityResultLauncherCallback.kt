/*
 * Forwards each result Intent to the given callback, or drops it when the callback is null.
 */
package com.dormeren.smartms.util

import android.content.Intent

class ActivityResultLauncherCallback(private val onResult: ((Intent) -> Unit)?) : (Intent) -> Unit {

    override fun invoke(data: Intent) {
        onResult?.invoke(data)
    }

}
