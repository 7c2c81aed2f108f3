/*
 * Shows call history as a paged list in a RecyclerView and opens a detail screen for the contact
 * behind a tapped row. onCreateView inflates the binding. onViewCreated sends the initial event,
 * builds the adapter with a click callback and attaches it. It then collects two flows from the
 * view model: paged state goes into the adapter, and one-shot events become an Intent to
 * CallHistoryDetailsActivity. onDestroyView drops the adapter and binding, so every later access
 * through ?. does nothing.
 */
package app.callhistory.ui

import app.messages2.MessageAndSeparatorDiffCallback
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.contact.actions.ContactNameViewModel
import app.contact.actions.OnCallsHistoryEvent
import app.contact.actions.OnCallsHistoryItemClicked
import app.contact.actions.OpenContactHistoryDetail
import app.databinding.MessageListBinding
import lifecycle.collectLifecycleFlow
import app.messages2.MessageListAdapter2
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.simplifiedTelephony.history.ui.CallHistoryDetailsActivity
import androidx.paging.PagingData
import kotlinx.coroutines.flow.StateFlow

class CallsHistoryFragment : Fragment() {
    private val viewModel by viewModels<ContactNameViewModel>()
    /**
     * Nullable because the fragment can outlive its view; it is set only between onCreateView and
     * onDestroyView.
     */
    private var binding: MessageListBinding? = null
    /**
     * Public so ContactsSubmitDataSuspend can submit pages to it; it is null before onViewCreated
     * and after onDestroyView.
     */
    var adapter: MessageListAdapter2? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = MessageListBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter = null
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        STWLoggerHelper.LOGGER.i(
            Pair("CallsHistoryFragment", "onViewCreated"),
            "CONTACT", "CallsHistoryFragment is created"
        )
        // Sent before the collectors start, so the view model begins producing history before this
        // fragment reads state.
        viewModel.onEvent(OnCallsHistoryEvent.INSTANCE)

        adapter = MessageListAdapter2(MessageListAdapter2.DIFF_CALLBACK)
            .also {
                // The adapter only reports clicks. The view model receives the row's thread id
                // and decides what follows.
                it.onMessageClick = { threadId ->
                    viewModel.onEvent(OnCallsHistoryItemClicked(threadId as Int))
                }
            }
        binding?.messageList?.apply {
            // The label is needed because inside apply a bare adapter refers to the RecyclerView's
            // own property.
            adapter = this@CallsHistoryFragment.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        collectLifecycleFlow(viewModel.state){pagingData ->
            adapter?.submitData(pagingData)
        }
        // receiveAsFlow reads a channel, so each event is consumed once and is not replayed to a
        // later collector.
        collectLifecycleFlow(viewModel.events.receiveAsFlow()){ event ->
            // navigate to history detail activity
            val activity = requireActivity()
            // The collector requires every event to be OpenContactHistoryDetail; any other type
            // throws ClassCastException.
            val contact = (event as OpenContactHistoryDetail).recipient
            val intent = Intent(activity, CallHistoryDetailsActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(
                "extra_contact_item",
                contact
            )
            intent.putExtras(bundle)
            // setFlags replaces any flags already on the Intent rather than adding to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            STWLoggerHelper.LOGGER.d(
                Pair("IntentUtils", "openContactHistoryDetail"),
                "MESSAGE", "Open history contact detail activity"
            )
            // Started from the activity, so the result goes to the activity's onActivityResult,
            // not this fragment's.
            activity.startActivityForResult(intent, 1829)
        }


    }

}
