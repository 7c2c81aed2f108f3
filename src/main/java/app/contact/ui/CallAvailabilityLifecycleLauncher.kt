/*
 * Runs CallAvailabilityCollector inside repeatOnLifecycle at CREATED, so collection starts once
 * the activity is created, is cancelled on destroy, and launch suspends until then.
 */
package app.contact.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt

class CallAvailabilityLifecycleLauncher(
    val activity : VoipSearchActivityKt
) {
    suspend fun launch() {
        activity.lifecycle.repeatOnLifecycle(
            Lifecycle.State.CREATED
        ) { CallAvailabilityCollector(activity).collect() }
    }
}
