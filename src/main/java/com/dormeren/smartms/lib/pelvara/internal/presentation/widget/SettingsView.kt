/*
 * Shows one settings button from its own layout and passes each click to the SettingsListener set
 * last, ignoring clicks while none is set. The button is not exposed, so the listener is the only
 * way to react to it.
 */
package com.dormeren.smartms.lib.pelvara.internal.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormeren.smartms.R

/**
 * Custom ConstraintLayout to hold the buttons used to transition to the configuration screen
 */
class SettingsView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = defaultState
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    private var settingsClickListener: SettingsListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_settings_view, this, true)
    }

    /**
     * Has to follow the inflating init block, as requireViewById throws if the id is not yet in
     * the tree.
     */
    init {
        val settingsButton: ImageButton = requireViewById(R.id.camera_settings_btn)
        settingsButton.setOnClickListener {
            settingsClickListener?.onSettingsClick()
        }
    }

    fun setOnSettingsClickListener(settingsListener: SettingsListener) {
        this.settingsClickListener = settingsListener
    }

    private companion object {
        private const val defaultState: Int = 0
    }
}
