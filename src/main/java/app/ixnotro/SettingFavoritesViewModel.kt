/*
 * Holds the favorites settings list in a state flow and builds it from allowed-feature flows,
 * device state and MyTools packages. buildSettingList puts rank 1 feature entries first, each
 * gated by its own check, then appends one rank 2 entry per package. publishFavorites saves a
 * given list on the IO dispatcher, cancelling the save it launched before.
 * RemoveFavoriteAndRefresh assigns favoritesState before calling publishFavorites, so the shown
 * list changes before the save starts.
 */
package app.ixnotro

import com.dormeren.smartms.R

import android.content.Context
import android.util.Pair
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi
import com.dormeren.smartms.lib.core.api_ktx.myrules.STWMyToolsApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import app.voip4.PreferencesHelper
import ui.myrules.FavoriteSetting
import voip.viewmodel.DisposableViewModel

class SettingFavoritesViewModel : DisposableViewModel() {
    val myToolsApi: STWMyToolsApi = STWMyToolsApi
    /**
     * Backing flow for the shown list; favorites exposes the same flow read-only, and
     * RemoveFavoriteAndRefresh writes it by assigning a new list.
     */
    val favoritesState: MutableStateFlow<List<FavoriteSetting>> = MutableStateFlow(emptyList())
    val favorites: StateFlow<List<FavoriteSetting>> = favoritesState
    /**
     * Latest save launched by publishFavorites, kept so the next call can cancel it; null until
     * the first publish.
     */
    private var loadJob: Job? = null
    /**
     * Each call launches its own coroutine in viewModelScope; calls are not merged, and all are
     * cancelled with that scope.
     */
    fun refreshSettings(context: Context) {
        viewModelScope.launch {
            DeviceListLoadJob(this@SettingFavoritesViewModel, context).load()
        }
    }

    companion object {
        /**
         * Result order: allowed feature entries, then packages. Example: availability allowed,
         * lone worker gated off and geolocation status 0 give AVAILABILITY, ACCESSORIES, then the
         * packages.
         */
        suspend fun buildSettingList(
            viewModel: SettingFavoritesViewModel,
            context: Context
        ): List<FavoriteSetting> {
            val list: MutableList<FavoriteSetting> = ArrayList()
            // The stored keys decide which rank 1 features start selected; with no stored value,
            // all four features start selected.
            val favoriteFeaturesString = PreferencesHelper.getPreferences(context).getString(
                "favorite_settings_features",
                "AVAILABILITY,LONE_WORKER,GEOLOCATION,ACCESSORIES"
            )
            // Comma-separated feature keys, trailing empty entries dropped
            val favoriteFeatures: List<String> =
                favoriteFeaturesString!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            // Feature entries gather here so they stay ahead of the package entries added after
            // addAll.
            val mtpList: MutableList<FavoriteSetting> = ArrayList()
            // Only the flow's current value is read, so the list is a snapshot; handler indexes 0,
            // 1 and 2 differ per flag.
            val isAllowUserStatusChanged =
                STWAccountManagerKt.getAllowedFeaturesAsFlow(
                    "account.feature.user.availability.allowed",
                    viewModel.viewModelScope,
                    DisposableCallbackHandler(
                        viewModel,
                        0
                    )
                )
            val allowUserStatus =
                (isAllowUserStatusChanged.value as Boolean)
            STWLoggerHelper.LOGGER.d(
                Pair.create("SettingFavoritesViewModel", "allowUserStatus"),
                "SETTINGS|SETTINGS_USER",
                " allowUserStatus value : $allowUserStatus"
            )
            if (allowUserStatus) {
                var fav = FavoriteSetting(
                    "AVAILABILITY",
                    1,
                    context.getString(R.string.settings_user_availability_title),
                    0
                )
                fav.setSelected(favoriteFeatures.contains("AVAILABILITY"))
                mtpList.add(fav)
            }
            // Lone worker is listed if the positive security flag is allowed or isDradaVoEnabled
            // returns true.
            val isDolEnabledChanged =
                STWValviRoApi.getAllowedFeaturesAsFlow(
                    "positive.security.feature.allowed",
                    viewModel.viewModelScope,
                    DisposableCallbackHandler(viewModel, 1)
                )
            val dradaVoEnabled =
                STWValviRoManager.getInstance().isDradaVoEnabled(context)
            val isPositiveSecurityAllowed =
                (isDolEnabledChanged.value as Boolean)
            STWLoggerHelper.LOGGER.d(
                Pair.create("SettingFavoritesViewModel", "getSettingList"),
                "SETTINGS|SETTINGS_USER",
                "isPositiveSecurityAllowed = " + isPositiveSecurityAllowed + ", isDradaVoEnabled = " + dradaVoEnabled
            )
            if (isPositiveSecurityAllowed || dradaVoEnabled) {
                var fav = FavoriteSetting(
                    "LONE_WORKER",
                    1,
                    context.getString(R.string.lone_worker_protection),
                    0
                )
                fav.setSelected(favoriteFeatures.contains("LONE_WORKER"))
                mtpList.add(fav)
            }
            // This status and the modification flag below must both pass for the geolocation entry
            // to appear.
            val geolocationStatus =
                STWGeolocationManager.getInstance().getGeolocationStatus(context)
            STWLoggerHelper.LOGGER.d(
                Pair.create("SettingFavoritesViewModel", "getSettingList"),
                "SETTINGS|SETTINGS_USER",
                " subscriberDataStatus value : $geolocationStatus"
            )
            val getGeolocationStatus =
                STWGeolocationApi.getAllowedFeaturesAsFlow(
                    "geolocation.feature.geolocation.status.modification.allowed",
                    viewModel.viewModelScope,
                    DisposableCallbackHandler(viewModel, 2)
                )
            val isAllowGeolocation =
                (getGeolocationStatus.value as Boolean)
            STWLoggerHelper.LOGGER.d(
                Pair.create("SettingFavoritesViewModel", "getSettingList"),
                "SETTINGS|SETTINGS_USER",
                " canDeactivateGeolocation value : $isAllowGeolocation"
            )
            // Example: status 1 with modification not allowed still leaves GEOLOCATION out; status
            // 0 leaves it out whatever the flag says.
            if (geolocationStatus != 0 && isAllowGeolocation) {
                var fav = FavoriteSetting(
                    "GEOLOCATION",
                    1,
                    context.getString(R.string.geolocation_sharing_activation),
                    0
                )
                fav.setSelected(favoriteFeatures.contains("GEOLOCATION"))
                mtpList.add(fav)
            }
            // ACCESSORIES has no feature check, so the list holds at least one entry even with no
            // packages.
            var favorite = FavoriteSetting(
                "ACCESSORIES",
                1,
                context.getString(R.string.accessories_setting),
                0
            )
            favorite.setSelected(favoriteFeatures.contains("ACCESSORIES"))
            mtpList.add(favorite)
            list.addAll(mtpList)
            // Package entries take selection from each package's isFavorite rather than the stored
            // keys, and use rank 2, the rank RemoveFavoriteAndRefresh checks before removing a
            // package.
            val mtp = STWMyToolsApi.getMyToolsPackageList(context)
            for (mtp1 in mtp) {
                favorite = FavoriteSetting(
                    mtp1.packageUUID,
                    2,
                    mtp1.getLocalizedLabel(),
                    0
                )
                favorite.setSelected(mtp1.isFavorite)
                list.add(favorite)
            }
            return list
        }

        fun publishFavorites(viewModel: SettingFavoritesViewModel, favorites: List<FavoriteSetting>) {
            val loadJob = viewModel.loadJob
            // A quick second call cancels a save still tracked here; on the first call loadJob is
            // null and nothing is cancelled.
            loadJob?.cancel()
            viewModel.loadJob = viewModel.viewModelScope.launch(Dispatchers.IO) {
                FavoriteFeaturesSaver(favorites, null).invokeSuspend(Unit)
            }
        }
    }
}
