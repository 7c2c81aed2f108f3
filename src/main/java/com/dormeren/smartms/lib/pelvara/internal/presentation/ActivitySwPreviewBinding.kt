package com.dormeren.smartms.lib.pelvara.internal.presentation

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.pelvara.internal.presentation.widget.CustomVideoView

/** View binding of res/layout/activity_sw_preview.xml, the photo / video preview of SWPreviewActivity. */
class ActivitySwPreviewBinding private constructor(
    private val rootView: ConstraintLayout,
    @JvmField val videoView: CustomVideoView,
    @JvmField val photoView: ImageView,
    @JvmField val backButton: ImageButton,
    @JvmField val retakeButton: ImageButton,
    @JvmField val deleteButton: ImageButton,
    @JvmField val shareButton: ImageButton
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySwPreviewBinding {
            val root = inflater.inflate(R.layout.activity_sw_preview, null, false) as ConstraintLayout
            return ActivitySwPreviewBinding(
                root,
                root.findViewById(R.id.video_view),
                root.findViewById(R.id.photo_view),
                root.findViewById(R.id.back_button),
                root.findViewById(R.id.retake_button),
                root.findViewById(R.id.delete_button),
                root.findViewById(R.id.share_button)
            )
        }
    }
}
