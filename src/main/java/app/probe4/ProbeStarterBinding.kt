package app.probe4

import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView

/**
 * The views of the probe starter screen, as ScheduleFragment finds them in its layout. The six value
 * views come in the layout's id order (aborted, executed, failed, start time, successful calls, then
 * the tip), and ProbeStatsCollector writes each counter into its own one.
 */
class ProbeStarterBinding(
    private val rootView: ScrollView,
    /** Aborted calls. */
    val placeList: CustomFontTextView,
    /** Executed calls. */
    val parentLayout: CustomFontTextView,
    /** Failed calls. */
    val progressBar: CustomFontTextView,
    /** The scenario choice (radio_contact ... textView38). */
    val mapPlaceLayout: RadioGroup,
    /** Start / resume / stop. */
    val textNearby: Button,
    /** The date of a scheduled start, also showing the pause total when finishing. */
    val shareButton: TextView,
    /** Start time. */
    val dividerNearby: CustomFontTextView,
    /** Successful calls. */
    val mapImageView: CustomFontTextView,
    val textTip: CustomFontTextView,
) : ViewBinding {
    override fun getRoot(): View = rootView
}
