/*
 * Shows one message in a pager page: onCreate starts loading the message whose id comes in the
 * baseMessage argument, and onCreateView builds the page and its controls. The load runs on an IO
 * coroutine through MessageFetcher and reports to MgmMessageLoadCallback. The body text gets its
 * link detection from a boolean resource. Clicks on the body and on the action button are handed
 * to ClickListener and ClickDispatcher.
 */
package app.settings

import com.dormeren.smartms.R

import android.content.Context
import android.os.Bundle
import android.text.util.Linkify
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.callbacks.AttachmentListener
import app.notification4.MessageFetcher
import app.ui.click.ClickListener
import form.widget.ClickDispatcher
import androidx.lifecycle.ViewModelProvider
import geolocation2.GeoCoderManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.messaging.viewmodel.MessagePagerViewModel
import com.dormeren.smartms.ui.view.attachment.BaseAttachmentView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class MessagePagerFragment : Fragment() {
    companion object {
        @JvmField
        var helper: AttachmentListener? = null
    }

    lateinit var viewModel: MessagePagerViewModel
    lateinit var actionButton: ImageButton
    lateinit var bodyText: TextView
    lateinit var messageContainer: LinearLayout
    lateinit var rootView: View
    lateinit var scrollView: ScrollView
    lateinit var message: STWBaseMessage
    @JvmField val cache: HashMap<Any, Any> = HashMap()
    @JvmField var attachmentView: BaseAttachmentView? = null
    private var fetchJob: Job? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both the arguments and a context are needed; otherwise nothing is fetched and only the
        // null case is logged. Bundle.getInt yields 0 when the key is missing.
        if (arguments != null && context != null) {
            val baseMessageId = arguments!!.getInt("baseMessage")
            // Taken as a non-null local, so the coroutine holds one reference instead of
            // re-reading the fragment's context.
            val context: Context = context!!
            val callback = MgmMessageLoadCallback(this)
            // The fetch runs on a background scope and is cancelled when the fragment is
            // destroyed.
            fetchJob = CoroutineScope(Dispatchers.IO).launch {
                MessageFetcher(baseMessageId, context) { callback(it) }.fetch()
            }
            STWLoggerHelper.LOGGER.d(
                Pair.create("MessagePagerFragment", "onCreate"), "MESSAGE", "data is not null"
            )
            return
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create("MessagePagerFragment", "onCreate"), "MESSAGE", "data is null"
        )
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy and then cleared, so a second call does nothing.
        fetchJob?.cancel()
        fetchJob = null
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_message_pager, container, false)
        viewModel = ViewModelProvider(this).get(MessagePagerViewModel::class.java)
        messageContainer = rootView.findViewById(R.id.chat_layout)
        scrollView = rootView.findViewById(R.id.message_content_scroll_view)
        bodyText = rootView.findViewById(R.id.body)
        actionButton = rootView.findViewById(R.id.message_action_btn)
        if (context != null) {
            // With use_solid_async set, web URLs, phone numbers and map addresses are linked;
            // otherwise email addresses are linked as well.
            if (context!!.resources.getBoolean(R.bool.use_solid_async)) {
                bodyText.autoLinkMask = Linkify.WEB_URLS or Linkify.PHONE_NUMBERS or Linkify.MAP_ADDRESSES
            } else {
                bodyText.autoLinkMask = Linkify.PHONE_NUMBERS or Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.MAP_ADDRESSES
            }
        }
        bodyText.setOnClickListener(ClickListener(2))
        actionButton.setOnClickListener(ClickDispatcher(this, 13))
        return rootView
    }
}
