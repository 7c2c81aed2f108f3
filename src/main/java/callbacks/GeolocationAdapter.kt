/*
 * Feeds a RecyclerView with map locations, binding contact rows with distance, address, timestamp,
 * signal, provider and error details, and marker rows with a tinted avatar. The items list is kept
 * in the order sortList produces, which depends on mode, currentLocation and addressLocation.
 * setAddressLocation, updateCurrentLocation and updateList each change that state, re-sort and
 * notify the adapter. Row clicks go to setSelectedItem, which toggles selectedItem, switches mode
 * between selected and not selected, reports to the StateListener and refreshes the rows involved.
 * isLocationAccepted judges whether a location is fresh enough; binding uses it for warning
 * styling, and distance sorting uses it to put accepted rows before rejected ones.
 */
package callbacks

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Location
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.databinding.ContactDetailBindingBase
import app.databinding.ContactDetailBinding
import app.databinding.ContactDetailBindingBase2
import app.geoloc2.BaseViewHolder
import app.geoloc2.ContactAvatarViewHolder
import app.geoloc2.ContactGeolocViewHolder
import androidx.core.text.HtmlCompat
import app.map2.ContactMapLocation
import app.map2.LocationMarker
import app.map2.MapLocation
import app.map2.MapPinType
import app.process.util.ProcessQueryHelper
import app.util.DateUtils2
import app.util.UiHelpers
import app.util.LanguageUtil
import app.util.StringUtils
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * A null maxLocationAgeMinutes turns the freshness check off, so isLocationAccepted returns true
 * for every contact. pinType picks the avatar layout for LocationMarker rows and decides whether
 * mode is used at all. listener is told the new selection each time setSelectedItem runs.
 */
internal class GeolocationAdapter(val context: Context, private val pinType: MapPinType, internal var maxLocationAgeMinutes: Long?, internal val listener: StateListener) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Always holds the sorted order that the RecyclerView shows, so a position passed to the
     * binding methods indexes straight into it. It is refilled in place rather than replaced,
     * because updateList hands this same list to DiffUtil as one side of the diff.
     */
    internal val items = ArrayList<MapLocation>()
    /**
     * Device position. It is used for distances and distance sorting only when addressLocation is
     * null.
     */
    internal var currentLocation: Location? = null
    /**
     * Chosen address. When set, it takes precedence over currentLocation both for distance text
     * and, in MODE_ADDRESS_SELECTED, for sorting.
     */
    private var addressLocation: Location? = null
    /**
     * Non-null only for PIN_WAY_TYPE, where it is one of the three MODE_ strings. For any other
     * pin type it stays null, and sortList falls back to plain title order.
     */
    internal var mode: String?
    internal var selectedItem: MapLocation? = null

    init {
        // Way pins start with nothing selected, so the first selection can switch the mode to
        // MODE_SELECTED.
        mode = if (pinType == MapPinType.PIN_WAY_TYPE)
            MODE_NOT_SELECTED
        else
            null
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // The adapter position serves as the id, so an id follows the row's place in the sorted
        // list, not the location itself.
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // LocationMarker items get an avatar layout, chosen by pinType. Every other item gets the
        // contact layout, and onBindViewHolder then casts it to ContactMapLocation, so any item
        // that is not a LocationMarker must be one.
        return if (items[position] is LocationMarker)
            if (pinType == MapPinType.PIN_GEOLOCATION_TYPE)
                TYPE_CONTACT_AVATAR
            else
                TYPE_ADDRESS_AVATAR
        else
            TYPE_CONTACT_GEOLOC
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // Only contact avatars receive a marker click callback, and it selects the marker.
            // Address avatars pass null, so clicking their item layout does nothing beyond the row
            // click set in onBindViewHolder.
            TYPE_CONTACT_AVATAR -> ContactAvatarViewHolder(context, ContactDetailBindingBase.inflate(inflater, parent, false), { marker -> setSelectedItem(marker) })
            TYPE_CONTACT_GEOLOC -> ContactGeolocViewHolder(context, ContactDetailBindingBase2.inflate(inflater, parent, false))
            TYPE_ADDRESS_AVATAR -> ContactAvatarViewHolder(context, ContactDetailBinding.inflate(inflater, parent, false), null)
            else -> ContactGeolocViewHolder(context, ContactDetailBindingBase2.inflate(inflater, parent, false))
        }

    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        with(STWLoggerHelper.LOGGER) {
            i(Pair.create("GeolocationAdapter", "onBindViewHolder"), "GEOLOCATION", "RecipientViewHolder not null")
            val item = items[position]
            if (holder is ContactGeolocViewHolder) {
                val mapLocation = item as ContactMapLocation
                val contactViewHolder = holder
                val distanceText = getDistanceText(mapLocation)
                // Selection is matched through the item's current index in items, so a selected
                // item that is no longer in the list highlights no row.
                val isSelected = (selectedItem != null && items.indexOf(selectedItem!!) == position)
                val isLocationAccepted = isLocationAccepted(mapLocation)
                val viewBinding = contactViewHolder.viewBinding
                val errorReason = mapLocation.geolocationError
                // Distance is hidden whenever the contact carries a geolocation error, even if a
                // distance could be worked out.
                if (distanceText != null && errorReason == null) {
                    viewBinding.contactGeolocItemDistanceTextView.visibility = View.VISIBLE
                    viewBinding.contactGeolocItemDistanceTextView.text = HtmlCompat.fromHtml(distanceText, 0)
                } else {
                    viewBinding.contactGeolocItemDistanceTextView.visibility = View.GONE
                }
                viewBinding.contactGeolocItemNameTextView.text = mapLocation.contact.displayName

                // Thumbnail
                val contactThumbnail: Bitmap? = mapLocation.contactPhotoThumbnail
                viewBinding.icon.setImageBitmap(contactThumbnail)
                // Both views are made visible again on every bind because a recycled holder may
                // have hidden them for an earlier row without an address.
                viewBinding.addressText.visibility = View.VISIBLE
                viewBinding.titleSeparator.visibility = View.VISIBLE
                val lastSubscriberDataDate = mapLocation.lastSubscriberDataDate
                val contactViewHolderTimeView = viewBinding.contactGeolocItemTimeTextView
                val contactViewHolderDateView = viewBinding.contactGeolocItemDateTextView
                val context = contactViewHolder.context
                // Date and time are both shown or both hidden, depending on whether any subscriber
                // data date exists.
                if (lastSubscriberDataDate == null) {
                    with(contactViewHolderDateView) { visibility = View.GONE }
                    with(contactViewHolderTimeView) { visibility = View.GONE }
                } else {
                    with(contactViewHolderDateView) { text = DateUtils2.formatShortDate(context, lastSubscriberDataDate); visibility = View.VISIBLE }
                    with(contactViewHolderTimeView) { text = DateUtils2.formatTimeOfDay(context, lastSubscriberDataDate); visibility = View.VISIBLE }
                }

                // Address
                var isShowDateTimeAndAddress = true
                val address: String? = mapLocation.address
                // A missing, empty or NOT_RETRIEVED address, matched without regard to case, hides
                // the address, the separator and the date and time, even when a date was set just
                // above. The flag also keeps the warning icon from being added further down.
                if (address == null || address.isEmpty() || address.equals("NOT_RETRIEVED", ignoreCase = true)) {
                    isShowDateTimeAndAddress = false
                    with(viewBinding.addressText) { text = context.getString(R.string.address_not_retrieved); visibility = View.GONE }
                    viewBinding.titleSeparator.visibility = View.GONE
                    contactViewHolderDateView.visibility = View.GONE
                    contactViewHolderTimeView.visibility = View.GONE
                } else {
                    viewBinding.addressText.text = mapLocation.address
                }
                // Battery, provider, signal strength
                if (mapLocation.isMyMapLocation) {
                    viewBinding.batteryLevelLayout.visibility = View.GONE
                } else {
                    val provider = mapLocation.provider
                    var signalStrength = mapLocation.signalStrength
                    // A reported signal of exactly 0 together with no provider counts as no data
                    // at all, so the whole block is hidden. A null signal with no provider still
                    // shows the block.
                    if (signalStrength != null && signalStrength == 0 && (provider == null || provider.isEmpty())) {
                        viewBinding.batteryLevelLayout.visibility = View.GONE
                    } else {
                        viewBinding.batteryLevelLayout.visibility = View.VISIBLE
                        // A missing signal is shown as 0%, but only when satelliteCount is
                        // present. Otherwise the text reads not defined and the icon is hidden.
                        if (signalStrength == null)
                            signalStrength = 0
                        if (signalStrength >= 0 && mapLocation.satelliteCount != null) {
                            viewBinding.signalStrength.text = "$signalStrength%"
                            // satelliteCount is handed to setImageResource, so it holds a drawable
                            // resource id, not a count that gets formatted.
                            with(viewBinding.signalStrengthIcon) { setImageResource(mapLocation.satelliteCount!!); visibility = View.VISIBLE }
                        } else {
                            viewBinding.signalStrength.text = context.getString(R.string.not_defined)
                            viewBinding.signalStrengthIcon.visibility = View.GONE
                        }
                        // provider
                        if (provider == null || provider.isEmpty()) {
                            viewBinding.errorReasonImage.visibility = View.GONE
                            viewBinding.errorDirectionLayout.visibility = View.GONE
                            viewBinding.provider.text = context.getString(R.string.not_defined)
                        } else {
                            viewBinding.provider.text = provider
                            // errorCode and bearing are also drawable resource ids. The error
                            // image is only made visible here and is not hidden again when
                            // errorCode is null.
                            mapLocation.errorCode?.let {
                                with(viewBinding.errorReasonImage) { setImageResource(it); visibility = View.VISIBLE }
                            }
                            val errorMessage = mapLocation.errorMessage
                            val errorDirection = mapLocation.bearing
                            // The direction layout appears if either a bearing icon or an error
                            // message is present. Each part is filled only when its own value
                            // exists.
                            if (errorDirection != null || errorMessage != null) {
                                viewBinding.errorDirectionLayout.visibility = View.VISIBLE
                                if (errorDirection != null)
                                    viewBinding.errorDirectionIcon.setImageResource(errorDirection)
                                if (errorMessage != null)
                                    viewBinding.errorReasonText.text = errorMessage
                            }
                        }
                    }
                }

                // A stale or missing location gets a warning icon beside the address, but only
                // when the address is shown. Error details appear only when a geolocationError is
                // attached.
                if (!isLocationAccepted) {
                    // icon next to address (warning)
                    if (isShowDateTimeAndAddress) {
                        viewBinding.addressText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_warning_black_24px, 0, 0, 0)
                        viewBinding.titleSeparator.visibility = View.GONE
                    }
                    if (errorReason != null) {
                        viewBinding.noLocationLayout.visibility = View.VISIBLE
                        d(Pair.create("ContactLocationViewHolder", "addReasonNoLocation"), "GEOLOCATION", " errorReason = $errorReason")
                        val errorDate = errorReason.geolocationErrorDate
                        with(viewBinding.contactGeolocItemReasonNoLocationDateTextView) {
                            // Empty or null error date and time strings hide their views, so a row
                            // can show the reason text alone.
                            visibility = if (errorDate != null && errorDate.isNotEmpty()) View.VISIBLE else View.GONE
                            text = errorDate
                        }
                        val errorTime = errorReason.geolocationErrorTime
                        with(viewBinding.contactGeolocItemReasonNoLocationTimeTextView) {
                            visibility = if (errorTime != null && errorTime.isNotEmpty()) View.VISIBLE else View.GONE
                            text = errorTime
                        }
                        with(viewBinding.contactGeolocItemReasonNoLocationTextView) {
                            visibility = View.VISIBLE
                            compoundDrawablePadding = 7
                            text = errorReason.geolocationErrorMessage
                            setCompoundDrawablesRelativeWithIntrinsicBounds(errorReason.geolocationErrorIcon, 0, 0, 0)
                        }
                        // When the app is not installed, or the feature is not allowed, the row
                        // keeps only the name and the reason, and hides date, time, distance and
                        // address.
                        if (errorReason.isAppNotInstalled || errorReason.isFeatureNotAllowed) {
                            contactViewHolderDateView.visibility = View.GONE
                            contactViewHolderTimeView.visibility = View.GONE
                            viewBinding.contactGeolocItemDistanceTextView.visibility = View.GONE
                            viewBinding.addressText.visibility = View.GONE
                        }
                    } else {
                        viewBinding.noLocationLayout.visibility = View.GONE
                    }
                } else
                    viewBinding.noLocationLayout.visibility = View.GONE

                // The same selected/default row colors as the avatar rows below.
                val background = if (isSelected) 2131100346 else 2131100336

                // A battery level picks the battery text colors and skips the warning and normal
                // color branches below. Otherwise the name gets the normal color, and the other
                // views get warning or normal colors depending on acceptance.
                if (mapLocation.batteryLevel != null) {
                    ContactGeolocViewHolder.applyTextColors(viewBinding, contactViewHolder, R.attr.stw_contactDetailModeBatteryTextColor, R.color.stw_primary_text_dark)
                } else {
                    // Each color is looked up from the theme attribute, and the color resource is
                    // used as the fallback.
                    viewBinding.contactGeolocItemNameTextView.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.stw_contactDetailModeNormalTextColor, R.color.stw_primary_text))
                    if (!isLocationAccepted) {
                        ContactGeolocViewHolder.applyTextColors(viewBinding, contactViewHolder, R.attr.stw_contactDetailModeWarningTextColor, R.color.stw_warning)
                        with(viewBinding.contactGeolocItemReasonNoLocationDateTextView) { setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.stw_contactDetailModeWarningTextColor, R.color.stw_warning)) }
                        with(viewBinding.contactGeolocItemReasonNoLocationTimeTextView) { setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.stw_contactDetailModeWarningTextColor, R.color.stw_warning)) }
                    } else {
                        with(viewBinding.addressText) { setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.stw_contactDetailModeNormalSubtitleTextColor, R.color.stw_body_text_grey)) }
                        with(viewBinding.contactGeolocItemDistanceTextView) { setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.stw_contactDetailModeNormalTextColor, R.color.stw_primary_text)) }
                        with(contactViewHolderDateView) { setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.stw_contactDetailModeNormalTextColor, R.color.stw_primary_text)) }
                        with(contactViewHolderTimeView) { setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.stw_contactDetailModeNormalTextColor, R.color.stw_primary_text)) }
                        with(viewBinding.contactGeolocItemReasonNoLocationDateTextView) { setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.stw_contactDetailModeNormalTextColor, R.color.stw_primary_text)) }
                        with(viewBinding.contactGeolocItemReasonNoLocationTimeTextView) { setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.stw_contactDetailModeNormalTextColor, R.color.stw_primary_text)) }
                    }
                }
                viewBinding.itemBackground.setBackgroundResource(background)
            } else if (holder is ContactAvatarViewHolder) {
                // Avatar rows carry only LocationMarker items, as getItemViewType guarantees.
                val mapLocation: LocationMarker = item as LocationMarker
                val avatarViewHolder = holder
                val distanceText = getDistanceText(mapLocation)
                val isSelected = selectedItem != null && items.indexOf(selectedItem!!) == position
                val viewBinding = avatarViewHolder.viewBinding
                val color = mapLocation.locationColor
                val title = mapLocation.title

                // The two avatar bindings are filled the same way, except that only the contact
                // avatar layout wires its item layout to the marker callback.
                if (viewBinding is ContactDetailBindingBase) {
                    viewBinding.nameTextView.text = title
                    viewBinding.addressTextView.text = mapLocation.address
                    val distanceView = viewBinding.distanceTextView
                    if (distanceText == null) {
                        distanceView.visibility = View.GONE
                    } else {
                        distanceView.visibility = View.VISIBLE
                        distanceView.text = HtmlCompat.fromHtml(distanceText, 0)
                    }
                    val avatarView = viewBinding.avatarImageView
                    // locationColor is stored without the leading '#'. Color.parseColor throws
                    // IllegalArgumentException on a value it cannot parse.
                    if (color != null && color.trim().isNotEmpty()) {
                        // With a stored value of FF0000, for example, the string parsed is
                        // #FF0000. SRC_IN keeps the avatar background's shape and replaces its
                        // color with that tint.
                        val parsedColor = Color.parseColor("#$color")
                        val avatarBackground = avatarView.background
                        avatarBackground.setTint(parsedColor)
                        avatarBackground.setTintMode(PorterDuff.Mode.SRC_IN)
                    }
                    avatarView.setImageBitmap(avatarViewHolder.resolveAvatar(mapLocation))
                    // onMarkerClick is the lambda passed in onCreateViewHolder, which selects this
                    // marker.
                    viewBinding.itemLayout.setOnClickListener { avatarViewHolder.onMarkerClick?.invoke(mapLocation) }
                } else if (viewBinding is ContactDetailBinding) {
                    viewBinding.nameTextView.text = title
                    viewBinding.addressTextView.text = mapLocation.address
                    val distanceView = viewBinding.distanceTextView
                    if (distanceText == null) {
                        distanceView.visibility = View.GONE
                    } else {
                        distanceView.visibility = View.VISIBLE
                        distanceView.text = HtmlCompat.fromHtml(distanceText, 0)
                    }
                    val avatarView = viewBinding.avatarImageView
                    if (color != null && color.trim().isNotEmpty()) {
                        val parsedColor = Color.parseColor("#$color")
                        val avatarBackground = avatarView.background
                        avatarBackground.setTint(parsedColor)
                        avatarBackground.setTintMode(PorterDuff.Mode.SRC_IN)
                    }
                    avatarView.setImageBitmap(avatarViewHolder.resolveAvatar(mapLocation))
                }
                // Same selected and default backgrounds as the contact rows, applied to the whole
                // item view.
                if (isSelected)
                    avatarViewHolder.itemView.setBackgroundResource(2131100346)
                else
                    avatarViewHolder.itemView.setBackgroundResource(2131100336)
            }

            // A click on any row goes through setSelectedItem, so clicking the selected row again
            // clears the selection.
            holder.itemView.setOnClickListener { setSelectedItem(item) }
        }
    }

    /**
     * Returns an italic HTML string, or null when there is no reference point or when the item is
     * the user's own location.
     */
    private fun getDistanceText(item: MapLocation): String? {
        if (addressLocation == null && currentLocation == null)
            return null
        if (item is ContactMapLocation && item.isMyMapLocation)
            return null
        // The item's title is used only as the provider name of a temporary Location that carries
        // its coordinates.
        val itemLocation = Location(item.title)
        itemLocation.latitude = item.latitude
        itemLocation.longitude = item.longitude
        // addressLocation wins when set. Otherwise currentLocation is used, which cannot be null
        // here because of the first check.
        var dist: Float = addressLocation?.distanceTo(itemLocation) ?: currentLocation!!.distanceTo(itemLocation)

        // A system language value of 5 passes 2 rather than 1 as the second argument to
        // UiHelpers.formatDistance.
        val distanceText = if (LanguageUtil.getDefaultSystemLanguage(context.resources) == 5) UiHelpers.formatDistance(dist.toDouble(), 2) else UiHelpers.formatDistance(dist.toDouble(), 1)

        // The string template differs, so the user can tell whether the distance is measured from
        // the chosen address or from the device.
        val distance = if (addressLocation != null) context.getString(R.string.distance_meters_from_address, distanceText) else context.getString(R.string.distance_meters, distanceText)

        // The italic tags are rendered by HtmlCompat.fromHtml when the text is bound.
        return "<i>$distance</i>"
    }

    /**
     * Returns true when the location is fresh enough. With no age limit, every location passes.
     * Zero coordinates or a missing date always fail.
     */
    private fun isLocationAccepted(contactLocation: ContactMapLocation): Boolean {
        if (maxLocationAgeMinutes == null)
            return true
        if (contactLocation.latitude == 0.0 || contactLocation.longitude == 0.0)
            return false
        val date = contactLocation.lastSubscriberDataDate ?: //not retrieved
            return false

        // dt is the age of the last data in milliseconds. Within maxLocationAgeMinutes the
        // location is accepted at once.
        val dt = System.currentTimeMillis() - date.time
        if (dt > TimeUnit.MINUTES.toMillis(maxLocationAgeMinutes ?: 0)) {
            // date or error
            val error = contactLocation.geolocationError
            var errorDate: String? = null
            if (error != null)
                errorDate = error.geolocationErrorDate
            var errorE: Long = 0
            if (!StringUtils.isEmpty(errorDate))
                errorE = errorDate?.toLongOrNull() ?: 0
            if (errorE > date.time)
                return false

            // The grace window is twice the age limit, but never below DEFAULT_DELTA_TIME. With a
            // 10-minute limit, data 15 minutes old passes (window 20 minutes) and data 25 minutes
            // old fails. With a 2-minute limit, the window becomes 5 minutes.
            val acceptedLocationDeltaTime = maxOf(TimeUnit.MINUTES.toMillis((maxLocationAgeMinutes ?: 0) * 2), DEFAULT_DELTA_TIME)
            STWLoggerHelper.LOGGER.d(Pair.create("GeolocationAdapter", "getAcceptedLocationDeltaTime"), "GEOLOCATION", "acceptedLocationDeltaTime = $acceptedLocationDeltaTime")
            if (dt > acceptedLocationDeltaTime) {
                return false
            }
        }
        return true
    }

    /**
     * Refreshes the old row and the new row by index. When the selection is cleared by passing the
     * selected item, both indexes point to the same row.
     */
    fun setSelectedItem(mapLocation: MapLocation?) {
        val old = selectedItem
        val oldIndex = if (old != null) items.indexOf(old) else -1
        // Passing the item that is already selected, or null, clears the selection. Any other item
        // becomes the selection. Only in selection modes does the mode switch between selected and
        // not selected.
        val selection = if (mapLocation != null && selectedItem != mapLocation) {
            if (mode == MODE_NOT_SELECTED) mode = MODE_SELECTED
            mapLocation
        } else {
            if (mode == MODE_SELECTED) mode = MODE_NOT_SELECTED
            null
        }
        selectedItem = selection
        // The listener hears of every call, including one that clears the selection, in which case
        // it receives null.
        listener.notifyStopped(selectedItem)
        if (oldIndex > -1)
            notifyItemChanged(oldIndex)
        // The index comes from the argument, not from the new selection, so a deselected row is
        // still redrawn.
        val newIndex = if (mapLocation != null) items.indexOf(mapLocation) else -1
        if (newIndex > -1)
            notifyItemChanged(newIndex)
    }

    fun setAddressLocation(address: Location?) {
        with(STWLoggerHelper.LOGGER) {
            d(Pair.create("GeolocationAdapter", "setAddressLocation"), "GEOLOCATION", "set address location to $address")
        }
        // The mode is worked out before the change check, so a re-sort below already uses it. For
        // way pins, a non-null address forces MODE_ADDRESS_SELECTED. Clearing it restores selected
        // or not selected from selectedItem.
        mode = if (pinType == MapPinType.PIN_WAY_TYPE)
            if (address == null)
                if (selectedItem == null) MODE_NOT_SELECTED else MODE_SELECTED
            else
                MODE_ADDRESS_SELECTED
        else
            null
        // A re-sort and a full refresh happen only when the new value is not equal to the stored
        // one.
        if (address != addressLocation) {
            addressLocation = address
            val list = sortList(items)
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }
    }

    fun updateCurrentLocation(location: Location?, address: String?) {
        // Moves the user's own row to the new position and stamps it with the current time, so
        // isLocationAccepted treats it as fresh. A null location writes 0.0 coordinates, which
        // places the row among the unlocated entries.
        val found = items.firstOrNull { it is ContactMapLocation && it.isMyMapLocation }
        if (found != null) {
            found.latitude = location?.latitude ?: 0.0
            found.longitude = location?.longitude ?: 0.0
            (found as ContactMapLocation).lastSubscriberDataDate = Date()
            found.address = address
        }
        // Distance order depends on currentLocation, so the list is re-sorted only when that
        // changes.
        if (currentLocation != location) {
            currentLocation = location
            val list = sortList(items)
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }
    }

    fun updateList(list: List<MapLocation>) {
        // The diff is worked out before items is cleared, because items itself is the old list
        // given to PlaceDiffCallback.
        val sorted = sortList(list)
        val diffResult = DiffUtil.calculateDiff(PlaceDiffCallback(sorted, items))
        items.clear()
        items.addAll(sorted)
        diffResult.dispatchUpdatesTo(this)
        // Selection is restored by mapLocationId, so it survives a refresh that brings new
        // objects. If no item in the new list has that id, null is passed and the selection is
        // cleared.
        val selected = selectedItem?.mapLocationId
        // Clearing first makes setSelectedItem treat the match as a new selection instead of
        // toggling it off.
        selectedItem = null
        setSelectedItem(list.firstOrNull { it.mapLocationId == selected })
    }

    /**
     * Returns a new list and leaves the argument untouched. Whatever the mode, the user's own row
     * ends up first.
     */
    internal fun sortList(geolocList: List<MapLocation>): ArrayList<MapLocation> {
        with(STWLoggerHelper.LOGGER) {
            d(Pair.create("GeolocationAdapter", "sortList"), "GEOLOCATION", "init sort list $geolocList")
        }
        val sortedList = ArrayList(geolocList)
        with(STWLoggerHelper.LOGGER) {
            when (mode) {
                MODE_SELECTED, MODE_NOT_SELECTED -> {
                    d(Pair.create("GeolocationAdapter", "sortList"), "GEOLOCATION", "sort list mode selected or not selected")
                    val currentPlace = sortedList.firstOrNull { it is ContactMapLocation && it.isMyMapLocation } as ContactMapLocation?
                    if (currentLocation == null || currentPlace == null || !isLocationAccepted(currentPlace)) {
                        val list = sortMapLocations(sortedList)
                        sortedList.clear()
                        sortedList.addAll(list)
                    } else {
                        val list = sortMapLocationsByDistance(currentLocation!!, sortedList, true)
                        sortedList.clear()
                        sortedList.addAll(list)
                    }
                }
                MODE_ADDRESS_SELECTED -> {
                    d(Pair.create("GeolocationAdapter", "sortList"), "GEOLOCATION", "sort list mode address")
                    // With no address, the list keeps its incoming order apart from the own row
                    // moved to the front.
                    if (addressLocation != null) {
                        val list = sortMapLocationsByDistance(addressLocation!!, sortedList, false)
                        sortedList.clear()
                        sortedList.addAll(list)
                    }
                }
                else -> {
                    d(Pair.create("GeolocationAdapter", "sortList"), "GEOLOCATION", "sort list mode not enabled")
                    // No mode, as for pins other than way pins, means plain title order.
                    sortedList.sortBy { it.title }
                }
            }
            // The when is a statement here; the block's value is not used.
            Unit
        }
        // The own row is taken out and put back at index 0. If several rows are marked as the
        // user's own, only the first one moves.
        sortedList.firstOrNull { it is ContactMapLocation && it.isMyMapLocation }?.let {
            sortedList.remove(it)
            sortedList.add(0, it)
        }
        return sortedList
    }

    // Places with coordinates first, then places without coordinates
    private fun sortMapLocations(mapLocations: List<MapLocation>): List<MapLocation> {
        STWLoggerHelper.LOGGER.d(Pair.create("GeolocationAdapter", "sortMapLocations"), "GEOLOCATION", "init sort map locations")
        val locatedList = ArrayList<MapLocation>()
        val notLocatedList = ArrayList<MapLocation>()
        for (mapLoc in mapLocations) {
            if (mapLoc.longitude == 0.0 || mapLoc.latitude == 0.0)
                notLocatedList.add(mapLoc)
            else
                locatedList.add(mapLoc)
        }
        val sortedLocatedList = locatedList.sortedBy { it.title }
        val sortedNotLocatedList = notLocatedList.sortedBy { it.title }
        val result = ArrayList<MapLocation>()
        result.addAll(sortedLocatedList)
        result.addAll(sortedNotLocatedList)
        return result
    }

    /**
     * Order: the user's own row, if requested, then accepted rows by distance, then rejected rows
     * by distance, then unlocated rows by title. The LinkedHashSet keeps that order and drops a
     * row already added, so the own row is not repeated later.
     */
    private fun sortMapLocationsByDistance(locationToCompare: Location, mapLocations: List<MapLocation>, isWithCurrentLocation: Boolean): LinkedHashSet<MapLocation> {
        STWLoggerHelper.LOGGER.d(Pair.create("GeolocationAdapter", "sortMapLocationsByDistance"), "GEOLOCATION", "init sort map location by distance")
        val metersPinList = ArrayList<MapLocation>()
        val googlePinList = ArrayList<MapLocation>()
        for (mapLoc in mapLocations) {
            // A zero latitude or zero longitude sends the row to the unlocated group, which is
            // never measured against the reference point.
            if (mapLoc.longitude == 0.0 || mapLoc.latitude == 0.0)
                googlePinList.add(mapLoc)
            else
                metersPinList.add(mapLoc)
        }
        val metersPinListAccepted = ArrayList<MapLocation>()
        val metersPinListNotAccepted = ArrayList<MapLocation>()
        for (mapLoc in metersPinList) {
            // Markers always count as accepted. Contacts are accepted only when isLocationAccepted
            // says so.
            if (mapLoc is LocationMarker || (mapLoc is ContactMapLocation && isLocationAccepted(mapLoc)))
                metersPinListAccepted.add(mapLoc)
            else
                metersPinListNotAccepted.add(mapLoc)
        }
        // Distances are computed again for each comparison, from temporary Location objects built
        // from the row coordinates.
        val sortedMetersPinListAccepted = metersPinListAccepted.sortedBy { mapLoc ->
            locationToCompare.distanceTo(Location(mapLoc.title).apply { latitude = mapLoc.latitude; longitude = mapLoc.longitude })
        }
        val sortedMetersPinListNotAccepted = metersPinListNotAccepted.sortedBy { mapLoc ->
            locationToCompare.distanceTo(Location(mapLoc.title).apply { latitude = mapLoc.latitude; longitude = mapLoc.longitude })
        }

        var sortedGooglePinList: List<MapLocation> = googlePinList
        if (sortedGooglePinList.size >= 2) {
            sortedGooglePinList = sortedGooglePinList.sortedBy { it.title }
        }
        val set = LinkedHashSet<MapLocation>()
        if (isWithCurrentLocation) {
            // The first ContactMapLocation marked as the user's own is placed first, whether or
            // not it is accepted.
            val current = mapLocations.filterIsInstance<ContactMapLocation>()
            var currentPlace: ContactMapLocation? = null
            for (contact in current) {
                if (contact.isMyMapLocation) {
                    currentPlace = contact
                    break
                }
            }
            if (currentPlace != null) {
                set.add(currentPlace)
            }
        }
        with(set) {
            addAll(sortedMetersPinListAccepted)
            addAll(sortedMetersPinListNotAccepted)
            addAll(sortedGooglePinList)
        }
        return set
    }

    companion object {
        /**
         * View type ids returned by getItemViewType and matched in onCreateViewHolder. Any other
         * value falls back to the contact layout.
         */
        private const val TYPE_CONTACT_GEOLOC = 3
        private const val TYPE_CONTACT_AVATAR = 1
        private const val TYPE_ADDRESS_AVATAR = 2
        /**
         * Values held by mode. Only sortList and the selection code compare against them.
         */
        private const val MODE_NOT_SELECTED = "mode_not_selected"
        private const val MODE_SELECTED = "mode_selected"
        private const val MODE_ADDRESS_SELECTED = "mode_address_selected"
        /**
         * Smallest grace window isLocationAccepted allows once a location is older than
         * maxLocationAgeMinutes.
         */
        private val DEFAULT_DELTA_TIME = TimeUnit.MINUTES.toMillis(5) // 5 min
    }
}
