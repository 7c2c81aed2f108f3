/*
 * Reacts to a long press on a grid cell by logging its position, toggling its selection and
 * handing it to one adapter callback.
 */
package app.attachment2

import android.util.Pair
import android.view.View
import text.StringFormatter
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

internal class AttachmentLongClickListener(
    private val position: Int,
    private val adapter: AttachmentAdapter,
    private val holder: AttachmentGridViewHolder
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        StringFormatter.appendAndLog(
            StringBuilder("icon upload file is long clicked = position "),
            position,
            STWLoggerHelper.LOGGER,
            Pair.create("AttachmentGridRecyclerAdapter", "getView"),
            "MY_BUSINESSWIDGET"
        )

        adapter.toggleSelection(position, holder.checkBox)
        // A position equal to the item count, such as 3 with 3 items, lies past the last item and
        // goes to the click callback.
        if (position == adapter.items.size) {
            adapter.clickListener(position)
        } else {
            adapter.longClickListener(position)
        }

        // Returning true consumes the long press, so no click follows.
        return true
    }
}
