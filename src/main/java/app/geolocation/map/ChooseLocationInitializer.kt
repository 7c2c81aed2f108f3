/*
 * Waits ChooseLocationFragment.DELAY_MILLIS, then moves the fragment's camera.
 */
package app.geolocation.map

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ChooseLocationInitializer(private val fragment: ChooseLocationFragment) {

    suspend fun initialize() {
        delay(ChooseLocationFragment.DELAY_MILLIS)
        // The camera move runs on Dispatchers.Main, whichever dispatcher called initialize.
        withContext(Dispatchers.Main) { fragment.moveCamera() }
    }
}
