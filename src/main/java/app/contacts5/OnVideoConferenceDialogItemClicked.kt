/*
 * UiEvent for the video conference dialog item, carrying only a Context.
 */
package app.contacts5

import events.UiEvent
import android.content.Context

data class OnVideoConferenceDialogItemClicked(val context: Context) : UiEvent()
