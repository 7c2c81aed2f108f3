/*
 * Runs CallOutAvailabilityCollector under repeatOnLifecycle at CREATED, so a new collector starts
 * each time the activity reaches that state and is cancelled when it leaves it.
 */
package app.contact.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt

class CallOutAvailabilityLifecycleLauncher(
    val activity : VoipSearchActivityKt
) {
    suspend fun launch() {
        activity.lifecycle.repeatOnLifecycle(
            Lifecycle.State.CREATED
        ) { CallOutAvailabilityCollector(activity).collect() }
    }
}
