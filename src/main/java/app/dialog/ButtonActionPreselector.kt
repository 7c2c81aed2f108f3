/*
 * Opens a single-choice dialog for picking the action assigned to a hardware button, with the
 * button's stored action already checked. The button number decides the preference key and the
 * action group passed to AvailableActionsHelper. The stored id is then mapped to a list position,
 * and the dialog is built on the main dispatcher. The item listener and the positive-button
 * listener share one selected-action reference, so the confirmed value is whatever that reference
 * holds when the dialog is accepted.
 */
package app.dialog

import android.content.Context
import app.alertdialog.ChoiceDialogBuilder
import app.dispatch.NegativeClickListener
import preferences.PreferenceHelper
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ButtonActionPreselector(buttonNumber: Int, context: Context, callback: (Any?) -> Unit) {
    val selectedIndex = Ref.IntRef()
    val availableActions: ArrayList<PttAction>

    // Button 0 reads settingButtonActionOne with action group 0, button 1 reads
    // settingButtonActionTwo with group 1, and any other number reads settingSosActionButton with
    // group 2.
    if (buttonNumber != 0) {

        if (buttonNumber != 1) {

            // Unlike the other two keys, this default is 1, so an unset SOS preference checks the
            // action whose id is 1 if the list has one.
            val sosActionId = PreferenceHelper.getPreferences(context).getInt("settingSosActionButton", 1)
            val actions = AvailableActionsHelper.getAvailableActions(
                2,
                context
            )

            val ids = ArrayList<Int>(actions.size)

            for (action in actions) {
                val id = action.actionId
                ids.add(id)
            }

            // indexOf returns -1 when the stored id matches no available action.
            selectedIndex.element = ids.indexOf(sosActionId)
            availableActions = actions

        } else {

            val buttonTwoActionId = PreferenceHelper.getPreferences(context).getInt("settingButtonActionTwo", -1)
            val actions = AvailableActionsHelper.getAvailableActions(
                1,
                context
            )

            val ids = ArrayList<Int>(actions.size)

            for (action in actions) {
                val id = action.actionId
                ids.add(id)
            }

            selectedIndex.element = ids.indexOf(buttonTwoActionId)
            availableActions = actions
        }

    } else {

        val buttonOneActionId = PreferenceHelper.getPreferences(context).getInt("settingButtonActionOne", -1)
        val actions = AvailableActionsHelper.getAvailableActions(
            0,
            context
        )

        val ids = ArrayList<Int>(actions.size)

        for (action in actions) {
            val id = action.actionId
            ids.add(id)
        }

        selectedIndex.element = ids.indexOf(buttonOneActionId)
        availableActions = actions
    }

    // An unmatched id falls back to the first entry; e.g. stored id 7 against action ids [3, 5]
    // gives -1, then 0, so action 3 is shown checked. Index 0 is read below, so the action list
    // must hold at least one entry.
    if (selectedIndex.element < 0) {
        selectedIndex.element = 0
    }

    val selectedActionRef = Ref.ObjectRef<Any?>()
    selectedActionRef.element = availableActions[selectedIndex.element]

    val ctx: CoroutineContext = Dispatchers.Main

    /* Shows the selection dialog on the main thread */
    withContext(ctx) {
        val dialogBuilder = ChoiceDialogBuilder(context, 0)
        dialogBuilder.setDefaultTitle()

        val labels = ArrayList<CharSequence>(availableActions.size)

        for (action in availableActions) {
            val label = context.getString(action.labelResId)
            labels.add(label)
        }

        dialogBuilder.setSingleChoiceItems(
            labels.toTypedArray(),
            selectedIndex.element,
            ChannelSelectListener(selectedActionRef, availableActions, 1)
        )

        dialogBuilder
            .setPositiveButton(PositiveClickListener(callback, selectedActionRef))
            .setNegativeButton(NegativeClickListener(16))
            .create()
            .show()
    }
}
