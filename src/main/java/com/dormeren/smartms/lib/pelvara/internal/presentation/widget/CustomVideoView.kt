package com.dormeren.smartms.lib.pelvara.internal.presentation.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewTreeObserver
import android.widget.MediaController
import android.widget.VideoView
import app.camera.ui.VideoViewLayoutListener

/**
 * Custom VideoView that sends back a click as soon as the video view is touched.
 */
class CustomVideoView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = defaultState
) : VideoView(context, attributeSet, defStyleAttr) {

    /**
     * Receives false when the media controller panel is showing and true when it is hidden.
     */
    private var hideOrShowPanelCallback: ((Boolean) -> Unit)? = null

    // Needs to be initialized to handle clicking on the video view
    private lateinit var mediaController: MediaController

    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Every touch event is consumed and counted as a click, including down, move and up. The
     * callback therefore fires once per event, not once per gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        super.performClick()
        // mediaController is lateinit, so a touch before setMediaController throws
        // UninitializedPropertyAccessException.
        syncPanelState()
        // Returning true keeps receiving the rest of the gesture even if the superclass would not.
        return true
    }

    /**
     * Tells the panel callback whether the media controller is showing (false) or hidden (true);
     * also run on each global layout, so the panel follows the controller hiding itself.
     */
    fun syncPanelState() {
        if (mediaController.isShowing) hideOrShowPanelCallback?.invoke(false)
        else hideOrShowPanelCallback?.invoke(true)
    }

    fun setHideOrShowPanelCallback(callback: (Boolean) -> Unit) {
        hideOrShowPanelCallback = callback
    }

    /**
     * Keeps the media controller so that touch events can tell whether
     * its buttons panel is open or closed
     *
     * @param mediaController MediaController to attach to this view
     */
    override fun setMediaController(mediaController: MediaController) {
        // Stored before the superclass call so that onTouchEvent can query isShowing.
        this.mediaController = mediaController
        // A single global layout listener is kept, registered only while the view is attached.
        if (layoutListener == null) {
            val listener = VideoViewLayoutListener(this)
            layoutListener = listener
            if (isAttachedToWindow) viewTreeObserver.addOnGlobalLayoutListener(listener)
        }
        super.setMediaController(mediaController)
    }


    override fun performClick(): Boolean {
        // The superclass result is ignored and the click is always reported as handled.
        super.performClick()
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        layoutListener?.let { viewTreeObserver.addOnGlobalLayoutListener(it) }
    }

    override fun onDetachedFromWindow() {
        layoutListener?.let { viewTreeObserver.removeOnGlobalLayoutListener(it) }
        super.onDetachedFromWindow()
    }

    private companion object {
        private const val defaultState: Int = 0
    }
}
