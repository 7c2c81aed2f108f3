/*
 * Click handler that forwards a tab action to the owning adapter's section listener, choosing the
 * call by eventType.
 */
package adapter

import android.view.View

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcessTabModel

internal class ProcessTabActionListener(
    private val owner: MyBusinessProcessListAdapter,
    private val processCategory: STWProcessTabModel,
    private val tabName: String?,
    private val index: Int,
    private val eventType: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Event 0 and any unknown value open the tab filter; 1 and 2 both show the sort dialog.
        // Nothing happens when the listener is null, and tabName must be non-null otherwise.
        when (eventType) {
            0 -> owner.sectionListener?.openTabFilter(processCategory.tab,index,tabName!!)
            1 -> owner.sectionListener?.showSortDialog(processCategory.tab, index, tabName!!)
            2 -> owner.sectionListener?.showSortDialog(processCategory.tab, index, tabName!!)
            else -> owner.sectionListener?.openTabFilter(processCategory.tab,index,tabName!!)
        }
    }
}
