package form.widget

import android.view.View
import com.dormeren.smartms.call.features.channel.renvaVelRequest.ui.activity.ReceivedRenvaVelRequestActivity

/**
 * Outside-tap close of the received renva-vel request screen (kind 7 of the R8-merged
 * [ClickDispatcher], body unchanged).
 */
class RenvaVelOutsideTapListener(val target: ReceivedRenvaVelRequestActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val a = target
        // The activity closes on an outside tap only while the container itself is not
        // clickable.
        if (!a.binding.container.isClickable) {
            a.finish()
        }
    }
}
