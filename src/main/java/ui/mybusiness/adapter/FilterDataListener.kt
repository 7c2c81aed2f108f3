package ui.mybusiness.adapter

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessFilterData

/**
 * Changes of the process filters: contacts or a date chosen for a filter kind (the option views
 * report them), or one filter entry removed from its set (MultiModeAdapter).
 */
interface FilterDataListener {
    /**
     * The filter fragment takes its selections back through its activity results, so it keeps
     * this default.
     */
    fun onContactSelected(contactType: Int, data: Any?) {}

    fun onFilterChanged(removedData: ProcessFilterData)
}
