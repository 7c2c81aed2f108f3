/*
 * Drives a RecyclerView in one of two modes fixed at construction: request entries with push and
 * delete actions, or repository file items. The mode held in adapterType decides the item count,
 * the kind of row built in onCreateViewHolder and the binding path in onBindViewHolder, so these
 * three branches must stay in step. Request rows take their callbacks from the second constructor
 * and forward taps through RenvaVelRequestClickListener with the row's own data. File mode reads
 * documents and onFileClickListener, which must be assigned before rows are created and bound.
 */
package renvavel

import android.content.Context
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import app.resources.ColorResolver
import com.dormeren.smartms.call.features.channel.renvaVelRequest.adapter.RenvaVelRequestItemView
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import filemodel.FileItem
import filemodel.FileItemDocument
import app.cmis.model.FileItemState
import voip.renvavel.RenvaVelRequestReceivedData
import repository.FileItemClickListener
import repository.RepositoryItemHolder

/**
 * Serves two kinds of lists: reach back requests (adapterType 0) and repository files (adapterType 1).
 */
class RenvaVelRequestAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set once per instance: 0 selects request rows and any other value the file list; the
     * no-argument constructor sets 1.
     */
    val adapterType: Int
    /**
     * Used only in mode 0 and stays empty in file mode.
     */
    private var data: List<RenvaVelRequestReceivedData> = emptyList()
    /**
     * May be null, in which case taps on the push button do nothing.
     */
    private var pushButtonClick : Function1<RenvaVelRequestReceivedData, Unit>? = null
    private var deleteButtonClick : Function1<RenvaVelRequestReceivedData, Unit>? = null
    var context: Context? = null
    /**
     * Read only in file mode; null counts as zero items, but it must be non-null whenever rows
     * exist because binding dereferences it with !!.
     */
    var documents: java.util.ArrayList<FileItem>? = null
    /**
     * Copied into each holder when that holder is created, so a later change does not reach
     * holders that already exist.
     */
    var onFileClickListener: FileItemClickListener? = null

    /**
     * File-list mode; documents, context and the click listener are assigned through the
     * properties afterwards.
     */
    constructor() : super() {
        adapterType = 1
    }

    /**
     * Request mode: the list is kept as given, so later changes to it show only after the adapter
     * is notified.
     */
    constructor(data: List<RenvaVelRequestReceivedData>, pushButtonClick : Function1<RenvaVelRequestReceivedData, Unit>?, deleteButtonClick : Function1<RenvaVelRequestReceivedData, Unit>?) : super() {
        adapterType = 0
        this.data = data
        this.pushButtonClick = pushButtonClick
        this.deleteButtonClick = deleteButtonClick
    }

    override fun getItemCount(): Int {
        return when (adapterType) {
            0 -> data.size
            else -> documents?.size ?: 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (adapterType) {
            0 -> return RenvaVelRequestItemViewHolder(RenvaVelRequestItemView(parent.context))
            else -> {
                // Inflated with attachToRoot false because RecyclerView attaches the row itself.
                val view = LayoutInflater.from(parent.context).inflate(2131558524, parent, false)
                val repositoryHolder = RepositoryItemHolder(view)
                repositoryHolder.listener = onFileClickListener
                repositoryHolder.icon = view.findViewById<AppCompatImageView>(2131362958)
                repositoryHolder.title = view.findViewById<AppCompatTextView>(2131362960)
                repositoryHolder.details = view.findViewById<AppCompatTextView>(2131362959)
                repositoryHolder.folderIndicator = view.findViewById<AppCompatImageView>(2131362957)
                // The holder itself handles taps on the whole row and passes them on to its
                // listener.
                repositoryHolder.itemView.setOnClickListener(repositoryHolder)
                return repositoryHolder
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (adapterType) {
            0 -> {
                // The cast holds because onCreateViewHolder builds only RenvaVelRequestItemView
                // rows for this kind.
                val renvaVelRequestItemView = holder.itemView as RenvaVelRequestItemView
                val data = data[position]
                // Reassigned on every bind because a recycled view may have shown another row
                // before.
                renvaVelRequestItemView.pushButtonClick = pushButtonClick
                renvaVelRequestItemView.deleteButtonClick = deleteButtonClick
                val binding = renvaVelRequestItemView.binding
                (binding.titleText as CustomFontTextView).text = data.title
                (binding.subtitleText as CustomFontTextView).text = data.subtitle
                (binding.descriptionText as CustomFontTextView).text = data.description
                val priorityText: TextView = binding.priorityText as CustomFontTextView
                // Urgent entries get one colour and label pair, all other priorities get the
                // second pair.
                if (data.priority.isUrgent()) {
                    priorityText.setTextColor(ColorResolver.getColor(renvaVelRequestItemView.context, 2131101181))
                    priorityText.text = renvaVelRequestItemView.resources.getString(2132018734)
                } else {
                    priorityText.setTextColor(ColorResolver.getColor(renvaVelRequestItemView.context, 2131101162))
                    priorityText.text = renvaVelRequestItemView.resources.getString(2132018733)
                }
                (binding.deleteButton as AppCompatImageView).setOnClickListener(RenvaVelRequestClickListener(deleteButtonClick, data))
                (binding.pushButton as AppCompatImageView).setOnClickListener(RenvaVelRequestClickListener(pushButtonClick, data))
            }
            else -> {
                val repositoryHolder = holder as RepositoryItemHolder
                // Every entry in documents must also implement FileItemState, or this cast throws.
                val item = documents!![position] as FileItemState
                // For folders, the indicator is shown, the details line is hidden and the icon
                // background is cleared.
                if (item.isFolder()) {
                    repositoryHolder.folderIndicator.visibility = View.VISIBLE
                    repositoryHolder.details.visibility = View.GONE
                    val icon = repositoryHolder.icon
                    icon.setImageResource(2131231190)
                    icon.setBackgroundResource(0)
                } else if (item.isDocument()) {
                    val document = item as FileItemDocument
                    document.getContentLength()
                    document.getContentType()
                    Formatter.formatShortFileSize(context, -1L)
                    item.getPropertyValue("cmis:lastModificationDate")
                    throw NullPointerException()
                }
                val title: TextView = repositoryHolder.title
                // The name comes from the cmis:name property; when that property is missing, the
                // title is set to null and shows as empty.
                title.text = item.getPropertyValue("cmis:name")?.toString()
            }
        }
    }

}
