/*
 * Opens an external form in a web view. It reads the launch extras, builds a JSON body from the
 * mode, the user's phone number, the token, the inputs and the template id, and sends that body as
 * a POST to the passed URL. The toolbar shows the passed title, and its navigation button hands
 * off to the back dispatcher. The activity finishes itself when the process API delivers the
 * information-received event.
 */
package com.dormeren.smartms.mybusiness.activity

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import app.processform.ProgressWebChromeClient
import app.processform.UrlOverrideWebViewClient
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.ui.activity.BaseActivity
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import events.MainEvent
import org.json.JSONException
import org.json.JSONObject
import app.process3.ApplicationViewModel

class ExternalDBActivity : BaseActivity() {

    private lateinit var mToolBar: Toolbar
    private lateinit var mExternalDBWebView: WebView
    private lateinit var mViewModel: ApplicationViewModel

    /**
     * Each of these is filled once from the launch extras in onCreate and stays null when its
     * extra is absent.
     */
    private var title: String? = null
    private var mode: String? = null
    private var url: String? = null
    private var token: String? = null
    private var inputs: String? = null
    private var templateUuid: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_external_db_form)

        mExternalDBWebView = findViewById(R.id.webView)!!
        mExternalDBWebView.settings.javaScriptEnabled = true
        mExternalDBWebView.settings.domStorageEnabled = true

        mToolBar = findViewById(R.id.toolbar)!!
        setSupportActionBar(mToolBar)

        intent?.extras?.apply {
            getString("widget_uuid")
            title = getString("title")
            mode = getString("mode")
            url = getString("url")
            token = getString("token")
            inputs = getString("inputs")
            templateUuid = getString("template_UUID")
        }

        mViewModel = ViewModelProvider(this).get(ApplicationViewModel::class.java)

        supportActionBar?.title = title

        val json = JSONObject()
        val msisdn = STWAccountSettings.getInstance().getUserPhone(this)?.internationalNumber
        // A number is prefixed with a plus, so "441234" becomes "+441234"; null or empty stays as
        // it is, and with org.json a null value put under "msisdn" leaves that key out of the
        // body.
        val msisdnProcessed =
            if (msisdn.isNullOrEmpty()) {
                msisdn
            } else {
                "+$msisdn"
            }
        try {
            json.put("mode", mode)
            json.put("msisdn", msisdnProcessed)
            json.put("token", token)
            // Empty inputs become an empty object; invalid JSON throws here, so the catch below
            // logs it and "templateid" is never added, while the keys put before it remain.
            json.put("inputs", if (inputs.isNullOrEmpty()) JSONObject() else JSONObject(inputs))
            json.put("templateid", templateUuid)

        } catch (e: JSONException) {
            STWLoggerHelper.LOGGER.e(
                Pair.create("ExternalDBActivity", "constructHttpRequestBody"),
                e,
                "MY_BUSINESS",
                "Error while creating inputs json!"
            )
        }

        // The url extra must be present, or this throws; the body is the JSON text encoded as
        // UTF-8.
        mExternalDBWebView.postUrl(url!!, json.toString().toByteArray())

        mToolBar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        mExternalDBWebView.webViewClient = UrlOverrideWebViewClient(0)
        mExternalDBWebView.webChromeClient = ProgressWebChromeClient()

        // The open form's external widget takes the received information (ProcessFormCallback): the page is done.
        val notifCallback = STWEventListener<STWEvent> { finish() }

        STWProcessApi.subscribeFor(this, arrayOf("mybusiness.widget.external.information.received"), notifCallback)
    }

    override fun getActivityType() = 58

    /**
     * Main events cause no action on this screen.
     */
    override fun onMainEventReceived(mainEvent: MainEvent) {
    }

    /**
     * Both views must exist in the layout, since each lookup is forced non-null.
     */
    override fun sidePaddingViews(): List<View> {
        return listOf(findViewById<View>(R.id.toolbar)!!, findViewById<View>(R.id.webView)!!)
    }
}
