/*
 * Bundles unrelated two-argument actions behind one function type, chosen by id. Ids 0 to 3 each
 * run one setup step on the BaseWidget passed second, ids 7 and 8 delegate to ContactItem, and ids
 * 9 and 10 swap a call label's display name for a new value in OneToOneCallRegistry. Id 6 starts
 * an emergency-number suspend call, and the rest log a message, test two Booleans or compare two
 * Countries.
 */
package form.widget

import android.util.Pair
import app.callstate.CallLabel
import app.voip.onetoone.OneToOneCallRegistry
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ContactItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import phoneinput.Country

class WidgetFunction(@JvmField val id: Int) : (Any?, Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (id) {
            0 -> {
                (p2 as BaseWidget).createViews()
                return Unit
            }

            1 -> {
                (p2 as BaseWidget).bindLiveData()
                return Unit
            }

            2 -> {
                (p2 as BaseWidget).setDefaultColors()
                return Unit
            }

            3 -> {
                (p2 as BaseWidget).attachEvents()
                return Unit
            }

            4 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("SettingVoiceFragmentKt", "showDialogOfPlaySoundWhenOption"),
                        "SETTING", "setNegativeButtonListener ")
                return Unit
            }

            5 -> {
                val first = p1 as Boolean?
                val second = p2 as Boolean?
                return if (first == second && second == null) true else false
            }

            6 ->
                return (suspend { STWEmergencyApi.getNumbersInEmergencyState() } as suspend () -> Any?)
                        .startCoroutineUninterceptedOrReturn(p2 as Continuation<Any?>)

            7 ->
                return ContactItem.saveVisibleSubItem(p1 as String, p2 as WidgetItem)

            8 ->
                return ContactItem.resetSubItemValues(p1 as String, p2 as WidgetItem)

            9 -> {
                val labelName = (p1 as CallLabel?)?.displayName()
                val value = p2 as String?
                labelName?.let { OneToOneCallRegistry.remove(it) }
                value?.let { OneToOneCallRegistry.add(it) }
                return Unit
            }

            10 -> {
                val labelName = (p1 as CallLabel?)?.displayName()
                val value = p2 as String?
                labelName?.let { OneToOneCallRegistry.remove(it) }
                value?.let { OneToOneCallRegistry.add(it) }
                return Unit
            }

            else -> {
                val first = p1 as Country?
                val second = p2 as Country?
                var result = 0
                // Orders Countries by name with null or empty names first: both missing gives 0,
                // only the first missing gives -1, only the second missing gives 1, and otherwise
                // names compare lexically, so "Chile" against "Brazil" yields a positive number.
                if (first != null || second != null) {
                    val firstName = first?.name
                    if (firstName.isNullOrEmpty() && second?.name.isNullOrEmpty()) {
                        return result
                    }
                    result = if (second != null) {
                        if (firstName.isNullOrEmpty()) {
                            -1
                        } else {
                            val secondName = second.name
                            if (!secondName.isNullOrEmpty()) firstName.compareTo(secondName) else 1
                        }
                    } else {
                        1
                    }
                }
                return result
            }
        }
    }
}
