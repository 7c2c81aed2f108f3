package app.geoloc2

import android.content.Context
import app.databinding.ContactDetailBinding
import app.process.util.ProcessQueryHelper

class ContactGeolocViewHolder(val context: Context, val binding: ContactDetailBinding) : BaseViewHolder(context, binding.root) {
    companion object {
        /**
         * The same resolved color, or the fallback, is applied to all five text views of the row.
         */
        fun applyTextColors(binding: ContactDetailBinding, holder: ContactGeolocViewHolder, attr: Int, fallback: Int) {
            binding.contactGeolocItemNameTextView.setTextColor(ProcessQueryHelper.resolveThemeColor(holder.context, attr,
                    fallback))
            binding.contactGeolocItemAddressTextView.setTextColor(ProcessQueryHelper.resolveThemeColor(holder.context, attr,
                    fallback))
            binding.contactGeolocItemDistanceTextView.setTextColor(ProcessQueryHelper.resolveThemeColor(holder.context, attr,
                    fallback))
            binding.contactGeolocItemDateTextView.setTextColor(ProcessQueryHelper.resolveThemeColor(holder.context, attr, fallback))
            binding.contactGeolocItemTimeTextView.setTextColor(ProcessQueryHelper.resolveThemeColor(holder.context, attr, fallback))
        }
    }
}
