/*
 * Builds the favorites shortcut list for the settings screen and publishes it to
 * viewModel.favoriteFeatures. The list comes from a comma-separated preference and the view
 * model's current uiState. loadFavorites checks the four built-in keys in a fixed order, so
 * neither the stored order nor duplicate keys change the result, and each key adds at most one
 * FavoriteSetting of type 1. Feature gates, lone worker state, geolocation status and battery
 * level are read once per call, so the list changes only when loadFavorites runs again. Favorite
 * MyRules packages, if there are any, are appended after the built-ins as type 2 entries.
 */
package app.ixnotro

import com.dormeren.smartms.R

import android.content.Context
import android.util.Pair
import android.view.View
import androidx.navigation.findNavController
import app.channel.ValviRoSettings2
import app.voip4.PreferencesHelper
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api_ktx.myrules.STWMyToolsApi
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager
import ui.myrules.FavoriteSetting
import ui.myrules.Span

class FavoriteFeaturesLoader(
    private val viewModel: IxnoTroViewModel,
    private val context: Context
) {

    suspend fun loadFavorites() {
        // When nothing is stored, the default makes all four built-in shortcuts candidates, and
        // each one is still filtered by its own gate below.
        val sharedPref = PreferencesHelper.getPreferences(context)
        val favoriteFeaturesStr = sharedPref.getString(
            "favorite_settings_features",
            "AVAILABILITY,LONE_WORKER,GEOLOCATION,ACCESSORIES"
        )
        // Stays empty if getString returns null, which skips every built-in block.
        var oldFeatures: List<String> = emptyList()
        if (favoriteFeaturesStr != null) {
            // dropLastWhile removes trailing empties left by a trailing comma, so
            // "AVAILABILITY,GEOLOCATION," splits into three items and keeps two. A stored empty
            // string gives an empty list. Items are not trimmed, so "AVAILABILITY, LONE_WORKER"
            // does not match LONE_WORKER.
            oldFeatures = favoriteFeaturesStr.split(",").dropLastWhile { it.isEmpty() }
        }
        val featuresList = ArrayList<FavoriteSetting>()
        // Read from uiState.value as a snapshot, so a later change to it does not rebuild this
        // list by itself.
        val isUserAvailabilityAllowed = viewModel.uiState.value.isUserAvailabilityAllowed
        STWLoggerHelper.LOGGER.d(
            Pair.create("IxnoTroViewModel", "getFavoriteList"),
            "GEOLOC",
            "isUserAvailabilityAllowed:$isUserAvailabilityAllowed"
        )

        if (oldFeatures.contains("AVAILABILITY")) {
            if (isUserAvailabilityAllowed) {
                val user = FavoriteSetting(
                    "AVAILABILITY",
                    1,
                    context.getString(R.string.user_availability),
                    R.drawable.ic_more_set_userdispo
                )
                // The stored availability code is used directly as an index into this two-item
                // list.
                val radioItems: MutableList<Span> = ArrayList()
                radioItems.add(Span(R.string.availability_on, R.drawable.ico_availability_on))
                radioItems.add(Span(R.string.availability_off, R.drawable.ico_availability_off))
                user.items = radioItems
                user.callback = AvailabilityItemCallback(context)
                // For example, code 1 selects the second item. A code outside 0..1 leaves position
                // as the FavoriteSetting constructor set it.
                val selectedCode = STWAccountSettings.getInstance()
                    .getUserAvailability(context).toInt()
                val items = user.items
                if (!items.isNullOrEmpty() && selectedCode >= 0 && selectedCode < user.items.size
                ) {
                    user.position = selectedCode
                }
                featuresList.add(user)
            }
        }

        // Lone worker is shown when either isDradaVoDetectionAllowed or isPositiveSecurityAllowed
        // is true, and isAccessToValviRoBlocked only changes which items are built.
        if (oldFeatures.contains("LONE_WORKER")) {
            val positiveSecurityAllowed = viewModel.uiState.value.isPositiveSecurityAllowed
            val dradaVoEnabled = viewModel.uiState.value.isDradaVoDetectionAllowed
            val isAccessToValviRoBlocked = viewModel.uiState.value.isAccessToValviRoBlocked
            STWLoggerHelper.LOGGER.d(
                Pair.create("IxnoTroViewModel", "getFavoriteList"),
                "SETTINGS|SETTINGS_USER",
                "isPositiveSecurityAllowed = $positiveSecurityAllowed, isDradaVoEnabled = $dradaVoEnabled"
            )
            if (dradaVoEnabled || positiveSecurityAllowed) {
                val valviRoEnabled = ValviRoSettings2.isEnabled()
                val valviRo = FavoriteSetting(
                    "LONE_WORKER",
                    1,
                    context.getString(R.string.menu_item_mydispatch_settings_lone_worker_title),
                    R.drawable.ic_mydispatch_lone_worker
                )
                val radioItems: MutableList<Span> = ArrayList()
                STWLoggerHelper.LOGGER.d(
                    Pair.create("IxnoTroViewModel", "getFavoriteList"),
                    "SETTINGS|SETTINGS_USER",
                    " isValviRoEnabled = $valviRoEnabled & blockAccessToValviRo = $isAccessToValviRoBlocked"
                )

                if (isAccessToValviRoBlocked && valviRoEnabled) {
                    // Lone worker enabled but access blocked: a single item and no callback, the user cannot change it
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("IxnoTroViewModel", "getFavoriteList"),
                        "SETTINGS|SETTINGS_USER",
                        " Block Access To Lone Worker is ACTIVATED and the Lone worker is ENABLED ! "
                    )
                    radioItems.add(
                        Span(
                            R.string.labelSettingValviRoBlockAccessToValviRo,
                            R.drawable.ico_availability_on
                        )
                    )
                    valviRo.items = radioItems
                    valviRo.callback = null
                    featuresList.add(valviRo)
                } else {
                    // Reached when access is not blocked or ValviRoSettings2 reports the feature
                    // disabled. Two items are offered, and callback stays null as in the blocked
                    // branch, so no change handler is attached.
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("IxnoTroViewModel", "getFavoriteList"),
                        "SETTINGS|SETTINGS_USER",
                        " Block Access to lone worker protection is NOT ACTIVATED OR  the Lone worker is DISABLED  "
                    )
                    radioItems.add(
                        Span(
                            R.string.labelSettingValviRoBlockAccessToValviRo,
                            R.drawable.ico_availability_on
                        )
                    )
                    radioItems.add(
                        Span(
                            R.string.he_would_have_access_to_lone_worker,
                            2131230870
                        )
                    )
                    valviRo.items = radioItems
                    valviRo.callback = null
                    // Enabled selects the first item (0) and disabled selects the second (1), and
                    // both indices fit the two items just added.
                    val position = if (valviRoEnabled) {
                        0
                    } else {
                        1
                    }
                    val runnable: List<*>? = valviRo.items
                    if ((runnable != null && runnable.isNotEmpty()) && position >= 0 && position < runnable.size
                    ) {
                        valviRo.position = position
                    }
                    featuresList.add(valviRo)
                }
            }
        }

        if (oldFeatures.contains("GEOLOCATION")) {
            val geolocationStatus = STWGeolocationManager.getInstance().getGeolocationStatus(context)
            STWLoggerHelper.LOGGER.d(
                Pair.create("IxnoTroViewModel", "getFavoriteList"),
                "SETTINGS|SETTINGS_USER",
                " subscriberDataStatus value : $geolocationStatus"
            )
            val canDeactivateGeolocation = viewModel.uiState.value.isGeolocationStatusModificationAllowed
            STWLoggerHelper.LOGGER.d(
                Pair.create("IxnoTroViewModel", "getFavoriteList"),
                "SETTINGS|SETTINGS_USER",
                " canDeactivateGeolocation value : $canDeactivateGeolocation"
            )
            // Shown only when getGeolocationStatus returns a nonzero value and status modification
            // is allowed, so status 0 hides it even if modification is allowed.
            if (geolocationStatus != 0 && canDeactivateGeolocation) {
                val geolocationSetting = FavoriteSetting(
                    "GEOLOCATION",
                    1,
                    context.getString(R.string.geolocationTitle),
                    R.drawable.ic_more_set_backgeoloc
                )
                // A tap delegates to SettingsShortcutClickListener with argument 0, while the
                // accessories shortcut passes 1.
                geolocationSetting.clickListener = View.OnClickListener { v ->
                    SettingsShortcutClickListener(0).onClick(v)
                }
                featuresList.add(geolocationSetting)
            }
        }

        // Accessories has no gate beyond its key being listed.
        if (oldFeatures.contains("ACCESSORIES")) {
            val accessoriesSetting = FavoriteSetting(
                "ACCESSORIES",
                1,
                context.getString(R.string.my_accessories),
                R.drawable.ic_more_set_accessories
            )
            // label receives the battery level as text, and selectedIndex receives the drawable
            // resource chosen by calculateBatteryLevel.
            val batteryLevel = calculateBatteryLevel()
            accessoriesSetting.label = batteryLevel.first
            accessoriesSetting.selectedIndex = batteryLevel.second
            accessoriesSetting.clickListener = View.OnClickListener { v ->
                SettingsShortcutClickListener(1).onClick(v)
            }
            featuresList.add(accessoriesSetting)
        }

        // With no MyRules packages only the built-ins are published. Otherwise each favorite
        // package is appended, with its packageUUID as identifier and its localized label as
        // title.
        if (!STWMyToolsApi.hasMyRulesPackages(context)) {
            viewModel.favoriteFeatures.value = featuresList
        } else {
            STWMyToolsApi.getFavoritePackages(context).forEach {
                val feature = FavoriteSetting(
                    it.packageUUID,
                    2,
                    it.getLocalizedLabel(),
                    R.drawable.myrules_app_icon
                )
                val icon = STWMyToolsApi.getPackageIcon(it.packageUUID)
                // The generic MyRules icon stays unless getPackageIcon returns a non-null icon for
                // that UUID.
                if (icon != null) {
                    feature.icon = icon
                }
                featuresList.add(feature)
            }
            viewModel.favoriteFeatures.value = featuresList
        }
    }

    /**
     * Returns the BLE battery level as decimal text plus a battery drawable chosen by range.
     * Values below 10, including negative ones, take the else icon, and 10–24, 25–49, 50–74 and 75
     * or more each get their own. For example, 42 gives "42" with the 25–49 icon, and 9 falls to
     * the else icon.
     */
    private fun calculateBatteryLevel(): Pair<String, Int> {
        val batteryLevel = STWBLEManager.getInstance().batteryLevel
        STWLoggerHelper.LOGGER.d(
            Pair.create("IxnoTroViewModel", "calculateBatteryLevel"),
            "MY_BUSINESS",
            " batteryLevel = $batteryLevel"
        )
        val level = batteryLevel.toString()
        // Battery icon for the charge level range
        val icon = when {
            batteryLevel in 10 until 25 -> 2131231220
            batteryLevel in 25 until 50 -> 2131231221
            batteryLevel in 50 until 75 -> 2131231222
            batteryLevel >= 75 -> 2131231223
            else -> 2131231219
        }
        return Pair(level, icon)
    }
}
