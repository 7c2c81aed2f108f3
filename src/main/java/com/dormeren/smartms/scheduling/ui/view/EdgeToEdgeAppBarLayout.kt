/*
 * App bar that inflates a layout holding a topBar view and sets that view's height to the top
 * system bar inset. The sizing runs once at construction and again on every configuration change,
 * because the inset can differ after rotation.
 */
package com.dormeren.smartms.scheduling.ui.view

import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.R
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.google.android.material.appbar.AppBarLayout

/**
 * Custom [AppBarLayout] implementation to handle display edges.
 */
class EdgeToEdgeAppBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppBarLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.edge_to_edge_app_bar_layout, this)
        intiView()
    }

    private fun intiView() {
        // The inset is read fresh on each call, so a repeat call picks up the current value.
        val insets = b_2.getSystemBarInsets(context)
        with(findViewById<View>(R.id.topBar)) {
            visibility = View.VISIBLE
            // Only the height changes; the existing layout params object is modified and assigned
            // back so the new height takes effect.
            layoutParams = (layoutParams as ViewGroup.LayoutParams).apply { height = insets.top }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        intiView()
    }
}
