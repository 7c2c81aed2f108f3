/*
 * Builds a bar of menu buttons from a Menu, putting each item's inflated view in a left or right
 * container according to its gravity. Each view is stored by item id so that refreshSubmenu can
 * rebind it later. bindSubmenuView is the one place that copies an item's id, icon, badge and
 * label into a view, and it is used both when adding and when refreshing. Edge padding on the
 * content container is applied at construction and again after every configuration change.
 */
package com.dormeren.smartms.scheduling.ui.view.actionmenu

import com.dormeren.smartms.R

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.imagepipeline.nativecode.b_2
import java.util.HashMap

class ActionMenuBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private var mLeftContainer: LinearLayout
    private var mRightContainer: LinearLayout

    /**
     * Keyed by MenuItem.id; a duplicate id overwrites the entry, so only the last view with that
     * id can be refreshed.
     */
    private val menuViewsMap: HashMap<Int, View> = HashMap()

    private var contentContainer: LinearLayout

    init {
        LayoutInflater.from(context).inflate(R.layout.list_item_action_menu_bar, this, true)
        mLeftContainer = findViewById(R.id.ll_menu_action_left_container)!!
        mRightContainer = findViewById(R.id.ll_menu_action_right_container)!!
        contentContainer = findViewById(R.id.ll_content_container)!!
        applyEdgePadding()
    }

    private fun addMenuItem(submenu: com.dormeren.smartms.scheduling.ui.view.actionmenu.MenuItem) {
        // Inflated without attaching, so it can be added to one of the two containers below.
        val submenuView = LayoutInflater.from(context).inflate(R.layout.list_item_menu, this, false)
        menuViewsMap[submenu.id] = submenuView
        bindSubmenuView(submenuView, submenu)
        submenuView.setOnClickListener { submenu.mOnClickListener?.onClick(it) }
        // Gravity other than START or END leaves the view mapped and bound but never added to the
        // bar.
        if (Gravity.START == submenu.mGravity) {
            mLeftContainer.addView(submenuView)
        } else if (Gravity.END == submenu.mGravity) {
            mRightContainer.addView(submenuView)
        }
    }

    private fun applyEdgePadding() {
        b_2.applySystemBarSidePadding(contentContainer)
    }

    private fun bindSubmenuView(itemView: View, submenu: com.dormeren.smartms.scheduling.ui.view.actionmenu.MenuItem) {
        itemView.id = submenu.id
        itemView.findViewById<ImageButton>(R.id.btn_menu_action_icon)!!.setImageResource(submenu.iconRes)
        val menuActionBadgeView = itemView.findViewById<TextView>(R.id.tv_menu_action_badge)!!
        // A count of zero or less hides the badge; a count of 3 shows the text "3".
        if (submenu.mBadger > 0) {
            menuActionBadgeView.visibility = View.VISIBLE
            menuActionBadgeView.text = submenu.mBadger.toString()
        } else {
            menuActionBadgeView.visibility = View.GONE
        }

        // The label is only made visible here and never hidden, so a refresh with an empty label
        // leaves the earlier label showing.
        if (!TextUtils.isEmpty(submenu.mLabel)) {
            itemView.findViewById<TextView>(R.id.tv_menu_item_label)!!.apply {
                visibility = View.VISIBLE
                text = submenu.mLabel
            }
        }
    }

    @Suppress("RestrictedApi")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyEdgePadding()
    }

    fun refreshSubmenu(submenu: com.dormeren.smartms.scheduling.ui.view.actionmenu.MenuItem) {
        menuViewsMap[submenu.id]?.let { bindSubmenuView(it, submenu) }
    }

    /**
     * Appends to any items already present; calling it twice adds each item again.
     */
    fun setMenu(menu: com.dormeren.smartms.scheduling.ui.view.actionmenu.Menu) {
        menu.menuList.forEach {
            addMenuItem(it)
        }
    }
}
