/*
 * Turns a long press on a favorite grid item into edit mode. The adapter enters edit mode, and if
 * the grid can drag, it stops parents from intercepting touches. It starts dragging a valid
 * position when drag-on-long-press is set, and marks the grid as editing.
 */
package app.mybusiness.listeners

import android.util.Pair
import android.view.View
import android.widget.AdapterView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.view.MyBusinessFavoriteProcessViewKt

class FavoriteItemLongClickListener(@JvmField val owner: MyBusinessFavoriteProcessViewKt) : AdapterView.OnItemLongClickListener {
    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessFavoriteProcessViewKt", "initEvent"), "MY_BUSINESS", "Process resource item long click : start EDIT_MOD")
        owner.adapter?.editMode = true;
        if (owner.favoriteProcessGridView.canStartDrag) {
            owner.favoriteProcessGridView.requestDisallowInterceptTouchEvent(true)
            if (owner.favoriteProcessGridView.dragOnLongPress && position != AdapterView.INVALID_POSITION) {
                owner.favoriteProcessGridView.startDrag(position)
            }
            owner.favoriteProcessGridView.editMode = true
        }
        // Returning true consumes the press, so no click follows.
        return true
    }
}
