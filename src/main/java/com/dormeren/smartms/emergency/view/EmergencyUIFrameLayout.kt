/*
 * A base view that holds the state shared by the emergency buttons: the bound child views,
 * background shape, blinking animation, coroutine scope, current UI state and action listener.
 * Subclasses fill these fields and supply the view property. Listener registration only stores the
 * listener.
 */
package com.dormeren.smartms.emergency.view

import action.EmergencyUIActionListener
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.callforwarding.BlinkingAnimation
import com.dormeren.smartms.ui.view.CustomFrameLayout
import app.emergency2.EmergencyUiController
import kotlinx.coroutines.CoroutineScope
import app.emergency.state.EmergencyBaseState

abstract class EmergencyUIFrameLayout<T : EmergencyBaseState>
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), EmergencyUiController<T> {
    var alertBtn: CustomFrameLayout? = null
    var alertTitle: TextView? = null
    var alertIcon: AppCompatImageView? = null
    var alertBgShape: GradientDrawable? = null
    var arrowBackground: AppCompatImageView? = null
    var emergencyBlinkingAnimation: BlinkingAnimation? = null
    /**
     * Nullable and replaced by subclasses. EmergencyCallButton cancels it and builds a new one on
     * each press.
     */
    var coroutineScope: CoroutineScope? = null
    override var emergencyUIState: T? = null
    override var onEmergencyUIAction: EmergencyUIActionListener? = null
    abstract override val view: View

    override fun setEmergencyButtonActionListener(listener: EmergencyUIActionListener?) {
        onEmergencyUIAction = listener
    }
}
