/*
 * Logs the measured height of the HtmlWidget's web view on each global layout. It unregisters
 * itself after the first layout where that height exceeds 60 pixels, so later layouts are not
 * logged.
 */
package form.widget

import android.util.Pair
import android.view.ViewTreeObserver
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class WebViewHeightListener2(private val owner: HtmlWidget) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val height = owner.mWebView.measuredHeight
        STWLoggerHelper.LOGGER.d(Pair.create("HtmlWidget", "initEvents"), "MY_BUSINESS", "height widget html : $height")
        if (height > 60) owner.mWebView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
