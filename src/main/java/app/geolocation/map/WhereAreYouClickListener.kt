/*
 * One click handler class serves the where-are-you buttons. clickType picks the branch, and each
 * branch calls back into the fragment or its view model inside a with block. Type 0 goes through
 * animateCameraToUser, which turns tracking off via onMapTap when it is already on. The fallback
 * branch only recenters on the last location and leaves the tracking state unchanged.
 */
package app.geolocation.map

import android.content.Intent
import android.util.Pair
import android.view.View

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.ContactFilterActivity

class WhereAreYouClickListener(private val fragment: WhereAreYouFragment, private val clickType: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        with(fragment) {
            when (clickType) {
                0 -> {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("WhereAreYouFragment", "initEvent"),
                        "GEOLOCATION_WHERE_ARE_YOU",
                        "compass map is clicked"
                    )
                    animateCameraToUser()
                }

                1 -> {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("WhereAreYouFragment", "initEvent"),
                        "GEOLOCATION_WHERE_ARE_YOU",
                        "role icon button is clicked"
                    )
                    viewModel.onIconRoleClicked()
                }

                // Toggles the contact list. The branch is chosen from the old visibility flag; the
                // flag is then flipped and copied onto the GPS button's selected state, so the
                // button stays in step with the list.
                2 -> {
                    if (viewModel.isContactListVisible) {
                        hideContactList()
                    } else {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("WhereAreYouFragment", "showContactList"),
                            "GEOLOCATION_WHERE_ARE_YOU",
                            "showContactList"
                        )
                        // Argument action type 1 passes the offset it receives to
                        // TranslationAnimator.translateBy, negated.
                        showNavigationContainer(WhereAreYouArgAction(fragment, 1))
                    }
                    viewModel.isContactListVisible = !viewModel.isContactListVisible
                    binding.fragmentWayGpsBtn.isSelected = viewModel.isContactListVisible
                }

                3 -> {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("WhereAreYouFragment", "initEvent"),
                        "GEOLOCATION_WHERE_ARE_YOU",
                        "pinLocationMapButton is clicked," + " and old selection state is :" + binding.fragmentWayPinMapLocationBtn.isSelected
                    )
                    binding.fragmentWayPinMapLocationBtn.isSelected = !binding.fragmentWayPinMapLocationBtn.isSelected
                    refreshMapItems()
                    // updateMarkers gets an empty list here, whereas onGeolocationReady passes it
                    // at most one location.
                    mapPresenter?.updateMarkers(ArrayList())
                }

                4 -> {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("WhereAreYouFragment", "initEvent"),
                        "GEOLOCATION_WHERE_ARE_YOU",
                        "refresh way map is clicked"
                    )
                    binding.fragmentWayRefreshBtn.startAnimation(animation)
                    // Tracking restarts with a copy of the current recipients, taken with toList.
                    viewModel.startTracking(requireContext(), viewModel.recipients.toList())
                }

                5 -> {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("WhereAreYouFragment", "initEvent"),
                        "GEOLOCATION_WHERE_ARE_YOU",
                        "filter contact is pressed"
                    )
                    // Before the filter screen opens, the list is hidden and its flag and button
                    // state are reset to false directly, rather than flipped as in type 2.
                    hideContactList()
                    viewModel.isContactListVisible = false
                    binding.fragmentWayGpsBtn.isSelected = false
                    val contactFilterIntent = Intent(requireContext(), ContactFilterActivity::class.java)
                    // REORDER_TO_FRONT brings an existing filter activity instance forward instead
                    // of stacking a new one.
                    contactFilterIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    contactFilterIntent.putExtra("display_organization_option", false)
                    // When activityResultLauncher is null, the click only hides the list.
                    activityResultLauncher?.launch(contactFilterIntent)
                }

                else -> {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("WhereAreYouFragment", "initEvent"),
                        "GEOLOCATION_WHERE_ARE_YOU",
                        "center map is clicked"
                    )
                    animateToUserLocation()
                }
            }
        }
    }
}
