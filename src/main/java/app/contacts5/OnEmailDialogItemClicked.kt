/*
 * UiEvent for the email dialog item, carrying only a Context.
 */
package app.contacts5

import events.UiEvent
import android.content.Context

data class OnEmailDialogItemClicked(val context: Context) : UiEvent()
