/*
 * Serves as a contact-list holder for rows that show no contact data: a single text line or a
 * simple base layout. The constructor used fixes type, and each overridden method is a no-op apart
 * from bind, which returns the inflated root.
 */
package app.contact.adapter

import android.content.Context
import android.view.View
import androidx.databinding.ViewDataBinding
import app.contact.ui2.AdapterSelector
import app.databinding.BaseSimpleBinding
import app.databinding.SingleTextBinding
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

internal class GenericViewHolder : ContactViewHolder {

    /**
     * TYPE_PRIMARY goes with a SingleTextBinding and TYPE_SECONDARY with a BaseSimpleBinding; bind
     * relies on this pairing to cast binding back.
     */
    private val type: Int

    private val binding: ViewDataBinding
    constructor(binding: SingleTextBinding) : super(binding.root) {
        type = TYPE_PRIMARY
        this.binding = binding
    }
    constructor(binding: BaseSimpleBinding) : super(binding.root) {
        type = TYPE_SECONDARY
        this.binding = binding
    }

    /**
     * contact, name and selectable are ignored; the view is returned unchanged.
     */
    override fun bind(context: Context, contact: STWContact, name: String?, selectable: Boolean?): View {
        return when (type) {
            TYPE_PRIMARY -> (binding as SingleTextBinding).root
            else -> (binding as BaseSimpleBinding).root
        }
    }

    override fun updateSelection(context: Context, canSelect: Boolean, isSelected: Boolean, selectionEnabled: Boolean) {
        when (type) {
            TYPE_PRIMARY -> {}
            TYPE_SECONDARY -> {}
        }
    }

    override fun highlightSearchContent(context: Context, query: String?) {
        when (type) {
            TYPE_PRIMARY -> {}
            TYPE_SECONDARY -> {}
        }
    }

    override fun registerForSelectionCallback(context: Context, selector: AdapterSelector?) {
        when (type) {
            TYPE_PRIMARY -> {}
            TYPE_SECONDARY -> {}
        }
    }

    companion object {
        const val TYPE_PRIMARY = 0
        const val TYPE_SECONDARY = 1
    }
}
