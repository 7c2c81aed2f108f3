package app.settings

import com.dormeren.smartms.R

import android.content.ContentResolver
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import coil.request.Disposable
import app.res.DrawableLoader
import androidx.core.text.HtmlCompat
import app.util.UiHelpers
import app.imageloader.ImageRequestConverter
import app.imagerequest.ImageLoadRequest
import imagescale.ScaleMode
import app.databinding.FragmentAboutBinding
import form.widget.ClickDispatcher
import java.util.Calendar

/**
 * Settings screen showing the version, help links, copyright and update buttons
 */
class HelpFragment: BaseSettingsFragment() {

    private lateinit var binding: FragmentAboutBinding

    /**
     * Handle of the pending logo load; it stays null when the bundled drawable is used, and it is
     * disposed in onDestroy.
     */
    private var logoRequest: Disposable? = null

    override fun getFragmentId(): Int = 1

    override fun getTitleResId(): Int = R.string.title_action_navigation_help

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAboutBinding.inflate(inflater, container, false)
        with(binding) {
            aboutVersionLabel.text = getString(
                R.string.about_version,
                "4.2.6 (",
                "144109)"
            )

            val sourceString: Spanned = HtmlCompat.fromHtml(resources.getString(R.string.txt_about_visit), 0)
            aboutVisitLabel.text = sourceString
            aboutVisitLabel.setOnClickListener(HelpLinkClickListener(this@HelpFragment, 1))

            // The resource flag is only the starting value: it is passed to getOnlineHelpUri and
            // forced to false below when no URI comes back.
            var hasHelpLink = resources.getBoolean(R.bool.show_online_help)
            // Extended Online Help
            val systemHelpUri: Uri? = STWAccountManager.getInstance()
                .getOnlineHelpUri(requireContext(), hasHelpLink)
            if (systemHelpUri != null) {
                val helpVisitText: Spanned
                // Content and file URIs go into the help text as its format argument; any other
                // scheme gets an empty argument plus LinkMovementMethod, so links inside the HTML
                // text respond to taps.
                if (systemHelpUri.scheme == ContentResolver.SCHEME_CONTENT || systemHelpUri.scheme == ContentResolver.SCHEME_FILE) {
                    helpVisitText = HtmlCompat.fromHtml(resources.getString(R.string.txt_help_visit, systemHelpUri.toString()), 0)
                } else {
                    aboutHelpLabel.movementMethod = LinkMovementMethod.getInstance()
                    helpVisitText = HtmlCompat.fromHtml(resources.getString(R.string.txt_help_visit, ""), 0)
                }
                aboutHelpLabel.text = helpVisitText
                aboutHelpLabel.setOnClickListener(HelpLinkClickListener(this@HelpFragment, 0))
            } else {
                hasHelpLink = false
            }
            // INVISIBLE rather than GONE keeps the label's space in the layout when there is no
            // help link.
            aboutHelpLabel.visibility = if (hasHelpLink) View.VISIBLE else View.INVISIBLE

            aboutCopyrightLabel.text = STWAccountManager.getInstance().getCopyright(requireContext(),
                getString(R.string.about_copyright,  Calendar.getInstance()[Calendar.YEAR].toString()))

            val logoUri: Uri? =
                STWAccountManager.getInstance().defaultResources("big_logo")
            if (logoUri == null) {
                aboutIcon.setImageDrawable(DrawableLoader.getDrawable(requireContext(), R.drawable.ic_icon_blue_256))
            } else {
                val imageLoadRequest = ImageLoadRequest(
                    requireContext(), aboutIcon, logoUri, null, null, null, null, null,
                    emptyList(), false, null, null, ScaleMode.FIT, null, true, null, null
                )
                logoRequest = ImageRequestConverter.load(imageLoadRequest)
            }

            // One listener serves both buttons; the update button reaches it through a
            // ClickDispatcher.
            val checkForUpdatesListener = ReportIssueClickListener(this@HelpFragment.requireContext())
            checkingUpdatesButton.visibility = View.VISIBLE
            updateButton.visibility = View.VISIBLE

            // Check for updates
            checkingUpdatesButton.setOnClickListener(checkForUpdatesListener)
            updateButton.setOnClickListener(ClickDispatcher(checkForUpdatesListener, 11))
        }
        applyWindowPadding()
        return binding.root
    }

    override fun onDestroy() {
        logoRequest?.dispose()
        super.onDestroy()
    }

    /**
     * Pads the scroll view by the system insets on the left, right and bottom, leaving the top at
     * zero.
     */
    private fun applyWindowPadding() {
        val padding = UiHelpers.getSystemInsets(requireContext())
        binding.aboutScrollView.setPadding(padding.left, 0, padding.right, padding.bottom)
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyWindowPadding()
    }

}
