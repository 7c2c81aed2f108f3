/*
 * Settings screen that shows the terms of use text. onCreateView inflates the layout, keeps the
 * title view and progress bar, reads an optional URI from the arguments, and starts a TextLoadTask
 * variant 2 with this fragment. onDestroy cancels that task.
 */
package app.settings

import com.dormeren.smartms.R

import android.net.Uri
import android.os.Build
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.os.Bundle
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class TermsOfUseFragment : BaseSettingsFragment() {

    var titleView: TextView? = null
    var progressBar: ProgressBar? = null

    /**
     * Null when there are no arguments or no URI stored under DATA_URI.
     */
    var dataUri: Uri? = null

    var loadTask: TextLoadTask? = null

    override fun getFragmentId(): Int = 14
    override fun getTitleResId(): Int = R.string.settings_terms_of_use

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val contentView = View.inflate(activity, R.layout.fragment_terms_of_use, null)

        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "TermsOfUseFragment",
                "onCreateView"
            ), "SETTINGS|SETTINGS_USER", " Terms Of Use Screen is displayed "
        )
        titleView = contentView.findViewById(R.id.title_textview)
        progressBar = contentView.findViewById(R.id.progress)

        val args = arguments
        // API 33 added the typed getParcelable overload, and older versions use the untyped one,
        // which is deprecated from 33 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dataUri = if (args != null) (args.getParcelable(DATA_URI, Uri::class.java)) else null
        } else
            dataUri = if (args != null) (args.getParcelable(DATA_URI))else null

        loadTask = TextLoadTask(this, 2)
        loadTask?.execute()

        return contentView
    }

    override fun onDestroy() {
        super.onDestroy()

        // loadTask stays null if onCreateView never ran, and the safe call then skips the cancel.
        loadTask?.cancel(true)
    }

    companion object {

        private const val DATA_URI = "extra_data_uri"
    }
}
