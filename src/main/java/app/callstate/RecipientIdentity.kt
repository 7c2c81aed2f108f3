/*
 * Call label identified by a numeric key or a recipient list, plus a type code. The label text,
 * which displayName() returns, prefers the key even when recipients are also set. Otherwise it
 * builds a sorted, de-duplicated, comma-joined list of recipient numbers and group ids, and it is
 * empty when both are null.
 */
package app.callstate

import android.text.TextUtils
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import java.util.TreeSet

abstract class RecipientIdentity(@JvmField val key: Int?, @JvmField val recipients: List<STWRecipient>?, @JvmField val type: Int) :
    CallLabel() {

    @JvmField
    val displayName: String = ""

    open val label: String
        get() {
            when {
                key != null -> return key.toString()
                recipients != null -> {
                    val names: MutableList<String> =
                        ArrayList<String>(recipients.size)

                    for (recipient in recipients) {
                        // Singles give their international number; any other recipient is cast to
                        // a group and yields group: plus its id, so number +100 and group 7 sort
                        // to +100,group:7.
                        val name = if (recipient is STWRecipientSingle)
                            recipient.internationalNumber
                        else
                            "group:" + (recipient as STWRecipientGroup).groupId
                        names.add(name)
                    }
                    // Get the distinct + ordered names and return them as a comma separated string
                    return TextUtils.join(",", TreeSet(names))
                }
            }
            return ""
        }

    /** The call label is the identity: the key, else the sorted recipients. */
    override fun displayName(): String = label
}
