/*
 * Reports the outcome of removing a template from favorites, started from a template item view. A
 * failure is logged as a warning with the error's string form. Success logs and shows a short
 * toast with the removed-from-favorites text, using the item view's context and resources. Neither
 * path changes any list or view state.
 */
package app.mybusiness.listeners

import com.dormeren.smartms.R

import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.mybusiness.view.MyBusinessTemplateItemView

class TemplateFavoriteRemoveListener(@JvmField val myBusinessTemplateItemView: MyBusinessTemplateItemView) : OperationListener<com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError> {
    override fun error(error: com.dormeren.smartms.lib.core.api_ktx.Error) {
        val TAG = Pair.create("MyBusinessTemplateItemView", "setProcessResourceAsFavorite")
        STWLoggerHelper.LOGGER.w(TAG, "MY_BUSINESS", "Error when removing template to favorite $error")
    }

    override fun success() {
        val TAG = Pair.create("MyBusinessTemplateItemView", "setProcessResourceAsFavorite")
        STWLoggerHelper.LOGGER.d(TAG, "MY_BUSINESS", "remove Template from Favorite Success")
        Toast.makeText(myBusinessTemplateItemView.context, myBusinessTemplateItemView.resources.getString(R.string.WEB_resourceRemovedFromFavorites), Toast.LENGTH_SHORT).show()
    }
}
