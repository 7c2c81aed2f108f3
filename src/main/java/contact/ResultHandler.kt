/*
 * Dispatches three kinds of callback by casting the untyped target, payload and argument to what
 * each kind expects. Kind 0 takes a group-details ApiResult, and kind 1 takes a plain member list.
 * Both end in the fragment's updateContacts, with the Context taken from payload and flag passed
 * through. Any other kind forwards a send request to a BaseMessageActivity. If the kind and the
 * argument types do not match, the cast throws a ClassCastException.
 */
package contact

import com.dormeren.smartms.R

import android.content.Context
import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroupDetails
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt
import com.dormeren.smartms.messaging.activity.BaseMessageActivity

class ResultHandler(private val target: Any, private val payload: Any, private val flag: Boolean, private val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val result = p1 as ApiResult<*>
                val fragment = target as ContactGroupDetailsFragment
                val context = payload as Context
                when (result) {
                    is ApiResult.Success -> {
                        // A Success with null data still calls updateContacts, which then receives
                        // null members.
                        val data = result.data as STWGroupDetails?
                        fragment.updateContacts(context, data?.members, flag)
                    }
                    is ApiResult.Error -> {
                        // A network error shows a toast, NO_UPDATE_IS_AVAILABLE is only logged,
                        // and any other code is silent; in every case the progress bar is hidden
                        // afterwards.
                        val errorCode = result.error?.code
                        if (errorCode == ContactErrorKt.ErrorCode.NETWORK_ERROR) {
                            STWLoggerHelper.LOGGER.i(
                                Pair.create("ContactGroupDetailsFragmentKt", "onCreate"),
                                "CONTACT", "ERROR , Network error"
                            )
                            Toast.makeText(context, fragment.getString(R.string.SMDLG_NO_NETWORK), Toast.LENGTH_LONG).show()
                        } else if (errorCode == ContactErrorKt.ErrorCode.NO_UPDATE_IS_AVAILABLE) {
                            STWLoggerHelper.LOGGER.i(
                                Pair.create("ContactGroupDetailsFragmentKt", "onCreate"),
                                "CONTACT", "ERROR , No update available"
                            )
                        }
                        fragment.binding?.progressBar?.visibility = android.view.View.GONE
                    }
                }
                return
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val contacts = p1 as List<STWContact>?
                val fragment = target as ContactGroupDetailsFragment
                val context = payload as Context
                fragment.updateContacts(context, contacts, flag)
                return
            }
            else -> {
                (target as BaseMessageActivity).onSendMessageRequested(payload as String, flag, p1 as Attachment?)
                return
            }
        }
    }
}
