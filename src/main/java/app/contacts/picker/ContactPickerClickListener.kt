package app.contacts.picker

/** The probe settings page's click listener under the name ContactPickerFragment gives it. */
typealias ContactPickerClickListener = ProbeClickListener
