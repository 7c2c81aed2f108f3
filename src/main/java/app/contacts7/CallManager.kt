package app.contacts7

import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingData
import androidx.recyclerview.widget.LinearLayoutManager

import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

import app.contacts8.EmptyState
import app.contacts8.PhoneContactsViewModel
import app.contacts8.StartCallError
import app.databinding.ContactListBinding3

import lifecycle.collectLifecycleFlow

/**
 * The phone-contacts page of DefaultCallingActivity (pager.DefaultCallingPagerAdapter): the company contacts, and,
 * when the directory is on and calling allowed, the switch to the remote directory with its favorites. A tap on a
 * contact calls it (ContactClickHandler kinds 1, 4 and 7).
 */
class CallManager : Fragment() {

    val viewModel by viewModels<PhoneContactsViewModel> { PhoneContactsViewModel.factory }

    @JvmField
    var binding: ContactListBinding3? = null
    var companyContactsAdapter: ContactRowsAdapter<STWSingleContact>? = null
    var directoryContactsAdapter: ContactRowsAdapter<STWContactDirectory>? = null
    var favoritesAdapter: FavoriteRowsAdapter? = null

    /** The switch view's tab: 0 company contacts, 1 remote directory. */
    var switchPosition = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_phone_contacts, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        companyContactsAdapter = null
        directoryContactsAdapter = null
        favoritesAdapter = null
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        STWLoggerHelper.LOGGER.i(Pair.create("PhoneContactsFragment", "onViewCreated"), "CONTACT", "PhoneContactsFragment is created")
        companyContactsAdapter = ContactRowsAdapter(ContactClickHandler(this, 1), ContactClickHandler(this, 2), ContactClickHandler(this, 3))
        directoryContactsAdapter = ContactRowsAdapter(ContactClickHandler(this, 4), ContactClickHandler(this, 5), ContactClickHandler(this, 6))
        favoritesAdapter = FavoriteRowsAdapter(ContactClickHandler(this, 7), ContactClickHandler(this, 8), ContactClickHandler(this, 9))
        binding?.contactList?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = companyContactsAdapter
        }
        binding?.searchResultList?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = directoryContactsAdapter
            visibility = View.GONE
        }
        binding?.selectedList?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = favoritesAdapter
            visibility = View.GONE
        }
        binding?.switchView?.onSwitchViewSelected = { tab -> ContactClickHandler(this, 0)(tab) }

        lifecycleScope.launch(block = LifecycleStateCollector(this))
        // The loading bar follows the view model's loading flag (ContactsVisibilityCollector, a suspend lambda of Java).
        @Suppress("UNCHECKED_CAST")
        collectLifecycleFlow(viewModel.isLoading, ContactsVisibilityCollector(this, null) as suspend (Boolean) -> Unit)
        collectLifecycleFlow(viewModel.companyContacts, CompanyContactsCollector(this))
        @Suppress("UNCHECKED_CAST")
        collectLifecycleFlow(viewModel.directoryContacts as StateFlow<PagingData<STWContactDirectory>>, DirectoryContactsCollector(this))
        collectLifecycleFlow(viewModel.settingState, FavoritesCollector(this))
        collectLifecycleFlow(viewModel.events.receiveAsFlow()) { event ->
            if (event is StartCallError) {
                Toast.makeText(requireContext(), 2132017496, Toast.LENGTH_SHORT).show()
            }
        }
        // Starts the directory search and favorites when the directory is on.
        viewModel.onEvent(EmptyState.INSTANCE)
    }
}
