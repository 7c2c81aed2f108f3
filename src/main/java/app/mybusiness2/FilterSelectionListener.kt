/*
 * Turns taps and edits in the process filter list into actions for a ProcessFilterFragment. A tap
 * on a filter set gathers the phone numbers of the contacts already in it and opens contact
 * selection with them. A selected contact or a removed filter is handed to work launched on the
 * view model's scope, so that work follows the view model's lifetime rather than the fragment's.
 */
package app.mybusiness2

import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import app.filter.FilterSet
import app.process3.FilterProcessCoroutine
import app.process3.ProcessFilterApplier
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessFilterData
import mybusiness.navigation.MBNavigationManager
import ui.mybusiness.adapter.FilterDataListener
import ui.mybusiness.adapter.ProcessClickListener
import kotlinx.coroutines.CoroutineScope

class FilterSelectionListener(filter: ProcessFilterFragment) :
    ProcessClickListener, FilterDataListener {
    private val filterFragment: ProcessFilterFragment = filter
    /**
     * contactType picks which contact model the filter data holds and the two numbers passed to
     * openContactSelectionActivityForFilter; any other value does nothing. Numbers are gathered in
     * filter order, so filters A (number found), B (null data) and C (null number) yield one
     * entry, A's.
     */
    override fun onProcessClick(selectedFilter: FilterSet, contactType: Int, position: Int) {
        when (contactType) {
            2 -> {
                // Starts empty, so a set with no filters or no numbers still opens selection with
                // an empty array; each + builds a new array one longer.
                var contactPhoneNumbers = arrayOf<String?>()
                if (!selectedFilter.filters.isEmpty()) {
                    for (filter in selectedFilter.filters) {
                        // Every filter must be a ProcessFilterData and, in this branch, its data
                        // an STWContact, or the cast throws ClassCastException.
                        val data = (filter as ProcessFilterData).data
                        if (data != null) {
                            val contact = data as STWContact
                            val phoneNumber = ProcessFilterFragment.getContactPhoneNumber(
                                filterFragment.requireContext(),
                                contact
                            )
                            if (phoneNumber != null) {
                                contactPhoneNumbers = contactPhoneNumbers + phoneNumber
                            }
                        }
                    }
                }

                MBNavigationManager.openContactSelectionActivityForFilter(
                    filterFragment.requireActivity(),
                    contactPhoneNumbers,
                    3,
                    0
                )
            }

            // Types 1 and 0 both expect STWSingleContact data and differ only in the numbers
            // passed when opening selection.
            1 -> {
                var contactPhoneNumber = arrayOf<String?>()
                if (!selectedFilter.filters.isEmpty()) {
                    for (filter in selectedFilter.filters) {
                        val data = (filter as ProcessFilterData).data
                        if (data != null) {
                            val contact = data as STWSingleContact
                            val phoneNumber = ProcessFilterFragment.getContactPhoneNumber(
                                filterFragment.requireContext(),
                                contact
                            )
                            if (phoneNumber != null) {
                                contactPhoneNumber = contactPhoneNumber + phoneNumber
                            }
                        }
                    }
                }
                MBNavigationManager.openContactSelectionActivityForFilter(
                    filterFragment.requireActivity(),
                    contactPhoneNumber,
                    1,
                    2
                )
            }

            0 -> {
                var contactPhoneNumber = arrayOf<String?>()
                if (!selectedFilter.filters.isEmpty()) {
                    for (filter in selectedFilter.filters) {
                        val data = (filter as ProcessFilterData).data
                        if (data != null) {
                            val contact = data as STWSingleContact
                            val phoneNumber = ProcessFilterFragment.getContactPhoneNumber(
                                filterFragment.requireContext(),
                                contact
                            )
                            if (phoneNumber != null) {
                                contactPhoneNumber = contactPhoneNumber + phoneNumber
                            }
                        }
                    }
                }
                MBNavigationManager.openContactSelectionActivityForFilter(
                    filterFragment.requireActivity(),
                    contactPhoneNumber,
                    2,
                    2
                )
            }

            else -> {}
        }
    }

    override fun onContactSelected(contactType: Int, data: Any?) {
        val viewModel = filterFragment.mViewModel
        // requireContext throws IllegalStateException if the fragment is detached, so the context
        // is read here, before launching, and a later detach cannot make the launched work throw
        // there.
        val context = filterFragment.requireContext()
        viewModel.viewModelScope.launch { FilterProcessCoroutine(context, viewModel, contactType, data) }
    }

    override fun onFilterChanged(removedData: ProcessFilterData) {
        val viewModel = filterFragment.mViewModel
        val context = filterFragment.requireContext()
        // The removed filter goes to ProcessFilterApplier, whose apply() runs in a coroutine on
        // the same view model scope as contact selection.
        viewModel.viewModelScope.launch { ProcessFilterApplier(context, removedData, viewModel).apply() }
    }
}
