/*
 * Lists contacts in a recycler view. Each contact is shown by a RecipientDetailItemView inside a
 * RecipientViewHolder, which also receives the shared click listener. Binding passes the contact
 * at the row's position to the view.
 */
package adapter

import android.util.Pair
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.mybusiness.view.RecipientDetailItemView
import listener.RecipientClickListener
import app.process2.RecipientViewHolder

class RecipientDetailRecyclerAdapter(
    val recipients: List<STWContact>,
    private val recipientClickListener: RecipientClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Ids equal positions, so an id follows the row slot rather than the contact.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    override fun getItemCount(): Int {
        // An empty list gives 0, the same as its size.
        return if (recipients.isEmpty()) 0 else recipients.size
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = RecipientDetailItemView(parent.context)
        return RecipientViewHolder(
            view,
            recipientClickListener
        )
    }


    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val viewHolder = holder as RecipientViewHolder
        // Logged on every bind, before the empty check.
        STWLoggerHelper.LOGGER.i(
            Pair.create("RecipientDetailRecyclerAdapter", "onBindViewHolder"),
            "MY_BUSINESS",
            "RecipientViewHolder not null"
        )
        // getItemCount returns 0 for an empty list, so no bind is expected to reach an empty list.
        if (!recipients.isEmpty()) {
            val user = recipients[position]
            viewHolder.recipientView.setData(user)
        }
    }
}
