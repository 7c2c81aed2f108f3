/*
 * UiEvent for the edit-contact dialog item, carrying only a Context.
 */
package app.contacts5

import events.UiEvent
import android.content.Context

data class OnEditContactDialogItemClicked(val context: Context) : UiEvent()
