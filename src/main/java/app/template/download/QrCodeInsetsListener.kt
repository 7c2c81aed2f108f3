package app.template.download

import android.app.Activity
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.dormeren.smartms.R

/**
 * Edge-to-edge insets of the QR code screen (API 35+, set on its decor view): the bottom inset of
 * the system bars and display cutout pads the decor view, and the side insets pad the tab layout
 * and the view pager horizontally, as the other edge-to-edge screens pad their side views
 * (BaseSecurityActivity.sidePaddingViews). The insets are returned unconsumed. It is the kind 3
 * insets role of the R8-merged CallSession, as a class of its own.
 */
class QrCodeInsetsListener(@JvmField val activity: Activity) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, windowInsetsCompat: WindowInsetsCompat): WindowInsetsCompat {
        val insets = windowInsetsCompat.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        )
        view.setPadding(0, 0, 0, insets.bottom)
        // The scanner's layouts (activity_qr_code, activity_qr_code_internet) have neither view:
        // only the views the shown layout holds are padded.
        val sideViews = listOfNotNull(
            activity.findViewById<View>(R.id.qr_code_tabs_layout),
            activity.findViewById<View>(R.id.qr_code_vp)
        )
        for (sideView in sideViews) {
            sideView.setPadding(insets.left, sideView.paddingTop, insets.right, sideView.paddingBottom)
        }
        return windowInsetsCompat
    }
}
