/*
 * Waits 100 milliseconds, then starts the given animation on the img_arrow view, skipping it when
 * findViewById returns null.
 */
package app.dispatch2

import com.dormeren.smartms.R

import android.view.View
import android.view.animation.Animation
import com.dormeren.smartms.emergency.activity.SendEmergencyAlertActivity
import kotlinx.coroutines.delay

suspend fun SendEmergencyAlertActivity.emergencyAnimationTask(animation: Animation) {
    delay(100)
    findViewById<View>(R.id.img_arrow)?.startAnimation(animation)
}
