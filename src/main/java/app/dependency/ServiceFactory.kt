/*
 * Creates camera-related services on demand, chosen by kind, and pulls their dependencies from
 * lazy holders on the owning CugSyncManager. Reading value initializes a lazy only the first time,
 * so services built here share those instances.
 */
package app.dependency

import app.camera.control.CameraManagerHolder
import app.camera.control.CameraManagers
import app.camera.control.RecordingStopper
import app.camera3.CameraRecordingManager
import app.camera3.PhotoCapturer
import app.camera3.VideoCameraManager
import app.contacts4.CugSyncManager

class ServiceFactory(
    val owner: CugSyncManager,
    val kind: Int,
) : () -> Any {
    /**
     * Kinds 0 to 2 each pick a specific service; every other value builds a RecordingStopper.
     */
    override fun invoke(): Any =
        when (kind) {
            0 -> PhotoCapturer(
                (owner.firstView as Lazy<*>).value as VideoCameraManager
            )
            1 -> CameraManagerHolder(
                (owner.firstView as Lazy<*>).value as VideoCameraManager
            )
            2 -> CameraManagers(
                (owner.firstView as Lazy<*>).value as VideoCameraManager,
                (owner.gifView as Lazy<*>).value as PhotoCapturer
            )
            else -> RecordingStopper(
                (owner.rootView as Lazy<*>).value as CameraRecordingManager,
                (owner.firstView as Lazy<*>).value as VideoCameraManager
            )
        }
}
