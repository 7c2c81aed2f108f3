package com.dormeren.smartms.lib.pelvara.internal.presentation

import android.view.LayoutInflater
import android.view.View
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.pelvara.internal.presentation.widget.CameraSwitchView
import com.dormeren.smartms.lib.pelvara.internal.presentation.widget.FlashModeView
import com.dormeren.smartms.lib.pelvara.internal.presentation.widget.RecordVideoView
import com.dormeren.smartms.lib.pelvara.internal.presentation.widget.SettingsView
import com.dormeren.smartms.lib.pelvara.internal.presentation.widget.TakePhotoView
import com.dormeren.smartms.lib.pelvara.internal.presentation.widget.ZoomControlView

/**
 * View binding of res/layout/activity_pelva_ra.xml, the camera screen of PelvaRaActivity: the
 * CameraX preview with the photo / video, flash, settings, lens switch and zoom controls.
 */
class ActivityPelvaRaBinding private constructor(
    private val rootView: ConstraintLayout,
    @JvmField val viewFinder: PreviewView,
    @JvmField val takePhotoView: TakePhotoView,
    @JvmField val captureVideoView: RecordVideoView,
    @JvmField val flashModeView: FlashModeView,
    @JvmField val settingsView: SettingsView,
    @JvmField val cameraSwitch: CameraSwitchView,
    @JvmField val zoomControlView: ZoomControlView
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPelvaRaBinding {
            val root = inflater.inflate(R.layout.activity_pelva_ra, null, false) as ConstraintLayout
            return ActivityPelvaRaBinding(
                root,
                root.findViewById(R.id.view_finder),
                root.findViewById(R.id.take_photo_view),
                root.findViewById(R.id.capture_video_view),
                root.findViewById(R.id.flash_mode_view),
                root.findViewById(R.id.settings_view),
                root.findViewById(R.id.camera_switch),
                root.findViewById(R.id.zoom_control_view)
            )
        }
    }
}
