/*
 * Describes one entry in an ActionMenuBar, whose addMenuItem and bindSubmenuView read its id, icon
 * resource, gravity, label, badge count and click listener.
 */
package com.dormeren.smartms.scheduling.ui.view.actionmenu

import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import androidx.annotation.DrawableRes

class MenuItem(var id: Int) : Menu() {

    var mTitleRes = 0

    var mTitle: String? = null

    @DrawableRes
    var iconRes = 0

    var iconBitmap: Bitmap? = null

    /**
     * Set once from the constructor argument; later changes to id do not update it.
     */
    var mId: Int = id

    var mGravity: Int = Gravity.START

    var mLabel: String? = null

    var mBadger = 0

    var mOnClickListener: View.OnClickListener? = null

    init {
        mType = MenuType.TYPE_ITEM
    }

}
