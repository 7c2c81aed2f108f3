/*
 * UiEvent for this dialog item click, carrying only a Context.
 */
package app.contacts5

import events.UiEvent
import android.content.Context

data class OnContactDetailOrContactGroupDetailDialogItemClicked(val context: Context) : UiEvent()
