/*
 * Turns spinner positions into SelectorItem selections. Position 0 is the placeholder and clears
 * the selection; any position n selects the uuid of options[n - 1]. After a selection it updates
 * hasValue. When the item is duplicated, the widget has a checkbox and selectionMade is true, it
 * also passes the item's extracted data to the widget's dataListener.
 */
package form.widget

import android.util.Pair
import android.view.View
import android.widget.AdapterView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.SelectorItem
import java.util.HashSet

class SpinnerSelectionListener internal constructor(private val widget: SelectorWidget) :
    AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        if (position == 0) {
            // Select Item
            (widget.item as SelectorItem).updateCurrentSelection(HashSet<String>())
            // Choosing the placeholder clears both the selection and hasValue.
            widget.hasValue = false


        } else {
            LOGGER.d(
                Pair.create("SelectorWidget", "onItemSelected"), BaseWidget.MY_BUSINESSWIDGET,
                " Spinner pos : $position"
            )
            // For example, spinner position 3 selects options[2], because of the placeholder
            // offset.
            val uuid = (widget.item as SelectorItem).options[position - 1].uuid
            // An option with an empty uuid changes nothing; the previous selection and hasValue
            // stay as they were.
            if (uuid.isNotEmpty()) {
                val sSet = HashSet<String>()
                sSet.add(uuid)
                (widget.item as SelectorItem).updateCurrentSelection(sSet)

                widget.hasValue = true

                if (widget.checkBox != null && widget.selectionMade && (widget.item as SelectorItem).isConditionalDuplicationEnabled) {
                    // This call does nothing when dataListener is null.
                    widget.dataListener?.invoke(
                        widget.item,
                        (widget.item as SelectorItem).extractData(),
                        widget.copyBlacklistedWidgets(),
                        SelectorValueAction(widget, 1)
                    )
                }
            }
        }
    }

    /**
     * Left empty; when nothing is selected the current selection stays unchanged.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

}
