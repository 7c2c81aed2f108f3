/*
 * Gives the selected tab a bold label and enlarges its icon and label by 1.1, and gives other tabs
 * a gray-tinted icon at normal size with a regular label. A listener registered in init calls both
 * companion stylers for each tab that gains or loses selection. addTab only sets the starting
 * typeface, so tint and scale first appear after a selection event. The stylers expect the icon at
 * child 0 and the label at child 1 of the tab's view, and skip a tab whose child has another type.
 */
package com.dormeren.smartms.simplifiedTelephony.view

import androidx.core.graphics.drawable.DrawableCompat
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.dormeren.smartms.R

/**
 * Override Default Tab Layout to set custom Typefaces [defaultTypeface] and [boldTypeface]
 */
class DefaultCallingTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr) {

    companion object {
        @JvmField
        val boldTypeface: Typeface = Typeface.DEFAULT_BOLD
        @JvmField
        val defaultTypeface: Typeface = Typeface.DEFAULT

        fun styleIconTab(tabLayout: DefaultCallingTabLayout, tab: Tab, isSelected: Boolean) {
            val iconView = tab.view.getChildAt(0)

            val imageView = iconView as? ImageView

            imageView?.drawable?.let { originalDrawable ->

                val grayColor = tabLayout.resources.getColor(R.color.bottom_navigation_tab_disabled, tabLayout.context.theme)
                // mutate() gives this tab's drawable its own state, so the gray tint does not
                // spread to other views that share the same drawable state. On selection, a null
                // tint list removes the tint and restores the drawable's own colors.
                val coloredDrawable = originalDrawable.mutate()
                if (isSelected) DrawableCompat.setTintList(coloredDrawable, null) else DrawableCompat.setTint(coloredDrawable, grayColor)

                imageView.scaleX = if(isSelected) 1.1f else 1.0f
                imageView.scaleY = if(isSelected) 1.1f else 1.0f

                imageView.setImageDrawable(coloredDrawable)
            }
        }

        /**
         * Uses Typeface.DEFAULT_BOLD and Typeface.DEFAULT directly, which are the same objects as
         * boldTypeface and defaultTypeface, so addTab and this method agree on the label font.
         */
        fun styleTextTab(tabLayout: DefaultCallingTabLayout, tab: Tab, isSelected: Boolean) {
            val textView = tab.view.getChildAt(1)

            val textViewLocal = textView as? TextView

            textViewLocal?.apply {
                typeface = if(isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                scaleX = if(isSelected) 1.1f else 1.0f
                scaleY = if(isSelected) 1.1f else 1.0f
            }
        }
    }

    init {
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) {
                styleIconTab(this@DefaultCallingTabLayout, tab, true)
                styleTextTab(this@DefaultCallingTabLayout, tab, true)
            }

            override fun onTabUnselected(tab: Tab) {
                styleIconTab(this@DefaultCallingTabLayout, tab, false)
                styleTextTab(this@DefaultCallingTabLayout, tab, false)
            }

            // A reselected tab already carries its selected styling, so nothing is reapplied.
            override fun onTabReselected(tab: Tab) {
            }
        })
    }

    override fun addTab(tab: Tab, position: Int, setSelected: Boolean) {
        super.addTab(tab, position, setSelected)

        val textView = tab.view.getChildAt(1) as? TextView

        // A tab added as selected gets a bold label at once, but it is not enlarged and its icon
        // is not restyled until the listener runs for it.
        textView?.typeface = if (setSelected) boldTypeface else defaultTypeface
    }
}
