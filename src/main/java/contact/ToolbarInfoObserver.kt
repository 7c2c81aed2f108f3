/*
 * Observes the group's contact list: it sorts the list in place, submits it to the adapter, and
 * then passes a toolbar title to the fragment's listener. In organization mode the title shows the
 * organization's maximum priority levels; otherwise it is the view model's summary of the
 * contacts.
 */
package contact

import com.dormeren.smartms.R

import android.content.Context
import android.util.Pair
import androidx.lifecycle.Observer
import app.sorting.SwitchComparator
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

class ToolbarInfoObserver(private val fragment: ContactGroupDetailsFragment, private val organizationMode: Boolean, private val context: Context) : Observer<MutableList<STWContact>?> {
    override fun onChanged(t: MutableList<STWContact>?) {
        // The emitted list itself is sorted before submitList, so the adapter receives it already
        // in order.
        t?.let { it.sortWith(SwitchComparator(25)) }
        fragment.adapter?.submitList(t)
        val title = if (organizationMode) {
            val maxLevels = STWCallManager.getInstance().getOrganizationPriorityMaxLevels(context)
            fragment.resources.getString(R.string.SMNU_TOOLBAR_TITLE_CONTACT_DETAILSBIS, maxLevels.toString())
        } else fragment.viewModel.buildSummary(context, t ?: emptyList<STWContact>())
        // The first element is always empty; only the second carries the title.
        val titleAndSubtitle = Pair.create("", title)
        STWLoggerHelper.LOGGER.d(
            Pair.create("ContactGroupDetailsFragmentKt", "setToolBarInfoListener"),
            "CONTACT", "invoke title and subtitle of toolbar"
        )
        fragment.toolbarInfoListener?.invoke(titleAndSubtitle)
    }
}
