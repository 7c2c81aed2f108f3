/*
 * A no-argument function object that runs one of several actions on a captured receiver. The kind
 * number picks both the cast type and the call. The secondary constructor fixes kind 1, which
 * disposes a ListenerSubscription. Kind 6 snaps a DialogSheet after it moves, sending it to fully
 * open, to a quarter of the closed offset, or to closed, depending on where the current offset
 * lies. Kinds 10 and above set or clear the player's playWhenReady flag. A receiver whose type
 * does not match its kind throws ClassCastException.
 */
package app.session

import app.abi.AbiMatcher
import app.bottomsheet.ClickActionAdapter
import app.bottomsheet.DialogSheet
import app.call.dispatch.ListenerSubscription
import app.logging.AppLog
import app.message.db.SyncSession
import app.probe4.ScheduleFragment
import app.response.BroadcastActivityBinding
import com.giphy.sdk.ui.universallist.SmartGridRecyclerView

/** Function reference that dispatches on [kind] to a method of the captured [receiver]. */
class KindedFunction(val kind: Int, private val receiver: Any) : Function0<Unit> {

    constructor(subscription: ListenerSubscription) : this(1, subscription)

    override fun invoke() {
        when (kind) {
            0 -> (receiver as SyncSession).invalidate()
            1 -> (receiver as ListenerSubscription).dispose()
            2 -> (receiver as ScheduleFragment).showConfirmDialog()
            3 -> (receiver as AbiMatcher).refresh()
            4 -> (receiver as SmartGridRecyclerView).let { it.e?.let(it::w) }
            5 -> (receiver as SmartGridRecyclerView).let { it.e?.let(it::w) }
            6 -> (receiver as DialogSheet).let { sheet ->
                val positionValue = sheet.currentOffset
                val sheetHeight = sheet.closedOffset
                val value = positionValue
                // Example with closedOffset 1000: an offset of 200 is below 250 and animates to 0.
                // An offset of 400 falls in [250, 600) and animates to 250. An offset of 700 is at
                // least 600 and animates to 1000.
                val check = sheetHeight.times(0.25f)
                when {
                    value < check -> {
                        AppLog.tree.d("animateToOpen")
                        sheet.offsetAnimator.setFloatValues(sheet.currentOffset, 0f)
                        sheet.offsetAnimator.start()
                    }
                    else -> when {
                        value >= check &&
                                value < (sheetHeight.times(0.6f)) -> {
                            AppLog.tree.d("animateToHalf")
                            sheet.offsetAnimator.setFloatValues(sheet.currentOffset, (sheet.closedOffset.times(0.25f)))
                            sheet.offsetAnimator.start()
                        }
                        value >= sheetHeight.times(0.6f) -> {
                            AppLog.tree.d("animateToClose")
                            sheet.offsetAnimator.setFloatValues(sheet.currentOffset, sheet.closedOffset)
                            // Only the closing path attaches a listener, and it does so before
                            // start so the listener is in place when the animation begins.
                            sheet.offsetAnimator.addListener(ClickActionAdapter(sheet, 0))
                            sheet.offsetAnimator.start()
                        }
                    }
                }
            }
            7 -> (receiver as DialogSheet).dismiss()
            8 -> (receiver as f.y_2).g()
            9 -> (receiver as f.y_2).g()
            10 -> (receiver as BroadcastActivityBinding).let {
                it.player.playWhenReady = true
            }
            11 -> (receiver as BroadcastActivityBinding).let {
                it.player.playWhenReady = false
            }
            else -> (receiver as BroadcastActivityBinding).let {
                it.player.playWhenReady = false
            }
        }
    }
}
