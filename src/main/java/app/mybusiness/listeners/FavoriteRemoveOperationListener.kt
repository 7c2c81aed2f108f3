/*
 * Receives the result of removing a template from favorites, started from the favorite grid.
 * Errors are only logged as warnings, and success shows a short toast through the owner view's
 * context. It does not touch the local lists, which the click handler has already updated before
 * the request.
 */
package app.mybusiness.listeners

import com.dormeren.smartms.R

import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.mybusiness.view.MyBusinessFavoriteProcessViewKt

class FavoriteRemoveOperationListener(@JvmField val owner: MyBusinessFavoriteProcessViewKt) : OperationListener<com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError> {
    override fun error(error: com.dormeren.smartms.lib.core.api_ktx.Error) {
        STWLoggerHelper.LOGGER.w(Pair.create("MyBusinessFavoriteProcessViewKt", "initEvent"), "MY_BUSINESS", error.toString())
    }

    override fun success() {
        STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessFavoriteProcessViewKt", "initEvent"), "MY_BUSINESS", "remove Template from Favorite Success")
        Toast.makeText(owner.context, owner.context.resources.getString(R.string.WEB_resourceRemovedFromFavorites), Toast.LENGTH_SHORT).show()
    }
}
