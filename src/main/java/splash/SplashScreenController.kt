package splash

import android.app.Activity
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import app.conditions.EnabledCondition

/**
 * Splash screen for devices before Android 12: install() swaps the splash theme for the theme named
 * by its postSplashScreenTheme attribute, and the first frame of the window is held back while the
 * keep-on-screen condition is not yet enabled.
 */
open class SplashScreenController(protected val activity: Activity) {

    private var keepOnScreenCondition: EnabledCondition? = null

    open fun install() {
        val attr = activity.resources.getIdentifier("postSplashScreenTheme", "attr", activity.packageName)
        val value = TypedValue()
        if (attr != 0 && activity.theme.resolveAttribute(attr, value, true) && value.resourceId != 0) {
            activity.setTheme(value.resourceId)
        }
    }

    /** Drawing waits while the condition reports not enabled; it is asked again before each frame. */
    open fun setKeepOnScreenCondition(condition: EnabledCondition) {
        keepOnScreenCondition = condition
        val contentView: View = activity.window.decorView
        val observer = contentView.viewTreeObserver
        observer.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (keepOnScreenCondition?.isEnabled() == false) {
                    return false
                }
                contentView.viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }
        })
    }
}
