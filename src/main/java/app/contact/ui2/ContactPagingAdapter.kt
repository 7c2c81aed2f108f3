/*
 * Pages directory contacts into a RecyclerView through PagingDataAdapter, either from a paged
 * source or, with setDataList, from a list already in memory. Each bind draws one row from the
 * contact, the current search text and the shared selectionState. It also attaches click and
 * long-click listeners that get this adapter and registers a SearchHighlightCallback on
 * searchContent. setSearchContent changes that observable, which redraws the highlight of every
 * row still registered. The callbacks map is keyed by holder, so a rebind or a recycle removes the
 * old registration first.
 */
package app.contact.ui2

import android.content.Context
import android.view.ViewGroup
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.RecyclerView
import app.contact.adapter.ContactDirectoryViewHolder
import app.voip.click.VoipActionClickListener
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.messaging.adapter.MultiLongClickListener
import androidx.paging.PagingDataAdapter
import androidx.paging.PagingData
import androidx.lifecycle.LifecycleOwner

class ContactPagingAdapter(
    val context: Context,
    var selectionState: AdapterSelector? = null,
    val multiSelect: Boolean = false,
    val onSelectClick: Function1<Any, Unit>,
    val onLongClick: Function1<Any, Unit>? = null
) : PagingDataAdapter<STWContactDirectory, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        val DIFF_CALLBACK = ContactDiffCallback<STWContactDirectory>(1)
    }

    val searchContent = ObservableField("")

    /**
     * Maps each holder to its registered callback, with at most one entry per holder.
     */
    private val highlightCallbacks = mutableMapOf<RecyclerView.ViewHolder, SearchHighlightCallback>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ContactDirectoryViewHolder.createViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val directoryHolder = holder as ContactDirectoryViewHolder
        // getItem is null for a placeholder not yet loaded, and such a row is left as it is.
        getItem(position)?.let { contact ->
            val selectable = selectionState?.selectionEnabled?.get() ?: false
            // a selected contact matches when its first phone number equals the item's one
            val isSelected = selectionState?.items
                ?.filterIsInstance<STWSingleContact>()
                ?.find { item ->
                    val phones = when (item) {
                        is STWSubscriber -> item.phone?.let { phone -> listOf(phone) }
                        is STWExternalContact -> item.phones
                        is STWContactDirectory -> item.phones
                        else -> null
                    }
                    // Only the first phone's internationalNumber is compared. When neither side
                    // has a phone, both sides are null and the row counts as selected. Selected
                    // items of other kinds give null phones, which likewise match a contact
                    // without phones.
                    phones?.firstOrNull()?.internationalNumber ==
                            contact.phones?.firstOrNull()?.internationalNumber
                } != null
            (directoryHolder.bind(context, contact, searchContent.get(),
                true).also {

                directoryHolder.updateSelection(
                    context = context,
                    canSelect = selectable,
                    isSelected = isSelected,
                    selectionEnabled = selectionState?.canDeselect ?: false
                )
                it.setOnClickListener(
                    VoipActionClickListener(
                        this,
                        contact, 14, directoryHolder
                    )
                )
                it.setOnLongClickListener(
                    MultiLongClickListener(
                        this,
                        contact, 5, directoryHolder
                    )
                )
                selectionState?.let { adapter ->
                    directoryHolder.registerForSelectionCallback(context, adapter)
                }
                highlightCallbacks.remove(directoryHolder)?.let {
                    searchContent.removeOnPropertyChangedCallback(it)
                }
                val highlightCallback = SearchHighlightCallback(context, searchContent, directoryHolder)
                highlightCallbacks[directoryHolder] = highlightCallback
                searchContent.addOnPropertyChangedCallback(highlightCallback)
            })
        }
    }

    fun setSearchContent(content: String) = searchContent.set(content)

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Dropping the callback when the holder is recycled stops search changes from redrawing a
        // row that no longer shows a bound contact.
        highlightCallbacks.remove(holder)?.let { searchContent.removeOnPropertyChangedCallback(it) }
    }

    /**
     * Shows a plain (already loaded) list instead of a paged source, bound to the lifecycle of the
     * screen that built this adapter (its context, an activity).
     */
    fun setDataList(list: List<STWContactDirectory>) {
        // The context must be a LifecycleOwner, or the cast throws ClassCastException. The
        // submitted list replaces whatever paging data was shown.
        submitData((context as LifecycleOwner).lifecycle, PagingData.from(list))
    }

    /** Unchecks every row: the selection is emptied and the rows are redrawn. */
    fun cancelSelected() {
        // Rows are rebound after the clear, so each one recomputes isSelected against the now
        // empty items and shows unchecked.
        selectionState?.items?.clear()
        notifyDataSetChanged()
    }
}
