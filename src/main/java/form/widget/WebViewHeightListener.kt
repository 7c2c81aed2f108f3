/*
 * Logs the information widget's WebView height on each global layout pass. The listener
 * unregisters itself from that WebView's tree observer once the measured height exceeds 60.
 */
package form.widget

import android.util.Pair
import android.view.ViewTreeObserver
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import logging.LogHelper

class WebViewHeightListener(private val informationWidget: InformationWidget) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val height = informationWidget.mWebView.measuredHeight
        LogHelper.logValue(
            "height widget information : ",
            height,
            STWLoggerHelper.LOGGER,
            Pair.create("InformationWidget", "initEvents"),
            "MY_BUSINESS"
        )
        // Heights of 60 or less, including 0 before the first measurement, keep the listener
        // registered and logging.
        if (height > 60) {
            informationWidget.mWebView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
