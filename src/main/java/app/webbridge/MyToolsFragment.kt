/*
 * Shows one tools package inside a fragment, choosing its content from the package's URI. An empty
 * or missing URI adds nothing. A URI with the internal scheme adds a centered message text. Any
 * other URI adds a WebView whose HTML is produced by parsing package data in a coroutine on the
 * view model's scope. Progress indicator calls follow each branch: the web branch leaves the
 * indicator shown until the page reports a full load or loading fails.
 */
package app.webbridge

import com.dormeren.smartms.R

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.processform.UrlOverrideWebViewClient
import app.common.ProgressParamsHolder
import com.dormeren.smartms.lib.core.api_ktx.myrules.model.MyToolsPackage
import com.dormeren.smartms.scheduling.ui.view.CustomTextView
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class MyToolsFragment(private val myToolsPackage: MyToolsPackage) : Fragment() {

    private lateinit var mViewModel: ArchiveCoroutine

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view model is used only for its coroutine scope, so the parse below is tied to the
        // view model's lifetime rather than the view's.
        mViewModel = ViewModelProvider(this)[ArchiveCoroutine::class.java]

        val mainView: View = inflater.inflate(R.layout.fragment_my_tools, container, false)
        val toolsContainer: LinearLayout = mainView.findViewById(R.id.contentLayout)

        val packageUUID = myToolsPackage.packageUUID
        ProgressParamsHolder.complete()

        val packageContent = myToolsPackage.uri

        if (packageContent?.isNotEmpty() == true) {
            // Decoding the string's own UTF-8 bytes as UTF-8 yields the same text.
            val encodedURI = String(packageContent.toByteArray(), StandardCharsets.UTF_8)
            ProgressParamsHolder.hide()
            val child = if(encodedURI.startsWith("internal://")) {
                ProgressParamsHolder.show()
                val strippedURI = encodedURI.replace("internal://", "")
                val pkgUUID = strippedURI.substring(0, strippedURI.indexOf("/") + 1)
                ProgressParamsHolder.hide()
                CustomTextView(requireContext()).also {
                    it.setText(R.string.msg_fetching_or_no_mytools_content)

                    // 10 dp converted to pixels, e.g. 20 px at display density 2.0.
                    val pd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, requireContext().resources.displayMetrics).roundToInt()
                    it.setPadding(pd, pd, pd, pd)
                    it.gravity = Gravity.CENTER
                    it.setTextSize(TypedValue.COMPLEX_UNIT_SP,22f)
                }
            }else {
                ProgressParamsHolder.show()
                WebView(requireContext()).also { webView: WebView ->
                    webView.settings.apply {
                        allowFileAccess = true
                    }

                    webView.webViewClient = UrlOverrideWebViewClient(1)
                    webView.webChromeClient = ProgressChromeClient()
                    mViewModel.viewModelScope.launch(){
                        try {
                            val tutorialdata: String ="migf"
                            // requireContext throws IllegalStateException if the fragment is no
                            // longer attached when this coroutine runs; the catch below then shows
                            // the error page using the WebView's own context instead.
                            val dataParsingResult = TutorialDataParsing.parseTutorialData(
                                requireContext(),
                                packageUUID,
                                tutorialdata
                            )
                            dataParsingResult.let {
                                if (it.hasError) {
                                    webView.loadData(requireContext().getString(R.string.msg_error_fetching_my_tools), "text/html", "UTF-8")
                                } else {
                                    // The parser supplies the base URL, so relative links and
                                    // resources in the generated HTML resolve against it.
                                    webView.loadDataWithBaseURL(
                                        dataParsingResult.getBaseUrl(), it.parsedData, "text/html",
                                        "UTF-8", START_TUTORIAL_PAGE_URL
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            webView.loadData(webView.context.getString(R.string.msg_error_fetching_my_tools), "text/html", "UTF-8")
                            // Loading ended in failure, so the indicator is completed here; the
                            // other paths rely on the chrome client reaching 100.
                            ProgressParamsHolder.complete()
                        }
                    }
                }
            }

            toolsContainer.addView(child)
        }else {
            // No content: nothing is added and the indicator is hidden.
            ProgressParamsHolder.hide()
        }



        return mainView
    }
}
