/*
 * Completes the shared progress indicator once a WebView reports its page fully loaded at progress
 * 100.
 */
package app.webbridge

import android.webkit.WebChromeClient
import android.webkit.WebView
import app.common.ProgressParamsHolder
class ProgressChromeClient() : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        if(newProgress==100) {
            ProgressParamsHolder.complete()
        }
    }
}
