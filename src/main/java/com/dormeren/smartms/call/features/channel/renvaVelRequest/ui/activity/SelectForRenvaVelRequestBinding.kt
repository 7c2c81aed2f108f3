package com.dormeren.smartms.call.features.channel.renvaVelRequest.ui.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dormeren.smartms.R
import com.dormeren.smartms.ui.view.BaseSearchViewDark
import com.dormeren.smartms.ui.view.customfont.CustomFontButton

/**
 * View binding of res/layout/activity_select_for_renva_vel_request.xml, the screen that picks the
 * contacts a reach-back (renva-vel) request goes to: toolbar, search bar, contact list, and the
 * cancel / send buttons. (The view-binding role of the R8-merged app.engine.ScreenBinding, whose
 * eight slots this screen read under the merge's DAO names.)
 */
class SelectForRenvaVelRequestBinding private constructor(
    private val rootView: RelativeLayout,
    @JvmField val toolbar: Toolbar,
    @JvmField val searchLayout: LinearLayout,
    @JvmField val searchView: BaseSearchViewDark,
    @JvmField val contactList: RecyclerView,
    @JvmField val buttonsLayout: LinearLayout,
    @JvmField val btnContactsCancel: CustomFontButton,
    @JvmField val btnRenvaVel: CustomFontButton
) : ViewBinding {

    override fun getRoot(): RelativeLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): SelectForRenvaVelRequestBinding {
            val root = inflater.inflate(R.layout.activity_select_for_renva_vel_request, null, false) as RelativeLayout
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): SelectForRenvaVelRequestBinding {
            return SelectForRenvaVelRequestBinding(
                root as RelativeLayout,
                root.findViewById(R.id.toolbar),
                root.findViewById(R.id.search_layout),
                root.findViewById(R.id.search_view),
                root.findViewById(R.id.contact_list),
                root.findViewById(R.id.buttons_layout),
                root.findViewById(R.id.btn_contacts_cancel),
                root.findViewById(R.id.btn_renva_vel)
            )
        }
    }
}
