package splashcompat

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import splash.SplashScreenController

/**
 * Splash screen for Android 12 and later, where the system draws the splash window itself: only the
 * theme swap differs, and the status and navigation bar colours of the post-splash theme are applied
 * to the window since the system kept those of the splash theme.
 */
class SplashScreenController31(activity: Activity) : SplashScreenController(activity) {

    override fun install() {
        super.install()
        val theme: Resources.Theme = activity.theme
        val value = TypedValue()
        if (theme.resolveAttribute(android.R.attr.statusBarColor, value, true)) {
            activity.window.statusBarColor = value.data
        }
        if (theme.resolveAttribute(android.R.attr.navigationBarColor, value, true)) {
            activity.window.navigationBarColor = value.data
        }
    }
}
