package app.contact.ui2

import android.content.Context
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import app.contact.adapter.ContactViewHolder

/**
 * Highlights the search text again in one row each time the adapter's search content changes
 * (the directory adapters register one per bound row, as ContactsAdapter does inline).
 */
class SearchHighlightCallback(
    private val context: Context,
    private val searchContent: ObservableField<String>,
    private val holder: ContactViewHolder
) : Observable.OnPropertyChangedCallback() {
    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
        holder.highlightSearchContent(context, searchContent.get())
    }
}
