/*
 * Adapts contacts to a list view in one of two modes, fixed by the constructor used. The
 * four-argument constructor selects the internal mode, where rows come from ArrayAdapter's default
 * text view and each row's id is its position, declared stable. The context-and-list constructor
 * selects the external mode, where every row is a contact item view bound to a group or a single
 * contact and put in exposure mode.
 */
package app.contact.ui2

import com.dormeren.smartms.R

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.dormeren.smartms.contact.view.GroupContactItemViewKt
import com.dormeren.smartms.contact.view.SingleContactItemViewKt
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

/**
 * Custom Content List Adapter
 */
class ContactListAdapter : ArrayAdapter<STWContact> {
    /**
     * Set once by the constructor to one of the companion constants, then read by getView,
     * getItemId and hasStableIds.
     */
    private val mode: Int

    /**
     * constructor used as internal class
     *
     * @param context
     * @param resource
     * @param textViewResourceId
     * @param objects
     */
    constructor(
        context: Context?,
        resource: Int,
        textViewResourceId: Int,
        objects: Array<STWContact>?
    ) : super(context!!, resource, textViewResourceId, objects!!) {
        mode = TYPE_MODE_INTERNAL
    }

    /**
     * constructor used to return content list with group display
     *
     * @param context
     * @param objects
     */
    constructor(context: Context, objects: List<STWContact>) : super(context, R.layout.textview_list_item, objects) {
        mode = TYPE_MODE_EXTERNAL
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View

    {
        return when (mode) {
            TYPE_MODE_INTERNAL -> super.getView(position, convertView, parent)
            else -> {
                // The item is asserted non-null, so a null entry in the list throws here.
                val currentContact = getItem(position)!!
                // type 4 is a group, anything else (or no type) is a single contact
                if (currentContact.type == 4) {
                    val groupContactItemViewKt = GroupContactItemViewKt(parent.context)
                    // The cast requires every type-4 item to be an STWGroup; an item of any other
                    // class throws ClassCastException here.
                    groupContactItemViewKt.bindGroup(currentContact as STWGroup)
                    groupContactItemViewKt.setExposureMode()
                    groupContactItemViewKt
                } else {
                    // A new item view is built on every call, and convertView is not reused.
                    val singleContactItemView = SingleContactItemViewKt(parent.context)
                    singleContactItemView.bindContact(currentContact as STWSingleContact)
                    singleContactItemView.setExposureMode()
                    singleContactItemView
                }
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return when (mode) {
            TYPE_MODE_INTERNAL -> position.toLong()
            else -> super.getItemId(position)
        }
    }

    override fun hasStableIds(): Boolean {
        return when (mode) {
            TYPE_MODE_INTERNAL -> true
            else -> super.hasStableIds()
        }
    }

    companion object {
        private const val TYPE_MODE_EXTERNAL = 0
        private const val TYPE_MODE_INTERNAL = 1
    }
}
