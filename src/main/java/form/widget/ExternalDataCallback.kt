/*
 * Handles the outcome of an external-system data request for an ExternalWidget, with the path
 * chosen by the selector given at construction. Selector 0 takes a Boolean success flag, logs, and
 * shows a long "no data found" toast when the flag is false. Any other selector takes a
 * MyBusinessError and logs its code and message. Both paths then re-enable the search button and
 * dismiss the widget's item listener if one is set.
 */
package form.widget

import com.dormeren.smartms.R

import android.app.Activity
import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

class ExternalDataCallback(
    private val owner: ExternalWidget,
    private val selector: Int
) : (Any?) -> Unit {

    override fun invoke(p1: Any?): Unit {
        when (selector) {
            0 -> {
                val success = p1 as Boolean
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ExternalWidget", "onSuccess"),
                    "MY_BUSINESS",
                    "Data successfully received from external system"
                )
                // The success message is logged before this check, so it is written even when the
                // flag is false.
                if (!success) {
                    Toast.makeText(
                        owner.context,
                        owner.context.getString(R.string.no_data_found_online),
                        Toast.LENGTH_LONG
                    ).show()
                }
                owner.searchButton.isEnabled = true
                owner.mItemListener?.dismiss()
            }
            else -> {
                val error = p1 as MyBusinessError
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ExternalWidget", "onError"),
                    "MY_BUSINESS",
                    "${error.code}: ${error.message}"
                )
                owner.searchButton.isEnabled = true
                owner.mItemListener?.dismiss()
            }
        }
        return Unit
    }
}
