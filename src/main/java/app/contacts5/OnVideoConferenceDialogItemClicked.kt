package app.contacts5

import android.content.Context

data class OnVideoConferenceDialogItemClicked(val context: Context) : ContactFilterIntent()
