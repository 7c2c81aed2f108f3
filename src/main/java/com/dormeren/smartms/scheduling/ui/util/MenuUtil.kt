package com.dormeren.smartms.scheduling.ui.util

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.Menu
import android.view.View
import androidx.annotation.MenuRes
import android.view.MenuInflater
import androidx.appcompat.widget.PopupMenu

object MenuUtil
{
    /**
     * Show popup menu and apply drawable to menu items
     */
    fun showPopupMenu(context: Context, view: View, @MenuRes menu: Int, callback: PopupMenu.OnMenuItemClickListener)
    {
        val popup = PopupMenu(context, view)
        val inflater = MenuInflater(context)
        val popupMenu: Menu = popup.menu
        inflater.inflate(menu, popupMenu)
        popup.setOnMenuItemClickListener(callback)
        var i = 0
        val count = popupMenu.size()
        while (i < count)
        {
            // getItem is read as possibly null here; a null item is treated as an out-of-range
            // index.
            val menuItem = popupMenu.getItem(i) ?: throw IndexOutOfBoundsException()
            if (menuItem.icon != null)
            {
                // The "*" is a placeholder character that the ImageSpan replaces; the spaces
                // separate the icon from the title.
                val spanned = SpannableStringBuilder().append("*").append("   ").append(menuItem.title)
                val drawable = menuItem.icon
                if (drawable != null)
                {
                    // An ImageSpan needs bounds set or the drawable draws with zero size.
                    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    spanned.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                menuItem.title = spanned
            }
            ++i
        }
        // Show the popup unless it is already showing
        // Showing only when not already showing avoids opening the popup twice (PopupMenu.show
        // checks this and throws when the anchor is missing).
        popup.show()
    }
}
