package app.maps

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dormeren.smartms.schedulingcore.logger.Logger

/**
 * Opens the phone's own dialer for a number. This is the app role of
 * openCellularDialer as the MapUtils R8 merge had it (log tag "CallUtil"); that merge cannot
 * compile, so its callers use this object instead.
 */
object CellularDialer {

    /**
     * An empty number only logs a warning and starts nothing. A '+' is put in front of a number
     * that lacks one, so "123" dials "+123".
     */
    @JvmStatic
    fun openCellularDialer(context: Context, number: String) {
        if (number.isEmpty()) {
            Logger.warning("CallUtil", "openCellularDialer: phone number is empty!")
            return
        }
        val dialed = if (number.startsWith("+")) number else "+$number"
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$dialed")
        context.startActivity(intent)
    }
}
