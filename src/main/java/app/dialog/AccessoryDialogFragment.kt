/*
 * Implements a dialog that loads accessory items, lists them with check states and reports the
 * chosen one. onCreateView inflates the binding and starts ContactGroupsLoader against the
 * fragment's view model. onViewCreated sets the title and the cancel button, then collects
 * viewModel.state while the fragment is resumed. A loading state shows the progress bar. A success
 * state builds an adapter, wires the confirm button, submits the items and scrolls to the first
 * selected one. binding is nulled in onDestroyView, so every access to it goes through safe calls.
 */
package app.dialog

import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.accessories.ContactGroupsLoader
import app.accessories.ContactGroupsViewModel
import app.databinding.DialogAccessoryListBinding
import app.channel.ChannelAccessoryItemData
import contact.status.ErrorState
import contact.status.LoadingState
import contact.status.SuccessState
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class AccessoryDialogFragment : DialogFragment() {

    private var adapter: AccessoryAdapter? = null

    /**
     * Scoped to this fragment by viewModels(); DialogClickListener also reads its items when the
     * confirm button is pressed.
     */
    val viewModel: ContactGroupsViewModel by viewModels()

    private var binding: DialogAccessoryListBinding? = null

    /**
     * Assigned by AccessoryDialogFactory; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialogCallback: (ChannelAccessoryItemData?) -> Unit

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = DialogAccessoryListBinding.inflate(inflater, container, false)
                .also {
                    val selectedId = arguments?.getString("selected_id_key")

                    val excludedChannelsIds = arguments?.getStringArrayList("excluded_channels_ids_key")
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("AccessoryDialogFragment", "onCreateView"),
                        "ACCESSORIES",
                        "excludedChannelsIds = $excludedChannelsIds"
                    )
                    // The loader is launched as the coroutine body on Dispatchers.IO in
                    // viewModelScope. Its lifetime follows the view model, not the view. A null
                    // excluded list is passed as an empty list.
                    viewModel.viewModelScope.launch(Dispatchers.IO, block = ContactGroupsLoader(
                        requireContext(), null, viewModel,
                        selectedId,
                        excludedChannelsIds?.toList() ?: emptyList<String>()
                    ) as suspend CoroutineScope.() -> Unit)

                    it.recyclerView?.apply {
                        layoutManager = LinearLayoutManager(context)
                    }
                }

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments, the title, the cancel listener and the state collection are all
        // skipped, leaving the dialog inert.
        if (arguments == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("AccessoryDialogFragment", "onViewCreated"), "ACCESSORIES",
                "the arguments is null"
            )
            return
        }
        val title = arguments?.getString("title_key")
        binding?.title?.text = title

        // Type 0 makes the cancel button dismiss without calling dialogCallback.
        binding?.negativeButton?.setOnClickListener(DialogClickListener(this, 0))

        lifecycleScope.launch {
            // Collection starts each time the fragment reaches RESUMED and is cancelled when it
            // drops below that state, so states emitted while paused are only seen as the latest
            // value after resuming.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // collectLatest cancels the handling of an older state when a newer one arrives.
                viewModel.state.collectLatest { state ->
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("AccessoryDialogFragment", "onViewCreated"), "ACCESSORIES",
                        "accessoriesDataItemLis: $state"
                    )

                    when (state) {
                        is LoadingState -> {
                            onLoading()
                        }

                        is ErrorState -> {
                            // An error is only logged; the progress bar and list visibility stay
                            // as they were.
                            STWLoggerHelper.LOGGER.e(
                                Pair.create("AccessoryDialogFragment", "setChannelFragmentForActuatorButtons"),
                                "ACCESSORIES",
                                "error"
                            )
                        }

                        else -> {
                            // Every state that is neither loading nor error is read as a
                            // SuccessState carrying the item list.
                            onComplete((state as SuccessState<List<ChannelAccessoryItemData>>).data)
                        }
                    }
                }
            }
        }
    }

    private fun onLoading() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("AccessoryDialogFragment", "onLoading"), "ACCESSORIES",
            "loading data"
        )

        binding?.progressBar?.visibility = View.VISIBLE
        binding?.recyclerView?.visibility = View.GONE
    }

    private fun onComplete(data: List<ChannelAccessoryItemData>) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("AccessoryDialogFragment", "onComplete"), "ACCESSORIES",
            "data: $data"
        )
        binding?.progressBar?.visibility = View.GONE
        binding?.recyclerView?.visibility = View.VISIBLE

        // A new adapter is built for each success state. Its click handler flips isSelected on the
        // item object in place, without resubmitting the list.
        adapter = AccessoryAdapter(requireContext()) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("AccessoryDialogFragment", "onComplete"), "ACCESSORIES",
                "contact item selected: $it"
            )
            it.isSelected = !it.isSelected
        }

        binding?.recyclerView?.adapter = adapter

        // The confirm button gets its listener only once data has arrived.
        binding?.positiveButton?.setOnClickListener(DialogClickListener(this, 1))


        // Because the adapter is new and its list is empty, submitList applies the data at once,
        // so currentList already holds it on the next line.
        adapter?.submitList(data)
        // For example, with data [A, B(selected), C] this gives 1 and the list scrolls to B; with
        // nothing selected it gives -1 and no scroll happens.
        val selectedItemPosition = adapter?.currentList?.indexOfFirst { it.isSelected } ?: -1
        if(selectedItemPosition != -1){
            binding?.recyclerView?.smoothScrollToPosition(selectedItemPosition)
        }
    }

    companion object {
        /**
         * Holds the fragment most recently built by AccessoryDialogFactory; until then it is a
         * fresh, argument-less fragment.
         */
        var instance = AccessoryDialogFragment()
    }
}
