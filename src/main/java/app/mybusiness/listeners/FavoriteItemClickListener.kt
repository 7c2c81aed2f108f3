/*
 * Handles a tap on an item of the owner's favorite process grid. In edit mode, or when no template
 * sits at the tapped position, the tap removes that favorite: it drops the item from the owner's
 * list and the adapter's items, asks the templates API to unfavorite it, and refits the grid
 * height. Once nothing is left, it saves the order and hides the favorite section. Otherwise it
 * opens process creation for the template, unless the template is not yet available locally.
 */
package app.mybusiness.listeners

import com.dormeren.smartms.R

import android.util.Pair
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWTemplatesApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import com.dormeren.smartms.mybusiness.view.MyBusinessFavoriteProcessViewKt
import app.messages.MyBusinessNavigationManager
import app.mybusiness2.OwnerListener

class FavoriteItemClickListener(@JvmField val owner: MyBusinessFavoriteProcessViewKt) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val TAG = Pair.create("MyBusinessFavoriteProcessViewKt", "initEvent")
        STWLoggerHelper.LOGGER.i(TAG, "MY_BUSINESS", "Process resource item clicked")
        val template: STWTemplate? = parent.getItemAtPosition(position) as STWTemplate?
        if (template == null || owner.adapter?.editMode != false) {
            STWLoggerHelper.LOGGER.i(TAG, "MY_BUSINESS", "Favorite list is in edit mode, then delete process from favorite")
            owner.favoriteList?.removeAt(position)
            val templateAdapter = owner.adapter
            if (templateAdapter != null && template != null) {
                // A copy goes to setItems, so the adapter gets a new list instead of an in-place
                // edit.
                val newList = ArrayList<STWTemplate>(templateAdapter.allItems)
                val size = newList.size
                if (size > 0) {
                    newList.remove(template)
                    STWLoggerHelper.LOGGER.v(Pair.create("MMBFavoriteAdapter", "removeItem"), "MY_BUSINESS", "favorite item removed from list :" + template.label)
                    STWLoggerHelper.LOGGER.v(Pair.create("MMBFavoriteAdapter", "removeItem"), "MY_BUSINESS", "size of favorite list :" + newList.size)
                    templateAdapter.setItems(newList)
                }
            }
            STWLoggerHelper.LOGGER.i(TAG, "MY_BUSINESS", "Position favorite template :" + (template?.favoriteRank ?: " is null"))
            if (template != null) {
                // The local lists are already updated, and the listener only logs or shows a
                // toast. templateUUID!! throws if the UUID is null.
                STWTemplatesApi.removeTemplateFromFavorite(owner.context, template.templateUUID!!, FavoriteRemoveOperationListener(owner))
            }
            // update item height:
            val layoutParams = owner.favoriteProcessGridView.layoutParams
            layoutParams.height = owner.adapter!!.getListHeight()
            // If one item was left before the tap, the size is now 0, so isLastItem is true.
            val isLastItem = owner.adapter!!.allItems.size == 0
            STWLoggerHelper.LOGGER.d(TAG, "MY_BUSINESS", "Favorite item deleted: isLastItem = $isLastItem")
            owner.favoriteProcessGridView.layoutParams = layoutParams
            owner.updateExpandCollapseVisibility()
            if (isLastItem) {
                owner.saveFavoriteOrder()
            }
            val listener = owner.allFavoriteRemovedListener
            if (listener != null) {
                // Throws ClassCastException unless the listener is an OwnerListener; the smart
                // cast then gives access to its owner's binding.
                listener as OwnerListener
                STWLoggerHelper.LOGGER.d(Pair.create("TemplateListFragmentKt", "onRemoveFavoriteTemplateItem"), "MY_BUSINESS", "isLast :$isLastItem")
                if (isLastItem) {
                    STWLoggerHelper.LOGGER.d(Pair.create("TemplateListFragmentKt", "onFavoriteItemRemoved"), "MY_BUSINESS", "Remove Favorite Resource section as all favorite resources was removed");
                    listener.owner.mBinding.favoriteProcessView.visibility = View.GONE
                }
            }
        } else {
            STWLoggerHelper.LOGGER.i(TAG, "MY_BUSINESS", "Favorite list is not in edit mode, then open Process creation Activity")
            val templateUUID = template.templateUUID
            if (templateUUID != null) {
                // For an unavailable template, a toast is shown and the method returns, so the
                // user has to tap again.
                if (!STWTemplatesApi.isTemplateAvailable(owner.context, templateUUID)) {
                    STWLoggerHelper.LOGGER.d(TAG, "MY_BUSINESS", "Template is downloading : can not open process, and retry to download it")
                    Toast.makeText(owner.context, R.string.Process_is_downloading_please_try_again, Toast.LENGTH_SHORT).show();
                    return
                }
                MyBusinessNavigationManager.openProcessCreationActivity(owner.context, templateUUID)
            }
        }
    }

}
