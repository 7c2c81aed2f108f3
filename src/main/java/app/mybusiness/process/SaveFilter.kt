/*
 * Turns the data chosen for one process filter into a string and stores it as a ProcessFilterData
 * row for a process tab. run converts data through filterValue, which casts data according to
 * filterType. Null data, or a value that converts to null or an empty string, skips the database
 * write and calls TemplateRepository.countTemplatesInRange instead. run returns true on every
 * path.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.flow.TemplateRepository
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessFilterData
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import java.util.Date

/**
 * processTab and filterType identify the filter slot; the type that data must have depends on
 * filterType, as filterValue shows.
 */
class SaveFilter(
    private val context: Context,
    private val processTab: Int,
    private val filterType: Int,
    private val data: Any?
) {

    suspend fun run(): Boolean {
        // Null data writes no filter row; run only calls countTemplatesInRange for this tab and
        // type and reports true.
        if (data == null) {
            Logger.i(
                Pair.create("ProcessManager", "filter"),
                "MY_BUSINESS_PROCESS",
                "Delete filter: tab = $processTab filterType = $filterType"
            )
            TemplateRepository.countTemplatesInRange(context, processTab, filterType)
            return true
        }

        val value = filterValue()
        if (value.isNullOrEmpty()) {
            Logger.i(
                Pair.create("ProcessManager", "filter"),
                "MY_BUSINESS_PROCESS",
                "Data is empty -> Delete filter: tab = $processTab filterType = $filterType"
            )
            TemplateRepository.countTemplatesInRange(context, processTab, filterType)
            return true
        } else {
            // Only a non-empty value is stored, tagged with its tab and filter type.
            val filterDataNew =
                ProcessFilterData(processTab = processTab, type = filterType, data = value)
            DatabaseProvider.getInstance(context).processFilterDao().addFilter(filterDataNew)
            return true
        }
    }

    /**
     * Returns null for an unknown filterType, an empty list or a failed cast. The list casts are
     * unchecked, so a wrong element type in the contact or category lists shows up as a
     * ClassCastException inside the mapping lambda, which is still caught below.
     */
    @Suppress("UNCHECKED_CAST")
    private fun filterValue(): String? {
        try {
            when {
                1 == filterType || 2 == filterType -> {
                    val contactList = data as List<STWSingleContact>
                    return if (contactList.isNullOrEmpty()) {
                        null
                    } else {
                        // Contacts whose phone lookup returns null are dropped; if all of them are
                        // dropped, the result is an empty string, which run treats like no data.
                        contactList.mapNotNullTo(mutableListOf(), { contact ->
                            ProcessManager.getContactPhoneNumber(context, contact)
                        }).joinToString(",")
                    }
                }
                3 == filterType -> {
                    val contactList = data as List<STWContact>
                    return if (contactList.isNullOrEmpty()) {
                        null
                    } else {
                        contactList.mapNotNullTo(mutableListOf(), { contact ->
                            ProcessManager.getContactPhoneNumber(context, contact)
                        }).joinToString(",")
                    }
                }
                4 == filterType || 5 == filterType -> {
                    // Dates are stored as epoch milliseconds, so Date(1000) gives "1000".
                    return (data as Date).time.toString()
                }
                6 == filterType -> {
                    val types = data as List<Int>
                    // A list such as [1, 3] becomes "1,3", while a single value outside 1 to 3, as
                    // in [1, 4], turns the whole result into null.
                    return if (!types.isNullOrEmpty()) {
                        // only types 1, 2 and 3 are accepted
                        if (types.all { type -> type == 3 || type == 2 || type == 1 }) {
                            types.joinToString(",")
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }
                7 == filterType -> {
                    val states = data as List<STWTemplateCategory>
                    return if (states.isNullOrEmpty()) {
                        null
                    } else {
                        // Each category is stored by its UUID, as buildProcessFilterData reads it back.
                        states.joinToString(",") { state ->
                            state.categoryUUID
                        }
                    }
                }
                else -> {
                    return null
                }
            }
        } catch (ex: ClassCastException) {
            // A data object of the wrong type for filterType is logged and handled as if it were
            // empty.
            Logger.w(
                Pair.create("ProcessManager", "validateFilterData"),
                "MY_BUSINESS_PROCESS",
                "ex = $ex"
            )
            return null
        }
    }
}
