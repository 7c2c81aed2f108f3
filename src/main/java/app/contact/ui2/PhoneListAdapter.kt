/*
 * Shows phone entries one per row, each with a line of text and an optional icon. The constructor
 * copies the given list into its own ArrayList, and getCount, getItem and getView all index into
 * that copy, with the row position used as the item id. Each getView call inflates a fresh
 * phone_list_item layout. It fills the text with the system phone type and display number, and it
 * picks the icon from the phone type.
 */
package app.contact.ui2

import com.dormeren.smartms.R

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.util.ListUtils
import viewholder.ViewHolder
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import java.util.ArrayList

class PhoneListAdapter(private val mContext: Context, list: List<STWPhone>) : BaseAdapter() {
    private val phones: ArrayList<STWPhone>
    /**
     * Replaced by a new holder on every getView call, so it only ever refers to the views of the
     * most recent row.
     */
    private var holder: ViewHolder? = null

    init {
        // If ListUtils yields null, the adapter starts with an empty list.
        this.phones = ListUtils.toArrayList(list) as ArrayList<STWPhone>? ?: ArrayList()
    }

    override fun getCount(): Int {
        return phones.size
    }

    override fun getItem(position: Int): Any {
        return phones[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(
        position: Int,
        inConvertView: View?,
        parent: ViewGroup?
    ): View {
        val convertView: View = View.inflate(mContext, R.layout.phone_list_item, null)
        holder = ViewHolder()
        holder!!.first = convertView.findViewById<View>(R.id.phone_information) as TextView
        holder?.second = convertView.findViewById<View>(R.id.phone_type_image) as AppCompatImageView
        val contactPhone: STWPhone = phones[position]
        (holder?.first as TextView?)?.let {
            it.text =
                contactPhone.getSystemPhoneType() + ": " + contactPhone.getDisplayNumber(
                    mContext
                )
        }
        // phone types 1 and 2 get an icon, the others hide it
        if (contactPhone.phoneType == 1 || contactPhone.phoneType == 2) {
            (holder?.second as AppCompatImageView?)?.setVisibility(View.VISIBLE)
            // Only types 1 and 2 reach this check, so the else branch handles type 2 and gets the
            // direct icon.
            if (contactPhone.phoneType == 1) {
                (holder?.second as AppCompatImageView?)?.setImageResource(R.drawable.ic_smartphone)
            } else {
                (holder?.second as AppCompatImageView?)?.setImageResource(R.drawable.ic_direct)
            }
        } else {
            (holder?.second as AppCompatImageView?)?.setVisibility(View.GONE)
        }
        return convertView
    }
}
