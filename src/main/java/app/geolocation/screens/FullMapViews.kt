package app.geolocation.screens

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.databinding.AutoResponseCollector
import app.geolocation.map.ScreenViews
import com.dormeren.smartms.ui.view.customfont.CustomFontButton
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView

/** The views of ChooseLocationFragment's full layout (fragment_choose_location), with the nearby places list. */
class FullMapViews(private val binding: AutoResponseCollector) : ScreenViews {
    override fun placesList(): RecyclerView? = binding.recyclerView
    override fun placesProgress(): ProgressBar? = binding.progressBar
    override fun placesIndicator(): TextView? = binding.secondText
    override fun placesHeader(): CustomFontTextView = binding.firstText
    override fun shareButton(): CustomFontButton = binding.button
    override fun placesContainer(): RelativeLayout? = binding.relativeLayout
    override fun mapContainer(): FrameLayout = binding.frameLayout
    override fun markerView(): ImageView = binding.imageView
    override fun permissionView(): View = binding.divider
    override fun contentLayout(): ConstraintLayout = binding.constraintLayout
}

/**
 * The views of ChooseLocationFragment's compact layout (fragment_osm_choose_location, layout
 * variant 1): it has no nearby places, so those accessors give null.
 */
class DetailMapViews : ScreenViews {
    lateinit var mapContainerLayout: FrameLayout
    lateinit var mapImageView: ImageView
    lateinit var parentLayout: ConstraintLayout
    lateinit var mapDivider: View
    lateinit var mapShareButton: CustomFontButton
    lateinit var mapTextTip: CustomFontTextView

    override fun placesList(): RecyclerView? = null
    override fun placesProgress(): ProgressBar? = null
    override fun placesIndicator(): TextView? = null
    override fun placesHeader(): CustomFontTextView = mapTextTip
    override fun shareButton(): CustomFontButton = mapShareButton
    override fun placesContainer(): RelativeLayout? = null
    override fun mapContainer(): FrameLayout = mapContainerLayout
    override fun markerView(): ImageView = mapImageView
    override fun permissionView(): View = mapDivider
    override fun contentLayout(): ConstraintLayout = parentLayout
}
