/*
 * Builds the map marker bitmap for each contact location and merges those contacts with the other
 * map locations. Contacts are first filtered (all pass in a one-to-one conversation). With an
 * Active status, a role marker is composed in layers: a resized background, a circular photo, a
 * role badge and the name and title text. If the status is not Active, or a layer fails to load, a
 * battery or default marker is used instead, with a centred thumbnail and an optional availability
 * badge. Each ContactMapLocation is changed in place (locationBitmap, isSelected), and the
 * deduplicated union is returned.
 */
package app.whereareyou

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils
import android.util.Pair
import app.map2.ContactMapLocation
import app.map2.MapLocation
import app.util.BitmapUtil
import contact.list.FilterStateHelper
import contact2.isSingleContactFilterAccepted
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import java.util.ArrayList

/**
 * Holds no state of its own; each track call reads filters, resources and repository flags afresh.
 */
class WhereAreYouContactsTracker(
    private val viewModel: WhereAreYouViewModel,
    private val context: Context
) {
    /**
     * Returns the filtered contact locations, with their bitmaps set, followed by mapLocations, as
     * one list without duplicates; contacts that the filter drops are neither drawn nor returned.
     */
    fun track(
        contactMapLocations: List<ContactMapLocation>,
        mapLocations: List<MapLocation>,
        geolocationFlowStatus: RoleIconState,
    ): ArrayList<MapLocation> {
        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouViewModel", "startTracking"),
            "GEOLOCATION_WHERE_ARE_YOU",
            "geolocation tracking combine triggered"
        )
        // In a one-to-one conversation the contact filter is skipped entirely; otherwise each
        // contact must pass the saved contact filters.
        val selectedContactsLocations = contactMapLocations.filter { contact ->
            viewModel.isOneToOneConversation() || viewModel.contactRepository.isSingleContactFilterAccepted(
                contact.contact,
                FilterStateHelper.getContactFilters(context)
            )
        }
        selectedContactsLocations.forEach { locationItem: ContactMapLocation ->
            val isMultiDutyAuthorized = viewModel.contactRepository.isOnOffDutyAvailable() &&
                STWAccountManagerKt.isUserAvailabilityAllowed(context)
            // Stays null unless the Active path finishes its text layer; null selects the fallback
            // marker below.
            var markerBitmap: Bitmap? = null
            if (geolocationFlowStatus == RoleIconState.Active) {
                // falls back to the raw value when it is no dimension resource
                val markerSize = try {
                    // contactPhotoSize is first tried as a dimension resource; lookup of a value
                    // that is no resource id throws, and the value is then used directly as a
                    // pixel size.
                    context.resources.getDimensionPixelSize(locationItem.contactPhotoSize)
                } catch (e: Exception) {
                    locationItem.contactPhotoSize
                }

                // insert marker bitmap into background
                markerBitmap = BitmapUtil.getResizedBitmap(
                    context,
                    2131231634,
                    markerSize
                )
                // If the background cannot be loaded, the whole Active composition is skipped and
                // the fallback marker is drawn.
                markerBitmap?.let { marker ->
                    val contactRole = when (locationItem.contact) {
                        is STWSubscriber -> {
                            // Role badge choice: a connected subscriber with availability 0 gets
                            // one badge and any other availability gets a second; disconnected
                            // subscribers and non-subscriber contacts share a third.
                            if ((locationItem.contact as STWSubscriber).userConnectedStatus) {
                                if ((locationItem.contact as STWSubscriber).userAvailability == 0L) {
                                    BitmapUtil.getBitmapFromResource(
                                        2131231632,
                                        context
                                    )
                                } else {
                                    BitmapUtil.getBitmapFromResource(
                                        2131231633,
                                        context
                                    )
                                }
                            } else {
                                BitmapUtil.getBitmapFromResource(
                                    2131231704,
                                    context
                                )
                            }
                        }
                        else -> {
                            BitmapUtil.getBitmapFromResource(
                                2131231704,
                                context
                            )
                        }
                    }

                    // insert marker bitmap into marker background
                    var markerContact = locationItem.contactPhoto
                    // The full photo is preferred; the thumbnail is used only when no photo
                    // exists, and with neither the background is kept without a photo layer.
                    if (markerContact == null) {
                        markerContact = locationItem.contactPhotoThumbnail
                    }

                    markerContact?.let { contact ->
                        val contactThumbnailSize: Int =
                            marker.width / 3 - marker.height / 9
                        val thumbnail: Bitmap = Bitmap.createScaledBitmap(
                            contact,
                            contactThumbnailSize,
                            contactThumbnailSize,
                            false
                        )
                        val finalThumbnail: Bitmap = BitmapUtil.getCircularBitmap(thumbnail)
                        val result: Bitmap =
                            Bitmap.createBitmap(
                                marker.width,
                                marker.height,
                                Bitmap.Config.ARGB_8888
                            )
                        val canvas = Canvas(result)
                        canvas.drawBitmap(marker, Matrix(), null)

                        // Both offsets derive from the height: for height 150, x = 150/8 - 1 =
                        // 17.75 and y = 150/12 - 3 = 9.5.
                        canvas.drawBitmap(
                            finalThumbnail,
                            (marker.height.toDouble() / 8 - 1).toFloat(),
                            (marker.height.toDouble() / 12 - 3).toFloat(),
                            null
                        )

                        // From here on the photo composite replaces the plain background as the
                        // base for the role layer.
                        markerBitmap = result
                    }

                    // insert marker role into marker background
                    val background = markerBitmap
                    var roleMarkerBitmap: Bitmap? = null
                    // If the role badge failed to load, no role marker is made and the reset below
                    // sends this item to the fallback marker.
                    if (contactRole != null && background != null) {
                        val result: Bitmap =
                            Bitmap.createBitmap(
                                background.width,
                                background.height,
                                Bitmap.Config.ARGB_8888
                            )
                        val canvas = Canvas(result)
                        canvas.drawBitmap(background, Matrix(), null)
                        // For a 120x150 base the badge is placed at x = 120/4 + 5 = 35 and y =
                        // 150/12 = 12.5.
                        canvas.drawBitmap(
                            contactRole,
                            (background.width / 4.0 + 5.0).toFloat(),
                            (background.height / 12.0).toFloat(),
                            null
                        )
                        roleMarkerBitmap = result
                    }

                    // without a role marker the default marker below is used
                    markerBitmap = null

                    // draw text into role marker bitmap
                    roleMarkerBitmap?.let { roleMarker ->
                        var finalLogo = roleMarker

                        val newText: Bitmap =
                            Bitmap.createBitmap(
                                finalLogo.width,
                                finalLogo.height,
                                Bitmap.Config.ARGB_8888
                            )
                        val paintText = TextPaint()
                        paintText.color = Color.WHITE
                        // Integer division: a width of 120 gives a text size of 8; the status text
                        // below uses width/16, giving 7.
                        paintText.textSize = (newText.width / 15).toFloat()
                        paintText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        paintText.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)

                        // The available width is width - width/10*5, half the bitmap: 60 px for a
                        // width of 120, and longer names end in an ellipsis.
                        val desc = TextUtils.ellipsize(
                            locationItem.contactName,
                            paintText,
                            (newText.width - newText.width.toDouble() / 10 * 5).toFloat(),
                            TextUtils.TruncateAt.END
                        )

                        val paintTextStatus = TextPaint()
                        paintTextStatus.color = Color.WHITE
                        paintTextStatus.textSize = (newText.width / 16).toFloat()
                        paintTextStatus.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)

                        val statusDesc = TextUtils.ellipsize(
                            locationItem.displayTitle,
                            paintTextStatus,
                            (newText.width - newText.width.toDouble() / 10 * 5).toFloat(),
                            TextUtils.TruncateAt.END
                        )

                        val commonCanvas = Canvas(newText)
                        commonCanvas.drawBitmap(finalLogo, Matrix(), null)
                        // Integer division first: a 120x150 bitmap puts the name at x = 12*4 = 48,
                        // y = 15*4 = 60 and the status line at y = 90; a width of 125 still gives
                        // x = 48.
                        commonCanvas.drawText(
                            desc.toString(),
                            (newText.width / 10 * 4).toFloat(),
                            (newText.height / 10 * 4).toFloat(),
                            paintText
                        )
                        commonCanvas.drawText(
                            statusDesc.toString(),
                            (newText.width / 10 * 4).toFloat(),
                            (newText.height / 10 * 6).toFloat(),
                            paintTextStatus
                        )
                        finalLogo = newText

                        markerBitmap = finalLogo
                    }
                }
            }


            // If no Role marker picture, show battery marker bitmap or map marker render as default.
            if (markerBitmap == null) {
                // Levels 1 and 4 share a resource; any other level, including 0, gives null and
                // selects the resized default marker.
                val batteryStatusResource: Int? =
                    when (locationItem.batteryLevel) {
                        1, 4 -> 2131231348
                        2 -> 2131231669
                        3 -> 2131231696
                        else -> null
                    }

                // insert marker bitmap into background
                val markerBattery: Bitmap? =
                    when (batteryStatusResource) {
                        // The default marker is sized like the Active background, with the same
                        // resource-or-pixels fallback; battery markers keep their native size.
                        null -> BitmapUtil.getResizedBitmap(
                            context,
                            2131231488,
                            try {
                                context.resources.getDimensionPixelSize(locationItem.contactPhotoSize)
                            } catch (e: Exception) {
                                locationItem.contactPhotoSize
                            }
                        )
                        else -> BitmapUtil.getBitmapFromResource(batteryStatusResource, context)
                    }

                // insert marker bitmap into marker background
                val markerContactDisabled: Bitmap? =
                    when (locationItem.contact) {
                        is STWSubscriber ->
                            if ((locationItem.contact as STWSubscriber).userConnectedStatus) {
                                // Connected subscribers get an availability badge only when
                                // multi-duty is authorised; otherwise the value is null and no
                                // badge is drawn.
                                if (isMultiDutyAuthorized) {
                                    if ((locationItem.contact as STWSubscriber).userAvailability == 0L) {
                                        BitmapUtil.getBitmapFromResource(
                                            2131231703,
                                            context
                                        )
                                    } else {
                                        BitmapUtil.getBitmapFromResource(
                                            2131231705,
                                            context
                                        )
                                    }
                                } else {
                                    null
                                }
                            } else {
                                // Disconnected subscribers and non-subscriber contacts reuse the
                                // badge of the Active path's disconnected case.
                                BitmapUtil.getBitmapFromResource(2131231704, context)
                            }
                        else -> {
                            BitmapUtil.getBitmapFromResource(2131231704, context)
                        }
                    }

                // insert marker contact into marker background
                val logo: Bitmap? =
                    markerBattery?.let { origin: Bitmap ->
                        val eventThumbnailSize: Int =
                            origin.width - 8
                        // The thumbnail is a square 8 px narrower than the marker, centred
                        // horizontally 5 px from the top: a width of 60 gives 52 px at x = (60 -
                        // 52)/2 = 4.
                        val thumbnail: Bitmap = Bitmap.createScaledBitmap(
                            locationItem.contactPhotoThumbnail,
                            eventThumbnailSize,
                            eventThumbnailSize,
                            false
                        )

                        val finalThumbnail: Bitmap = BitmapUtil.getCircularBitmap(thumbnail)
                        val result: Bitmap =
                            Bitmap.createBitmap(origin.width, origin.height, Bitmap.Config.ARGB_8888)
                        val canvas: Canvas = Canvas(result)
                        canvas.drawBitmap(origin, Matrix(), null)
                        canvas.drawBitmap(
                            finalThumbnail,
                            ((origin.width - finalThumbnail.width) / 2).toFloat(),
                            5f,
                            null
                        )

                        result
                    }

                // insert marker role into marker background
                var finalLogo: Bitmap? = null
                // The badge goes in the top-right corner with 5 px margins, at x = width -
                // badgeWidth - 5.
                if (markerContactDisabled != null) {
                    logo?.let { logo: Bitmap ->
                        val role: Bitmap = Bitmap.createBitmap(
                            logo.width,
                            logo.height,
                            Bitmap.Config.ARGB_8888
                        )
                        val canvas: Canvas = Canvas(role)
                        canvas.drawBitmap(logo, Matrix(), null)
                        canvas.drawBitmap(
                            markerContactDisabled,
                            (role.width - markerContactDisabled.width - 5.0).toFloat(),
                            5f,
                            null
                        )
                        finalLogo = role
                    }

                    // If the marker base was null, finalLogo stays null here, and the item ends
                    // with no bitmap.
                    if (finalLogo == null) {
                        finalLogo = logo
                    }
                } else {
                    finalLogo = logo
                }
                markerBitmap = finalLogo
            }

            // May be null when every bitmap load failed; the location is still returned.
            locationItem.locationBitmap = markerBitmap
            // isSelected follows only the status: true for Active, whichever marker was actually
            // drawn.
            locationItem.isSelected = geolocationFlowStatus == RoleIconState.Active
        }

        // toSet keeps first-seen order and drops entries that are equal, so a map location equal
        // to a contact location appears once, in the contact's position.
        return ArrayList(selectedContactsLocations.plus(mapLocations).toSet())
    }
}
