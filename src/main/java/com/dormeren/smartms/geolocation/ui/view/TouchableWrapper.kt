package com.dormeren.smartms.geolocation.ui.view

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Frame put around the Google map view (MapProviderHelper) that reports every touch on the map to
 * its listener before the map handles it, so the map screen can tell a camera move made by the
 * user from one made by the app (MapSetup sets the listener).
 */
class TouchableWrapper(context: Context) : FrameLayout(context) {

    /** Told of each touch event on the map. */
    fun interface UserInteractionListener {
        fun onUserInteraction(event: MotionEvent)
    }

    private var userInteractionListener: UserInteractionListener? = null

    fun setUserInteractionListener(listener: UserInteractionListener?) {
        userInteractionListener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        userInteractionListener?.onUserInteraction(ev)
        return super.dispatchTouchEvent(ev)
    }
}
