/*
 * Wraps fragment callbacks that take one argument, selected by actionType. The argument is
 * untyped, and each branch casts it to what it expects: a String for type 0 and an Int offset for
 * types 1 to 3. Types 4 and above ignore it, and any type past 4 falls to
 * handleLocationAvailability with false and two nulls.
 */
package app.geolocation.map

import android.util.Pair

import app.util.TranslationAnimator

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class WhereAreYouArgAction(
    private val fragment: WhereAreYouFragment,
    private val actionType: Int
) : Function1<Any?, Unit> {

    override fun invoke(param: Any?) {
        with(fragment) {
            when (actionType) {
                0 -> binding.fragmentWayHeader.handleConnectionStatusChange(param as String)
                1 -> TranslationAnimator.translateBy(translationAnimator, -(param as Int).toFloat())

                2 -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("WhereAreYouFragment", "showNavigationContainer"),
                        "GEOLOCATION_WHERE_ARE_YOU", "isContactListVisible = ${viewModel.isContactListVisible}")
                    if (viewModel.isContactListVisible) {
                    // Worked example: with a container 300 pixels high and a param of 50,
                    // translateBy receives -350, which covers both the open list and the extra
                    // offset.
                    val extraMargin = binding.fragmentWayListContainer.height.toFloat() + (param as Int)
                    TranslationAnimator.translateBy(translationAnimator, -extraMargin)
                } else {
                    TranslationAnimator.restoreTranslations(translationAnimator)
                }}

                3 -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("WhereAreYouFragment", "hideNavigationContainer"),
                        "GEOLOCATION_WHERE_ARE_YOU", "isContactListVisible = ${viewModel.isContactListVisible}")

                    // Mirrors type 2 with a positive shift. With the list open, the shift is the
                    // container height plus param; with it closed, it is only the container
                    // height, so param goes unused.
                    if (viewModel.isContactListVisible) {
                    val extraMargin = binding.fragmentWayListContainer.height.toFloat() + (param as Int)
                    TranslationAnimator.translateBy(translationAnimator, extraMargin)
                } else {
                    TranslationAnimator.translateBy(translationAnimator, binding.fragmentWayListContainer.height.toFloat())
                }}
                4 -> TranslationAnimator.restoreTranslations(translationAnimator)
                else -> handleLocationAvailability(false, null, null)
            }
        }
    }
}
