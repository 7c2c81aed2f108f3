package callbacks

import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity
import com.dormeren.smartms.ui.view.MapToolbar
import java.util.function.Function

/**
 * Toolbar mode listener of the map screen (the activity builds it with kind 1, its only use): the
 * back press leaves the search only while the toolbar is in search mode, so the activity's
 * BackPressHandler, created disabled, is enabled in search mode and disabled in the other modes.
 */
class CallViewModel(private val activity: MapContainerActivity, kind: Int) : Function<Int, Unit> {

    override fun apply(mode: Int) {
        activity.backPressCallback.isEnabled = mode == MapToolbar.TOOLBAR_MODE_SEARCH
    }
}
