package adapter

import android.view.View
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcessTabModel

/**
 * Actions of a process list section header (MyBusinessProcessListAdapter.sectionListener): the
 * header's filter, sort and overflow-menu icons. The process list screen implements it.
 */
interface ProcessTabHandler {

    /** Opens the filter of the tab with this id; mySize is the number of processes shown in it. */
    fun openTabFilter(aSTWProcessTabId: Int, mySize: Int, aTabName: String?)

    /** Opens the sort choice of the tab with this id. */
    fun showSortDialog(aSTWProcessTabId: Int, mySize: Int, tabName: String?)

    /** Shows the tab's overflow menu (menuItemsList) anchored on the header's icon view. */
    fun showOverflowMenu(
        view: View,
        fragment: String,
        tab: STWProcessTabModel,
        menuItemsList: ArrayList<*>,
        selectedPosition: Int,
        mySize: Int,
        toRightSide: Boolean
    )
}
