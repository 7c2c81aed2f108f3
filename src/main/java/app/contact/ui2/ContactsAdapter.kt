/*
 * Shows contacts in a RecyclerView through ListAdapter diffing, where a null entry stands for a
 * separator row between server and local entries. Each bound row sends taps and long presses to
 * the AdapterSelector first and falls back to onItemClick or onItemLongClick when the selector
 * does not consume them. The search text and header flag are observables. Every bound holder
 * registers callbacks on them, and these are kept per holder so they can be removed on rebind and
 * on recycle. getSectionLabel supplies the fast-scroll letters.
 */
package app.contact.ui2

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.ListAdapter
import com.dormeren.smartms.R
import app.contact.adapter.ContactEntryViewHolder
import app.contact.adapter.ContactSelectionViewHolder
import app.contact.adapter.ContactViewHolder
import app.contact.adapter.GenericViewHolder
import app.databinding.BaseSimpleBinding
import app.databinding.ContactItemBinding4
import app.databinding.ContactRowBinding
import app.ui.fastscroll.SectionLabelProvider
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import java.util.Locale

class ContactsAdapter(
        val context: Context,
        @JvmField
        var selector: AdapterSelector? = null,
        val onItemClick: ((Any) -> Unit)?,
        val onItemLongClick: ((Any) -> Unit)?
) : ListAdapter<STWContact, ContactViewHolder>(DIFF_CALLBACK),
        SectionLabelProvider {
    /**
     * The time of the last accepted tap is shared by all rows, so one tap anywhere blocks taps on
     * every row for debounceMs.
     */
    var lastTimestamp = 0L
    internal val debounceMs = 1000L
    val searchContent = ObservableField("")
    val showHeaders = ObservableBoolean()
    /** Whether showing user availability is allowed (set from the contact screen's availability flow). */
    val availability = ObservableBoolean()

    /**
     * Without removal, a recycled holder would keep reacting to changes for its old item, and the
     * observables would keep holding the holder.
     */
    private val searchCallbacks = HashMap<ContactViewHolder, Observable.OnPropertyChangedCallback>()
    private val headerCallbacks = HashMap<ContactViewHolder, Observable.OnPropertyChangedCallback>()

    private fun releaseCallbacks(holder: ContactViewHolder) {
        searchCallbacks.remove(holder)?.let { searchContent.removeOnPropertyChangedCallback(it) }
        headerCallbacks.remove(holder)?.let { showHeaders.removeOnPropertyChangedCallback(it) }
    }

    override fun onViewRecycled(holder: ContactViewHolder) {
        releaseCallbacks(holder)
        super.onViewRecycled(holder)
    }

    /**
     * Locale.US keeps the uppercase mapping independent of the device language; for example "anna"
     * gives "A".
     */
    override fun getSectionLabel(position: Int): String {
        // The first character of displayName, uppercased. An empty or missing name yields an empty
        // label.
        return getItem(position)?.displayName?.firstOrNull()?.toString()?.uppercase(Locale.US) ?: ""
    }

    override fun getItemViewType(position: Int): Int {
        // 1: separator row (null entry), 3: directory (type 4), 2: any other contact
        getItem(position)?.let {
            return if (it.type == 4) 3 else 2
        }
        return 1
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val viewHolder = holder
        // Separator rows have no item, so they get no listeners or callbacks.
        val v = getItem(position) ?: return
        val view = viewHolder.bind(
                context,
                v,
                searchContent.get(),
                showHeaders.get())

        val selected = selector?.items?.contains(v) == true
        viewHolder.updateSelection(
            context,
            selector?.selectionEnabled?.get() == true, selected, selector?.canDeselect == true
        )

        view.setOnClickListener {
            // ignore repeated taps within debounceMs
            val now = System.currentTimeMillis()
            if (now - lastTimestamp >= debounceMs) {
                lastTimestamp = now
                // A null selector or a false result passes the tap on to onItemClick; on true,
                // HolderBindingCallback redraws this row with the toggle result.
                if (selector?.onItemSelected(context, v, HolderBindingCallback(this, viewHolder), false) != true) {
                    onItemClick?.invoke(v)
                }
            }
        }
        // Long presses are not debounced and always report as handled, so Android does not follow
        // them with a click.
        view.setOnLongClickListener {
            if (selector?.onItemSelected(context, v, HolderBindingCallback(this, viewHolder), true) != true) {
                onItemLongClick?.invoke(v)
            }
            true
        }
        viewHolder.registerForSelectionCallback(context, selector)
        // Each bind replaces the callbacks previously registered for this holder.
        releaseCallbacks(viewHolder)
        val searchCallback = object : Observable.OnPropertyChangedCallback() {
            // A new search text re-highlights the row.
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                viewHolder.highlightSearchContent(context, searchContent.get())
            }
        }
        searchCallbacks[viewHolder] = searchCallback
        searchContent.addOnPropertyChangedCallback(searchCallback)
        val headerCallback = object : Observable.OnPropertyChangedCallback() {
            // Showing or hiding the headers binds the row again.
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // Rebinds with v as captured at bind time; releaseCallbacks on the next bind or
                // recycle keeps this from firing for a stale item.
                viewHolder.bind(context, v, searchContent.get(), showHeaders.get())
            }
        }
        headerCallbacks[viewHolder] = headerCallback
        showHeaders.addOnPropertyChangedCallback(headerCallback)
    }
    /**
     * Init the view depending on TYPE
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        // View types come from getItemViewType: 2 is an ordinary contact row, 3 a directory row,
        // and anything else the separator.
        return when (viewType) {
            2 ->
                ContactSelectionViewHolder(
                        DataBindingUtil.inflate<ContactRowBinding>(
                                LayoutInflater.from(parent.context),
                                R.layout.contact_single_item_view, parent, false))
            3 ->
                ContactEntryViewHolder(DataBindingUtil.inflate<ContactItemBinding4>(
                        LayoutInflater.from(parent.context),
                        R.layout.contact_group_item_view, parent, false))
            else ->
                GenericViewHolder(
                        DataBindingUtil.inflate<BaseSimpleBinding>(
                                LayoutInflater.from(parent.context),
                                R.layout.separator_item_view,
                                parent,
                                false
                        ))
        }
    }

    fun setSearchContent(newValue: String) {
        // ObservableField.set notifies only when the text differs, so setting the same text again
        // does not re-highlight rows.
        searchContent.set(newValue)
    }

    companion object {
        /**
         * Variant 0: rows match by contactId and are redrawn when contentEquals reports a change.
         */
        val DIFF_CALLBACK = ContactDiffCallback<STWContact>(0)
    }

    /**
     * Example: 2 server and 3 local entries give 6 rows, with the separator at index 2. When only
     * one list has entries it is shown alone without a separator, and when both are null or empty,
     * null is submitted, which ListAdapter treats as an empty list.
     */
    fun submitList(directories: List<STWContact>?, servDirectories: List<STWContact>?) {
        var merged: List<STWContact?>? = null
        if (!servDirectories.isNullOrEmpty() && !directories.isNullOrEmpty()) {
            // server entries, a null separator row, then the local entries
            merged = servDirectories.toMutableList() + null + directories.toMutableList()
        } else if (!servDirectories.isNullOrEmpty()) {
            merged = servDirectories.toMutableList()
        } else if (!directories.isNullOrEmpty()) {
            merged = directories.toMutableList()
        }

        submitList(merged)
    }
}
