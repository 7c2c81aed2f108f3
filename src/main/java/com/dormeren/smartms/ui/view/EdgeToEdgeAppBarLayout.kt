package com.dormeren.smartms.ui.view

import com.dormeren.smartms.R

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import com.google.android.material.appbar.AppBarLayout
import app.util.UiHelpers

/**
 * @param context The [Context] the view is running in, through which it can access the current theme, resources, etc.
 * @param attrs The attributes of the XML tag that is inflating the view.
 * @param defStyle An attribute in the current theme that contains a reference to a style resource that supplies default values for the view. Can be 0 to not look for defaults.
 */
class EdgeToEdgeAppBarLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppBarLayout(context, attrs, defStyle) {
    /**
     * The layout is inflated before the inset is applied because the spacer view is found inside
     * it.
     */
    init {
        View.inflate(context, R.layout.appbar_container_layout, this)
        intiView()
    }

    /**
     * Sizes the spacer view to the top system inset so content starts below the status bar.
     */
    fun intiView() {
        val insets = UiHelpers.getSystemInsets(context)
        val view = findViewById<View>(R.id.status_bar_height)!!
        view.visibility = View.VISIBLE
        val layoutParams = view.layoutParams
        layoutParams.height = insets.top
        view.layoutParams = layoutParams
    }

    /**
     * Insets can differ after rotation or resizing, so the spacer height is recalculated.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        intiView()
    }
}
