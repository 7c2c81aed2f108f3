/*
 * Reports the outcome of adding a template to favorites from a template item view. A failure is
 * logged at debug level with the error text. Success logs and shows a short confirmation toast
 * built from the item view's context and resources. Neither path changes any list or view state.
 */
package app.mybusiness.listeners

import com.dormeren.smartms.R

import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.mybusiness.view.MyBusinessTemplateItemView

class TemplateFavoriteAddListener(@JvmField val itemView: MyBusinessTemplateItemView) : OperationListener<com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError> {
    override fun error(error: com.dormeren.smartms.lib.core.api_ktx.Error) {
        val TAG = Pair.create("MyBusinessTemplateItemView", "setProcessResourceAsFavorite")
        STWLoggerHelper.LOGGER.d(TAG, "MY_BUSINESS", "Error when adding template to favorite $error")
    }

    override fun success() {
        val TAG = Pair.create("MyBusinessTemplateItemView", "setProcessResourceAsFavorite")
        STWLoggerHelper.LOGGER.d(TAG, "MY_BUSINESS", "adding Template to Favorite Success")
        Toast.makeText(itemView.context, itemView.resources.getString(R.string.WEB_resourceAddedInFavorites), Toast.LENGTH_SHORT).show()
    }
}
