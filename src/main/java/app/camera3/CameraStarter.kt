package app.camera3

import Cn.E_2
import Cn.N
import En.v_2
import android.content.Context

class CameraStarter(
    private val controller: PhotoCapturer,
    private val context: Context
) {
    /**
     * Loads the characteristics inside the context given by N.b rather than the caller's.
     */
    suspend fun run(collector: v_2) = E_2.F(N.b) {
        CameraCharacteristicsLoader(controller, collector, context).run()
    }
}
