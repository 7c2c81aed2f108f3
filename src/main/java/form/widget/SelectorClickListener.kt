package form.widget

import android.view.View
import android.widget.CompoundButton
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.SelectorItem
import java.util.HashSet

/**
 * Click on a selector option (the option's uuid is the view's tag): kind 0, a radio button, makes
 * that option the only selection; kind 1, a checkbox, adds or removes it as the box is checked.
 * The widget's selection observer then updates every option's checked state.
 */
class SelectorClickListener internal constructor(private val widget: SelectorWidget, private val kind: Int) :
    View.OnClickListener {

    override fun onClick(view: View) {
        val item = widget.item as SelectorItem
        val uuid = view.tag?.toString() ?: return
        val selection = when (kind) {
            0 -> HashSet<String>().apply { add(uuid) }
            else -> HashSet(item.getCurrentSelectValues()).apply {
                if ((view as CompoundButton).isChecked) add(uuid) else remove(uuid)
            }
        }
        item.updateCurrentSelection(selection)
        widget.hasValue = selection.isNotEmpty()
    }
}
