/*
 * Click handler that opens the section listener's overflow menu for one process tab, anchored on
 * the clicked view. It first works out the tab's row position in the adapter's flattened list from
 * expandedStates and getChildCount.
 */
package adapter

import android.view.View

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcessTabModel

internal class ProcessTabClickListener(
    private val owner: MyBusinessProcessListAdapter,
    private val index: Int,
    private val processCategory: STWProcessTabModel,
    private val tabName: String?,
    private val processTabModelList: ArrayList<STWProcessTabModel>,
    private val menuOptions: ArrayList<*>,
    private val sectionIndex: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Position of the tab in the flattened list: one row per preceding tab plus its children when expanded
        var i = 0
        var coef = 0
        // For index 2 with tab 0 expanded holding 3 children and tab 1 collapsed, coef is 3+1+1 =
        // 5.
        while (i < index) {
            if (owner.expandedStates[i] == 1) {
                coef += owner.getChildCount(i)
            }
            coef++
            i++
        }
        owner.sectionListener?.let {
            processCategory.tab
            it.showOverflowMenu(
                v!!,
                tabName!!,
                processTabModelList[index],
                menuOptions,
                coef,
                sectionIndex,
                false
            )
        }
    }

}
