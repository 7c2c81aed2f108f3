/*
 * Maps a tab identifier string to the PagerUiItem that the main screen pager shows, or to null
 * when the tab should not appear. Fixed identifiers pair a selector drawable with a fragment.
 * Several of them are gated: MY_BUSINESS on the view model's isMyBusinessAllowed flag, MY_RULES on
 * whether any rules packages exist, CHANNEL on a repository flow value, and DIALER on the outgoing
 * VoIP feature flag. Any other string is treated as a prefixed rules package reference. That
 * package is looked up by UUID, and its icon, when present, is tinted through a selected/default
 * color state list.
 */
package app.messages

import com.dormeren.smartms.R

import androidx.appcompat.content.res.AppCompatResources
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Pair
import androidx.lifecycle.viewModelScope
import app.dispatch3.DisposableOwnerAdder
import app.dispatch3.MainScreenViewModel
import app.dispatch3.PagerUiItem
import app.mybusiness2.MyBusinessFragment
import app.settings.CustomChannelFragment
import app.settings.MyRulesPackageListFragment
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.myrules.STWMyToolsApi
import com.dormeren.smartms.messaging.fragment.ThreadFragmentKt
import com.dormeren.smartms.myrules.NavigationManager
import com.dormeren.smartms.voip.fragment.ChannelFragmentKt
import contact.ContactFragment
import contact.DialerFragment
import app.theme.resolveThemeColor

object MainNavigationResolver {
    /**
     * Each gate reads .value once, so the returned item reflects the flag values at the moment of
     * the call and is not recomputed when they change later.
     */
    suspend fun loadTabItem(mainScreenViewModel: MainScreenViewModel, context: Context, item: String): PagerUiItem? {
        return when (item) {
            "THREAD" -> {
                val drawable = AppCompatResources.getDrawable(context, R.drawable.ic_nav_conversation_selector)
                PagerUiItem(3, icon = drawable, fragment = ThreadFragmentKt())
            }
            "MY_BUSINESS" -> {
                if (mainScreenViewModel.isMyBusinessAllowed.value) {
                    val drawable = AppCompatResources.getDrawable(context, R.drawable.ic_nav_roles_selector)
                    PagerUiItem(18, icon = drawable, fragment = MyBusinessFragment(false))
                } else {
                    null
                }
            }
            "MY_RULES" -> {
                if (STWMyToolsApi.hasMyRulesPackages(context)) {
                    val drawable = AppCompatResources.getDrawable(context, R.drawable.ic_nav_tools_selector)
                    PagerUiItem(23, icon = drawable, fragment = MyRulesPackageListFragment())
                } else {
                    null
                }
            }
            "CHANNEL" ->
                if (mainScreenViewModel.repository(
                        mainScreenViewModel.viewModelScope,
                        DisposableOwnerAdder(mainScreenViewModel, 1)
                    ).value) {
                    val drawable = AppCompatResources.getDrawable(context, R.drawable.ic_nav_channel_selector)
                    // The ws_show_custom_channel boolean resource picks CustomChannelFragment or
                    // ChannelFragmentKt; both share the same icon and identifier 16.
                    val fragment = if (context.resources.getBoolean(R.bool.ws_show_custom_channel))
                        CustomChannelFragment()
                    else
                        ChannelFragmentKt()
                    PagerUiItem(16, icon = drawable, fragment = fragment)
                } else null
            "CONTACT" -> {
                val drawable = AppCompatResources.getDrawable(context, R.drawable.ic_nav_contacts_selector)
                PagerUiItem(4, icon = drawable, fragment = ContactFragment(false))
            }
            "DIALER" -> {
                if (STWCallApi.getAllowedFeaturesAsFlow(
                        "call.out.voip.feature.allowed",
                        mainScreenViewModel.viewModelScope,
                        DisposableOwnerAdder(mainScreenViewModel, 0)
                    ).value) {
                    val drawable = AppCompatResources.getDrawable(context, R.drawable.ic_nav_dialer_selector)
                    PagerUiItem(24, icon = drawable, fragment = DialerFragment())
                } else null
            }
            else -> {
                // Both the prefix check and the replace ignore case, so a prefix in any case is
                // removed from the UUID.
                if (!item.startsWith("MY_RULES_PACKAGE:", true)) return null
                // replace removes every occurrence, not only the leading one, so
                // "MY_RULES_PACKAGE:xMY_RULES_PACKAGE:y" becomes "xy".
                val packageUUID = item.replace("MY_RULES_PACKAGE:", "", true)
                val myRulesPackage = STWMyToolsApi.getMyRulesPackageByUUID(context, packageUUID)
                // An unknown UUID drops the tab instead of falling back to a generic one.
                if (myRulesPackage == null) {
                    return null
                }
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MainNavigationResolver", "loadPagerUiState"),
                    "MY_RULES",
                    "packageUUID = ${myRulesPackage.packageUUID}"
                )
                val fragment = NavigationManager.openMyRulePackage(myRulesPackage)
                // The icon is fetched with the stripped UUID from the item string, not with the
                // found package's packageUUID field.
                val bitmap = STWMyToolsApi.getPackageIcon(packageUUID)
                val drawable: Drawable? = if (bitmap == null) {
                    // Without a package bitmap, the generic tools selector is used, the same
                    // drawable as the MY_RULES tab, and no extra tint is applied.
                    AppCompatResources.getDrawable(context, R.drawable.ic_nav_tools_selector)
                } else {
                    // Tint the package icon differently when the tab is selected
                    val bitmapDrawable = BitmapDrawable(context.resources, bitmap)
                    // ColorStateList matches the state sets in order. The first entry applies when
                    // the tab is selected, and the empty set matches every other state, so it must
                    // stay last.
                    val states = arrayOf(intArrayOf(android.R.attr.state_selected), IntArray(0))
                    // The colors pair index by index with the state sets above, so the first color
                    // is the selected one.
                    val colors = intArrayOf(
                        resolveThemeColor(context, 2130969916, 2131099802),
                        resolveThemeColor(context, 2130969917, 2131100025)
                    )
                    bitmapDrawable.setTintList(ColorStateList(states, colors))
                    bitmapDrawable
                }
                // Every package tab uses identifier 22, so tabs from different packages share it
                // and are told apart only by their fragment and icon.
                PagerUiItem(22, icon = drawable, fragment = fragment)
            }
        }
    }
}
