/*
 * A black header bar that holds the alert, call and ambient-listening buttons, found by id in an
 * inflated layout. The bar starts GONE. setEmergencyButtonActionListener passes one listener to
 * all three buttons and gives the ambient-listening button a HeaderBarRefreshTask that wraps this
 * bar. setHeaderBias changes how much width the ambient-listening group takes, and system-bar
 * padding is reapplied on every configuration change.
 */
package com.dormeren.smartms.emergency.view

import action.EmergencyUIActionListener
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.dispatch2.HeaderBarRefreshTask
import com.dormeren.smartms.R
import app.emergency2.EmergencyUiController
import app.resources.ColorResolver
import app.emergency.state.EmergencyHeaderState
import app.util.UiHelpers

class EmergencyHeaderBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), EmergencyUiController<EmergencyHeaderState> {
    override var emergencyUIState: EmergencyHeaderState? = null
    val alertButton: EmergencyAlertButton?
    val callButton: EmergencyCallButton?
    val ambientListeningCallButton: EmergencyAmbientListeningCallButton?
    override var onEmergencyUIAction: EmergencyUIActionListener? = null

    /**
     * Starts GONE, so the bar takes no space until other code makes it visible.
     */
    init {
        View.inflate(context, R.layout.emergency_header_bar, this)
        visibility = GONE
        alertButton = findViewById(R.id.emergency_alert_button)
        callButton = findViewById(R.id.emergency_call_button)
        ambientListeningCallButton = findViewById(R.id.emergency_ambient_listening_call_btn)
        setBackgroundColor(ColorResolver.getColor(this.context, R.color.custom_black))
        // Applies system-bar padding to every side except the bottom, and does it again after each
        // configuration change.
        UiHelpers.applySystemBarPaddingNoBottom(this)
    }

    fun setHeaderBias(hasSiblings: Boolean) {
        // The !! throws if the inflated layout has no emergency_ambient_listening_call_vg. The new
        // params must be reassigned for the constraint change to take effect.
        val constraintLayout = findViewById<ConstraintLayout>(R.id.emergency_ambient_listening_call_vg)!!
        val params = constraintLayout.layoutParams as ConstraintLayout.LayoutParams
        // The ambient-listening group takes 0.8 of the width when there are siblings and all of it
        // when it stands alone.
        params.matchConstraintPercentWidth = if (hasSiblings) 0.8F else 1.0F
        constraintLayout.layoutParams = params
    }

    override val view: View
        get() = this

    override fun onConfigurationChanged(configuration: Configuration?) {
        super.onConfigurationChanged(configuration)
        UiHelpers.applySystemBarPaddingNoBottom(this)
    }

    /**
     * The bar keeps its own reference to the listener and shares it with the child buttons. Any
     * child that is missing from the layout is skipped by the safe calls.
     */
    override fun setEmergencyButtonActionListener(onEmergencyButtonAction: EmergencyUIActionListener?) {
        onEmergencyUIAction = onEmergencyButtonAction
        alertButton?.setEmergencyButtonActionListener(onEmergencyButtonAction)
        callButton?.setEmergencyButtonActionListener(onEmergencyButtonAction)
        ambientListeningCallButton?.setEmergencyButtonActionListener(onEmergencyButtonAction)
        ambientListeningCallButton?.setRefreshHeaderBarCallback(
            HeaderBarRefreshTask(
                this,
            )
        )
    }

}
