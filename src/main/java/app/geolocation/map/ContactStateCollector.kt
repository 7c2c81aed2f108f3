/*
 * Turns each non-null list of contact map locations from the view model into one long toast, after
 * stopping the refresh button's animation. It shares the fragment's animation, refresh button and
 * toast fields with other code, and toast keeps the last toast so the next emission can cancel it.
 * The message depends on the list size, the recipients and own phone number, lastLocation, and how
 * many locations lie off exactly (0.0, 0.0).
 */
package app.geolocation.map

import com.dormeren.smartms.R

import android.util.Pair
import android.widget.Toast
import app.map2.ContactMapLocation
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import kotlinx.coroutines.flow.collectLatest

/**
 * Contact map locations collector. Shows a toast telling for which contacts a location
 * was found: empty + single other recipient or several recipients → not found toast;
 * empty otherwise → own position known or not; one location → has a position or not;
 * several → none, all or some of them found.
 */
internal suspend fun WhereAreYouFragment.collectContactStates() {
    // A null emission returns before any view work, so the current toast and any running animation
    // stay as they were.
    viewModel.conversationFlow.collectLatest { mapLocations: List<ContactMapLocation>? ->
        if (mapLocations == null) return@collectLatest
        LOGGER.d(
            Pair.create(TAG, "showContactMapLocationInfo"),
            FEATURE_GEOLOCATION_WHERE_ARE_YOU
        ) { "contact map location changed" }
        // New locations end the refresh feedback: cancel stops the Animation object and
        // clearAnimation detaches it from the button view.
        animation?.cancel()
        binding.fragmentWayRefreshBtn.clearAnimation()

        // Cancel the previous toast so toasts from quick successive emissions replace each other
        // rather than queue.
        toast?.cancel()

        // Every branch below yields a new Toast, so toast is non-null when it is shown at the end.
        toast = if (mapLocations.size <= 1) {
            if (mapLocations.isEmpty()) {
                binding.fragmentWayRefreshBtn.clearAnimation()
                val recipients = viewModel.recipients
                // True only for exactly one recipient that is an STWRecipientSingle whose
                // internationalNumber differs from viewModel.getPhoneNumber(). A sole recipient
                // with the own number fails this, and because the size is 1 it also skips the next
                // branch.
                val hasSingleOtherRecipient = recipients.size == 1 &&
                    recipients.first() is STWRecipientSingle &&
                    (recipients.first() as STWRecipientSingle).internationalNumber != viewModel.getPhoneNumber()
                if (hasSingleOtherRecipient) {
                    val oot = Toast.makeText(
                        requireContext(),
                        requireContext().resources.getQuantityString(
                            R.plurals.contacts_location_information_not_found,
                            1
                        ),
                        Toast.LENGTH_LONG
                    )
                    oot
                } else if (recipients.size > 1) {
                    // Quantity 2 selects the plural form for several recipients, and no format
                    // arguments are passed.
                    val oot = Toast.makeText(
                        requireContext(),
                        requireContext().resources.getQuantityString(
                            R.plurals.contacts_location_information_not_found,
                            2
                        ),
                        Toast.LENGTH_LONG
                    )
                    oot
                } else if (lastLocation == null) {
                    Toast.makeText(
                        requireContext(),
                        R.string.contact_location_information_not_found_and_no_position,
                        Toast.LENGTH_LONG
                    )
                } else {
                    Toast.makeText(
                        requireContext(),
                        R.string.contact_location_information_not_found_but_has_position,
                        Toast.LENGTH_LONG
                    )
                }
            } else {
                // A single location: tell whether it has a position.
                var allHavePos = true
                // Runs once here because the list has one element. Only both coordinates at
                // exactly 0.0 count as no position, so (0.0, 12.5) keeps allHavePos true.
                for (l in mapLocations) {
                    if (l.latitude == 0.0 && l.longitude == 0.0) {
                        allHavePos = false
                        break
                    }
                }
                if (allHavePos) {
                    Toast.makeText(
                        requireContext(),
                        R.string.contact_location_information_not_found_but_has_position,
                        Toast.LENGTH_LONG
                    )
                } else {
                    Toast.makeText(
                        requireContext(),
                        R.string.contact_location_information_not_found_and_no_position,
                        Toast.LENGTH_LONG
                    )
                }
            }
        } else {
            // Here a location counts unless both coordinates are zero, as in the single-location
            // check above. For example, with 3 locations where one has latitude 0.0 and a
            // non-zero longitude, nbrFound is 3.
            val nbrFound = mapLocations.count { !(it.latitude == 0.0 && it.longitude == 0.0) }
            // Example: 4 locations with 1 at (0.0, 0.0) give nbrFound 3, which is neither 0 nor 4,
            // so the plural string is picked with quantity 3 and 3 as its format argument.
            val oot: Toast = when {
                // Checked first. The list has at least two entries here, so 0 and
                // mapLocations.size never coincide.
                nbrFound == 0 ->
                    Toast.makeText(
                        requireContext(),
                        R.string.no_location_information_has_been_found_for_any_contacts,
                        Toast.LENGTH_LONG
                    )
                nbrFound == mapLocations.size ->
                    Toast.makeText(
                        requireContext(),
                        R.string.location_information_has_been_found_for_all_contacts,
                        Toast.LENGTH_LONG
                    )
                else ->
                    Toast.makeText(
                        requireContext(),
                        requireContext().resources.getQuantityString(
                            R.plurals.geolocation_of_x_contact_has_been_found,
                            nbrFound,
                            nbrFound
                        ),
                        Toast.LENGTH_LONG
                    )
            }
            oot
        }

        toast?.show()
    }
}
