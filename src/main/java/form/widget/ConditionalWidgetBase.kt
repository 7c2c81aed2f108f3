package form.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.processform.SearchEditorActionListener
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ConditionalDisplayItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem

/**
 * Base of the widgets whose item is displayed under conditions: the rows follow the item's current
 * visibility while the host activity is resumed, and the keyboard's next action of their input
 * field moves on through changeListener.
 */
abstract class ConditionalWidgetBase(context: Context, item: WidgetItem) : BaseWidget(context, item) {

    val visibilityListener: TextView.OnEditorActionListener = SearchEditorActionListener(this, 1)

    override fun bindLiveData() {
        super.bindLiveData()
        val host = activity
        val conditionalItem = item as? ConditionalDisplayItem
        if (host is AppCompatActivity && conditionalItem != null) {
            // Hidden rows take no space.
            host.lifecycleScope.launchWhenResumed {
                conditionalItem.currentVisibility.collect { visible ->
                    rows.forEach { it.visibility = if (visible) View.VISIBLE else View.GONE }
                }
            }
        }
    }
}
