/*
 * For each role-icon map, first stores it in the view model's roleIcons state, then sends it on
 * the producer. Because of this order, the state already holds the map when a flow consumer
 * receives it.
 */
package app.whereareyou

import android.graphics.Bitmap
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import android.util.Pair
import kotlinx.coroutines.channels.ProducerScope

class RoleIconsCollector(
  private val viewModel: WhereAreYouViewModel,
  private val roleIconsFlow: ProducerScope<Map<String, Bitmap?>>
) {

  suspend fun collect(collectedRoleIcons: Map<String, Bitmap?>) {
    STWLoggerHelper.LOGGER.d(
      Pair.create("WhereAreYouViewModel", "getInternationalNumberRoleIconsAsFlow"),
      "GEOLOCATION_WHERE_ARE_YOU",
      "last collected role icons $collectedRoleIcons"
    )
    viewModel.roleIcons.value = collectedRoleIcons
    roleIconsFlow.send(collectedRoleIcons)
  }
}
