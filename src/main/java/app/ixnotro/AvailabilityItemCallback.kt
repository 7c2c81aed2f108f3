package app.ixnotro

import logging.LogHelper
import android.content.Context
import android.util.Pair
import android.widget.Toast
import app.network.NetworkSettingsHelper
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import geolocation2.GeoCoderManager
import text.StringFormatter
import ui.myrules.ItemCallback
import ui.myrules.Span

/**
 * The AVAILABILITY favourite's item callback (FavoriteFeaturesLoader): the chosen span sets the
 * user's availability. This is the "changeAvailability" role of the R8 merge
 * app.dispatch3.DispatchListener (kept out, split one class per live role), body unchanged.
 */
class AvailabilityItemCallback(private val context: Context) : ItemCallback {

  override fun onResult(newState: Span, result: GeoCoderManager) {
    val labelRes = newState.start
    var changed = true
    val availability: Int
    // Only this one label resource maps to availability 0; every other option maps to 1.
    if (com.dormeren.smartms.R.string.availability_on == labelRes) {
      availability = 0
    } else {
      availability = 1
    }
    val isConnected = NetworkSettingsHelper.isConnected(context)
    val delegate = STWLoggerHelper.LOGGER
    LogHelper.logValue(" isConnected value : ", isConnected, delegate,
      Pair.create("IxnoTroViewModel", "changeAvailability"), "SETTINGS")
    // With no network a toast is shown and false is reported without touching the stored setting.
    if (!isConnected) {
      delegate.i(Pair.create("IxnoTroViewModel", "changeAvailability"), "SETTINGS", " Network unavailable ")
      Toast.makeText(context, 2132018542, 1).show()
      changed = false
    } else {
      val current = STWAccountSettings.getInstance().getUserAvailability(context).toInt()
      LogHelper.logValue(" availability value : ", current, delegate,
        Pair.create("IxnoTroViewModel", "changeAvailability"), "SETTINGS")
      // The setting is updated only when the chosen value differs from the stored one; an equal
      // value reports false.
      if (availability != current) {
        STWAccountSettings.getInstance().updateUserAvailability(context, availability, null)
      } else {
        changed = false
      }
    }
    // The notifier is always called exactly once, with true only if an update was sent.
    result.cycleFavoriteItem(changed)
  }
}
