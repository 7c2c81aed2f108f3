/*
 * Row holder for a contact's geolocation entry, with a helper that recolours the row's text views
 * from a theme attribute.
 */
package app.geoloc2

import android.content.Context
import app.databinding.ContactDetailBindingBase2
import app.process.util.ProcessQueryHelper

class ContactGeolocViewHolder(val context: Context, val viewBinding: ContactDetailBindingBase2) : BaseViewHolder(context, viewBinding.root) {
    companion object {
        /**
         * Sets one colour on the name, address, distance, date and time views, resolving attr and
         * fallback through the holder's context once per view; the binding is a separate argument,
         * so it can differ from holder.viewBinding.
         */
        fun applyTextColors(binding: ContactDetailBindingBase2, holder: ContactGeolocViewHolder, attr: Int, fallback: Int) {
            binding.contactGeolocItemNameTextView.setTextColor(ProcessQueryHelper.resolveThemeColor(holder.context, attr,
                    fallback))
            binding.addressText.setTextColor(ProcessQueryHelper.resolveThemeColor(holder.context, attr,
                    fallback))
            binding.contactGeolocItemDistanceTextView.setTextColor(ProcessQueryHelper.resolveThemeColor(holder.context, attr,
                    fallback))
            binding.contactGeolocItemDateTextView.setTextColor(ProcessQueryHelper.resolveThemeColor(holder.context, attr, fallback))
            binding.contactGeolocItemTimeTextView.setTextColor(ProcessQueryHelper.resolveThemeColor(holder.context, attr, fallback))
        }
    }
}
