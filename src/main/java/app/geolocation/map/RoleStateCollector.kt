/*
 * Maps each role icon state from the view model to the role button's image, background and
 * visibility, and writes visibility only when it actually changes. The when is an expression, so
 * it must cover every state, and a new state needs its own branch.
 */
package app.geolocation.map

import com.dormeren.smartms.R

import android.util.Pair
import android.view.View
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import kotlinx.coroutines.flow.collectLatest

/**
 * iconRoleStateFlow collector, updating the role icon:
 *  - NONE       : icon hidden
 *  - DISABLED   : icon visible, image left unchanged
 *  - SUBSCRIBER : icon visible, set "request role" icon
 *  - DISPATCHER : icon visible, set "dispatcher" icon
 */
internal suspend fun WhereAreYouFragment.collectRoleStates() {
    // Every emission logs twice and reapplies resources, even when the state repeats.
    viewModel.iconRoleStateFlow.collectLatest { state ->
        LOGGER.d(Pair.create(TAG, "iconRoleStateFlow"), FEATURE_GEOLOCATION_WHERE_ARE_YOU) { "new role icon state is $state" }
        LOGGER.d(Pair.create(TAG, "onRoleIconUIStateChanged"), FEATURE_GEOLOCATION_WHERE_ARE_YOU) { "state : $state" }
        val roleVisibility = when (state) {
            GeolocationIconRoleState.SUBSCRIBER -> {
                showRoleIcon(true)
                binding.fragmentWayRoleIconBtn.setImageResource(R.drawable.ic_request_role_24dp)
                binding.fragmentWayRoleIconBtn.setBackgroundResource(R.drawable.waz_play_stop_background)
                true
            }
            GeolocationIconRoleState.DISPATCHER -> {
                showRoleIcon(true)
                binding.fragmentWayRoleIconBtn.setImageResource(R.drawable.ic_dispatcher_role_24dp)
                binding.fragmentWayRoleIconBtn.setBackgroundResource(R.drawable.waz_role_background)
                true
            }
            // Still counted as visible even though showRoleIcon receives false.
            GeolocationIconRoleState.DISABLED -> {
                showRoleIcon(false)
                true
            }
            GeolocationIconRoleState.NONE -> false
        }
        LOGGER.d(
            Pair.create(TAG, "onRoleIconUIStateChanged"),
            FEATURE_GEOLOCATION_WHERE_ARE_YOU
        ) { "icon role visibility : $roleVisibility" }
        // Only change the visibility when it differs.
        if ((binding.fragmentWayRoleIconBtn.visibility == View.VISIBLE) != roleVisibility) {
            // GONE rather than INVISIBLE, so a hidden icon takes no layout space. For example,
            // NONE while the icon is VISIBLE compares true with false and sets GONE, and a
            // repeated NONE writes nothing.
            binding.fragmentWayRoleIconBtn.visibility =
                if (roleVisibility) View.VISIBLE else View.GONE
        }
    }
}
