package app.camera3

import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import android.content.Context

class CameraStarter(
    private val controller: PhotoCapturer,
    private val context: Context
) {
    /**
     * Loads the characteristics inside the context given by Dispatchers.IO rather than the caller's.
     */
    suspend fun run(collector: ProducerScope<*>) = withContext(Dispatchers.IO) {
        CameraCharacteristicsLoader(controller, collector, context).run()
    }
}
