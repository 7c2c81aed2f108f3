/*
 * A callback object for a SelectorWidget. Kind 0 applies a set of selected values to the widget's
 * controls according to the item's subType, and any other kind passes a Boolean to
 * updatePreviousCheckBox.
 */
package form.widget

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.view.children
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.SelectorItem

class SelectorValueAction(val widget: SelectorWidget, val kind: Int) : (Any?) -> Unit {
    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                // Matching is by string. A checkbox or radio button is checked when its tag's
                // toString() is in the set, so a null tag compares as "null". Row 0 is skipped in
                // both groups, and only controls that are direct children of later rows are
                // updated. Unlisted subtypes change nothing.
                val values = arg as HashSet<String>
                val item = (widget).item as SelectorItem
                when(item.subType) {
                    "checkbox", "checkboxgroup" -> {
                        (widget).rows.forEachIndexed { index, row ->
                            if (index == 0)
                                return@forEachIndexed

                            (row as ViewGroup).children.forEach {
                                if (it is AppCompatCheckBox) {
                                    it.isChecked = values.contains(it.tag.toString())
                                }
                            }
                        }
                    }
                    "radiogroup" -> {
                        (widget).rows.forEachIndexed { index, row ->
                            if (index == 0)
                                return@forEachIndexed

                            (row as ViewGroup).children.forEach {
                                if (it is AppCompatRadioButton) {
                                    it.isChecked = values.contains(it.tag.toString())
                                }
                            }
                        }
                    }
                    "dropdown" -> {
                        (widget).spinner?.setSelection(0)
                        // The spinner has just been reset to position 0. Each option whose uuid is
                        // in the set then selects position index + 1, so options occupy positions
                        // from 1 onward. With several matches the last one wins, and with no match
                        // position 0 stays selected.
                        item.options.let { options ->
                            if (options.isNotEmpty()) {
                                for (index in 0 until options.size) {
                                    item.getCurrentSelectValues().let {
                                        if (it.contains(options[index].uuid)) {}
                                    }
                                    if (values.contains(options[index].uuid))
                                        (widget).spinner?.setSelection(index + 1)
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                (widget).updatePreviousCheckBox(arg as Boolean, arg)
            }
        }
    }
}
