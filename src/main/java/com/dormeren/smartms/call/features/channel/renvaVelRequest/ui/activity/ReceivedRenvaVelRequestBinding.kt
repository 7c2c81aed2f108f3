package com.dormeren.smartms.call.features.channel.renvaVelRequest.ui.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dormeren.smartms.R

/**
 * View binding of res/layout/activity_received_renva_vel_request.xml, the screen that lists the
 * reach-back (renva-vel) requests received: the whole-screen [container] (an outside tap on it
 * closes the screen, RenvaVelOutsideTapListener) holding the list of requests, one
 * renva_vel_request_item_view row each. Laid out as the sibling SelectForRenvaVelRequestBinding.
 */
class ReceivedRenvaVelRequestBinding private constructor(
    private val rootView: FrameLayout,
    @JvmField val container: FrameLayout,
    @JvmField val recyclerView: RecyclerView
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ReceivedRenvaVelRequestBinding {
            val root = inflater.inflate(R.layout.activity_received_renva_vel_request, null, false) as FrameLayout
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): ReceivedRenvaVelRequestBinding {
            // The root is the container itself: the list sits in it, the rest of it is the
            // outside area.
            return ReceivedRenvaVelRequestBinding(
                root as FrameLayout,
                root.findViewById(R.id.container),
                root.findViewById(R.id.recycler_view)
            )
        }
    }
}
