package app.map5

import android.view.MotionEvent
import com.dormeren.smartms.geolocation.ui.view.TouchableWrapper

/** Marks that the user touched the map, so that nearby places are searched from the camera position when it stops. */
class MapTouchListener(private val owner: MapController) : TouchableWrapper.UserInteractionListener {
    override fun onUserInteraction(event: MotionEvent) {
        owner.mIsUserInteraction = true
    }
}
