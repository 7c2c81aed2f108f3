/*
 * Packs one of three fragment actions into a function with no arguments, picked by the integer
 * given at construction. The result type is Any because type 0 returns a new TranslationAnimator
 * over the list container and list, while the other types return Unit.
 */
package app.geolocation.map

import android.util.Pair
import android.view.ViewGroup

import app.util.CommonUtil
import app.util.TranslationAnimator

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class WhereAreYouAction(
    private val fragment: WhereAreYouFragment,
    private val actionType: Int
) : Function0<Any> {

    override fun invoke(): Any {
        return with(fragment) {
            when (actionType) {
                0 -> TranslationAnimator(listOf<ViewGroup>(binding.fragmentWayListContainer, binding.fragmentWayList))
                1 -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("WhereAreYouFragment", "initResolver"),
                        "GEOLOCATION_WHERE_ARE_YOU", "the convesation has been deleted")
                    requireActivity().finish()
                    Unit
                }
                else -> {
                    // Any type other than 0 or 1 lands here. With location off, it calls
                    // handleLocationAvailability with false and two nulls instead of pinning the
                    // user and starting geolocation.
                    if (!CommonUtil.isLocationEnabled(requireContext()))
                        handleLocationAvailability(false, null, null)
                    else {
                        addUserPin()
                        startGeolocation()
                    }
                    Unit
                }
            }
        }
    }
}
