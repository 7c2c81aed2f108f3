/*
 * Serves as the click handler for two different live call view buttons, chosen by which
 * constructor builds it. The swap variant tidies the dialer and footer before running its action.
 * The more-options variant runs its action to get CallFeature values, turns each into a label and
 * shows them in a list dialog.
 */
package livecall

import android.util.Pair
import android.view.View
import com.dormeren.smartms.call.features.livecall.view.VoIPLiveCallView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FormItem
import dialogs.DialogHelper
import app.features.CallFeature
import app.util.DialogClickListener3

/**
 * Used by [VoIPLiveCallView] to handle clicking for buttons
 *
 */
class LiveCallClickListener : View.OnClickListener {

    /**
     * 0 selects the swap-session handling and 1 the more-options handling; only the constructors
     * set it.
     */
    val branch: Int
    val view: VoIPLiveCallView
    /**
     * For branch 1 the result must be a List of CallFeature because onClick casts it, and for
     * branch 0 the result is ignored.
     */
    val action: () -> Any?

    constructor(view: VoIPLiveCallView, action: () -> Any?) {
        branch = 0
        this.view = view
        this.action = action
    }

    /**
     * It takes the same parameter types as the first constructor in reverse order, and only that
     * order selects branch 1.
     */
    constructor(recalculate: () -> Any?, view: VoIPLiveCallView) {
        branch = 1
        this.view = view
        this.action = recalculate
    }

    override fun onClick(view: View?) {
        when (branch) {
            0 -> { // swap session
                STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "swapSession"), "AUDIO_LIVE_CALL", "swap button is clicked")
                if (this.view.binding.voipCallDialerDtmf.visibility == View.VISIBLE) {
                    this.view.binding.videoButton.isSelected = false
                    this.view.binding.voipCallDialerDtmf.visibility = View.GONE
                }
                // By this point the dialer is never VISIBLE, because the block above hid it if it
                // was, so the footer is always shown.
                if (this.view.binding.voipCallDialerDtmf.visibility != View.VISIBLE) {
                    this.view.binding.footerLayout.visibility = View.VISIBLE
                }
                action.invoke()
            }
            else -> { // handle "More" option sheet

                val labels = mutableListOf<String>()
                val options = action.invoke() as List<CallFeature>
                options.forEach {
                    // Labels follow options one to one and in the same order. Ordinals 0 and 2
                    // each get their own string, and every other ordinal shares a third, so
                    // options with ordinals 0 and 1 give two different labels.
                    labels.add(when (it.ordinal) {
                        0 -> this.view.context.getString(2132019390)
                        2 -> this.view.context.getString(2132019389)
                        else -> this.view.context.getString(2132019335)
                    })
                }
                STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "handleMoreOptionButton"), "AUDIO_LIVE_CALL", "options, $options")
                DialogHelper.showListDialog(this.view.context, this.view.context.getString(2132019385), labels, DialogClickListener3(labels, options, 8, this.view), null)
            }
        }
    }
}
