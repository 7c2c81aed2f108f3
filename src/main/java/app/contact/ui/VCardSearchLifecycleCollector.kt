/*
 * Runs collectVCardSearchState while the activity is at least CREATED, and restarts it if the
 * lifecycle drops below that state and returns.
 */
package app.contact.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.contact.activity.VCardSearchActivityKt

suspend fun VCardSearchActivityKt.collectVCardSearchLifecycle(){
    val activity = this
    activity.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
        activity.collectVCardSearchState()
    }
}
