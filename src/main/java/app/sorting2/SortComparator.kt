/*
 * One comparator whose ordering is chosen by kind, with delegate held as Any and cast per kind.
 * Kind 0 sorts voice channels by the SwitchComparator delegate, then by priority. Kind 1 sorts
 * toggle-group buttons by o, then by pressed state with unpressed first, then by child index. Any
 * other kind sorts media URIs by the string form of the delegate function's result. Nulls or
 * elements of the wrong type throw.
 */
package app.sorting2

import app.sorting.SwitchComparator
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import media.MediaUri

class SortComparator(
    private val delegate: Any,
    private val kind: Int,
) : Comparator<Any?> {
    override fun compare(p0: Any?, p1: Any?): Int {
        return when (kind) {
            0 -> {
                (delegate as SwitchComparator).compare(p0, p1).let {
                    if (it != 0) it
                    else {
                        // Inactive channels count as priority 0; higher priority sorts first
                        val priority = if (((p1 ?: null)!! as STWVoipChannel).isChannelActive) {
                            (p1!! as STWVoipChannel).channelPriorityLevel
                        } else {
                            0
                        }
                        val priority2 = if (((p0 ?: null)!! as STWVoipChannel).isChannelActive) {
                            (p0!! as STWVoipChannel).channelPriorityLevel
                        } else {
                            0
                        }
                        // The arguments are swapped on purpose. For example, active p0 at priority
                        // 5 and p1 at 2 gives compareValues(2, 5) < 0, so p0 sorts first.
                        compareValues(priority, priority2)
                    }
                }
            }
            1 -> {
                (((p0 ?: null)!! as MaterialButton).o.compareTo((((p1 ?: null)!! as MaterialButton).o))).let {
                    if (it != 0) return@let it
                    (((p0 ?: null)!! as MaterialButton).isPressed.compareTo((((p1 ?: null)!! as MaterialButton).isPressed))).let {
                        // The final tie-break by position in the toggle group keeps otherwise
                        // equal buttons in layout order.
                        if (it != 0) return@let it
                        ((delegate as MaterialButtonToggleGroup).indexOfChild(
                            ((p0 ?: null)!! as MaterialButton)
                        ).compareTo((delegate).indexOfChild(
                            (((p1 ?: null)!! as MaterialButton)))
                                )
                                )
                    }
                }
            }
            else -> {
                (delegate as (MediaUri) -> Any).let {
                    compareValues(it((((p0 ?: null)!! as MediaUri))).toString(), it((((p1 ?: null)!! as MediaUri))).toString())
                }
            }
        }
    }
}
