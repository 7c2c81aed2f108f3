/*
 * Inflates the container layout into this LinearLayout and sizes its status-bar spacer to the top
 * system inset, so that following content starts below the status bar. The height is recomputed on
 * every configuration change, where the inset can differ.
 */
package com.dormeren.smartms.ui.view

import com.dormeren.smartms.R

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.util.UiHelpers

class EdgeToEdgeContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.container_layout, this)
        applyTopInset()
    }

    fun applyTopInset() {
        val insets = UiHelpers.getSystemInsets(context)
        // The non-null assertion means the inflated layout must contain a view with the id
        // status_bar_height.
        val view = findViewById<View>(R.id.status_bar_height)!!
        view.visibility = View.VISIBLE
        val layoutParams = view.layoutParams
        layoutParams.height = insets.top
        view.layoutParams = layoutParams
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        applyTopInset()
    }
}
