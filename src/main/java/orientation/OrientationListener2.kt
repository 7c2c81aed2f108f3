package orientation

import android.content.Context
import android.hardware.SensorManager
import android.view.OrientationEventListener
import com.dormeren.smartms.voip.video.OrientationListener

/**
 * Follows the device orientation for a screen locked in portrait (the camera screen) and tells
 * [orientationListener] the angle its overlay controls are turned by so they stay upright: the
 * device orientation rounded to 0 / 90 / 180 / 270 (OrientationListener.orientationRoundedTo90)
 * taken the other way round (a device turned by 90 turns the controls by 270). Called only when
 * that angle changes; enable() / disable() start and stop the sensor.
 */
class OrientationListener2(
    context: Context,
    private val orientationListener: (Int) -> Unit
) : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {

    private var lastAngle = -1

    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return
        }
        val angle = (360 - OrientationListener.orientationRoundedTo90(orientation)) % 360
        if (angle != lastAngle) {
            lastAngle = angle
            orientationListener(angle)
        }
    }
}
