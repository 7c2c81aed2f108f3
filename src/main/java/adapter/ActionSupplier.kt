/*
 * Wraps one deferred action as a no-argument function. `kind` picks the type that `receiver` is
 * cast to when invoked, and `argument` is either a start index or, for any kind other than 0 to 2,
 * the first value passed to the messages paging source factory. Kinds 0 to 2 validate widgets from
 * a position onward. A receiver that does not match its kind fails only at call time.
 */
package adapter

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import form.widget.AddressWidget
import form.widget.ContactWidget

class ActionSupplier (private val argument: Int, private val kind: Int, private val receiver: Any) : () -> Any? {
    override operator fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val self = receiver as BlockWidgetAdapter
                if(self.widgetsMap.size > argument)
                    self.validateFrom(argument)
                else true
            }

            1 -> {
                val self = receiver as AddressWidget
                // Validation runs only when sub-widgets follow `argument`. For example, with 3
                // sub-widgets and argument 1, the check 2 > 1 holds and validation starts at index
                // 2. With argument 2 the call goes straight to the listener.
                if(self.subWidgets.size - 1 > argument) {
                    if(self.validateFrom(argument + 1))
                        // A null changeListener gives false after a successful validation, but
                        // true in the branch that skips validation.
                        self.changeListener?.invoke()?:false
                    else false
                }else self.changeListener?.invoke()?:true
            }

            2 -> {
                val self = receiver as ContactWidget
                if(self.subWidgets.size - 1 > argument) {
                    if(self.validateSubWidgetsFrom(argument + 1))
                        self.changeListener?.invoke()?:false
                    else false
                }else self.changeListener?.invoke()?:true
            }

            else -> {
                receiver as Context
                STWMessagesApi.getMessagesByThreadIdPagingSourceFactory(
                    argument,
                    receiver
                )
            }

        }
    }
}
