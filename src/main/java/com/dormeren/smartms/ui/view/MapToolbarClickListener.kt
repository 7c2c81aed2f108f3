package com.dormeren.smartms.ui.view

import android.view.View
import androidx.activity.ComponentActivity
import com.dormeren.smartms.R

/**
 * Clicks of the map toolbar's buttons: clear empties the search text (its watcher then runs the
 * search again and hides the button); back goes through the activity's back dispatcher, where the
 * map screen leaves search mode.
 */
class MapToolbarClickListener(private val toolbar: MapToolbar) : View.OnClickListener {
    override fun onClick(v: View) {
        if (v.id == R.id.ic_clear) {
            toolbar.getSearchEdit().setText("")
        } else {
            (toolbar.context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
        }
    }
}
