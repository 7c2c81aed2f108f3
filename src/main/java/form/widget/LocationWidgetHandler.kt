/*
 * Serves as one callback type for several LocationWidget events; kind chooses both the branch and
 * the argument type it expects. Kind 0 mirrors the item's current value into the visible field,
 * and kind 1 lays out a sub-widget. Kind 2 takes the map screen's result intent and starts
 * downloading a location attachment with a kind-3 handler attached. Any other kind stores that
 * attachment's address and starts reverse geocoding, whose answer LocationGeolocationListener
 * writes back into the item.
 */
package form.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import app.galnelia.LocationDownloadListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.LocationItem
import com.dormeren.smartms.lib.core.data.item.LocationAttachment
import app.map2.MapLocation

class LocationWidgetHandler(val widget: LocationWidget, val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(argument: Any?): Unit {
        // Each branch casts the argument to the type its kind expects, so a mismatched argument
        // throws ClassCastException.
        when (kind) {
            0 -> {
                val value = argument as String

                STWLoggerHelper.LOGGER.d(Pair.create("LocationWidget", "initEvents"), "MY_BUSINESSWIDGET", "observe currentValue : $value")
                // display mode 1: editable text field
                if (1 == (widget.item as LocationItem).displayMode) {
                    // The text is set only when it differs, so an unchanged value does not rewrite
                    // the field.
                    if (widget.editText.text.toString() != value)
                        widget.editText.setText(value)
                } else {
                    if (widget.textView.text.toString() != value)
                        widget.textView.text = value
                }
                widget.updateItineraryButton(value)

            }
            1 -> {
                val subWidget = argument as BaseWidget

                // setupViews runs before rows are read. The sub-widget's rows join this widget's
                // rows only when its item is visible.
                subWidget.setupViews()
                subWidget.observeLifecycle()
                if (subWidget.item.isVisible)
                    widget.rows.addAll(subWidget.rows)
            }
            2 -> {
                val intent = argument as Intent?
                val extras: Bundle? = intent?.extras
                // A null intent, or an intent without extras, does nothing.
                if (extras != null && extras.size() > 0) {
                    val location = extras.getParcelable<MapLocation>("attachment_location")
                    val activity: Activity? = widget.activity
                    val listener = LocationWidgetHandler(widget, 3)
                    // The download starts only when both the parceled location and the widget's
                    // activity are present.
                    if (location != null && activity != null) {
                        STWAttachmentManager.getInstance().downloadLocationAttachmentAsynchronous(activity, location.latitude, location.longitude, "green", true, LocationDownloadListener(activity, location, listener))
                    }
                }
            }
            else -> {
                val attachment = argument as LocationAttachment
                // Either coordinate may be null, and each missing one is sent to reverse geocoding
                // as 0.0. For example, latitude null and longitude 2.5 asks for the address at
                // (0.0, 2.5).
                val latitude = attachment.latitude
                val longitude = attachment.longitude
                val address = attachment.address
                if (address != null && address.isNotEmpty()) {
                    val item = widget.item as LocationItem
                    item.locationAddressItem.updateCurrentValue(attachment.address.toString())
                }
                // trigger a reverse geocoding request to get other address components (city, zip code, ...)
                STWGeolocationManager.getInstance()
                    .getDetailedAddressFromPosition(
                        if (latitude != null) latitude.toDouble() else 0.0,
                        if (longitude != null) longitude.toDouble() else 0.0, LocationGeolocationListener(widget)
                    )
            }
        }

        return Unit
    }
}
