/*
 * Value holder for one phone number of a system contact, with equality, hashing and toString over
 * all four fields.
 */
package app.contacts4

import com.dormeren.smartms.lib.core.api_ktx.call.CallHelper
import app.util.debug.ValueMappers

class PhoneHolder(
    val phoneType: Int,
    val systemContactId: String,
    val isValid: Boolean,
    val phoneNumber: String
) {
    /**
     * Compares contact id, number, validity and type, and returns false at the first difference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PhoneHolder) {
            return false
        }
        val holder = other
        val otherContactId = holder.systemContactId
        if (systemContactId != otherContactId) {
            return false
        }
        if (phoneNumber != holder.phoneNumber) {
            return false
        }
        return if (isValid != holder.isValid) {
            false
        } else phoneType == holder.phoneType

    }

    override fun hashCode(): Int {
        // The hash starts from the contact id's hash times 31, then folds in the number and
        // isValid through the shared helpers and finally adds phoneType's hash, so it uses the
        // same four fields that equals compares.
        var i = systemContactId.hashCode() * 31
        val f = ValueMappers.hashBoolInt(
            CallHelper.combine(phoneNumber, i, 31),
            31,
            isValid
        )
        return Integer.hashCode(phoneType) + f
    }

    override fun toString(): String {
        return StringBuilder("PhoneHolder(systemContactId=").append(
            systemContactId
        ).append(", phoneNumber=").append(phoneNumber).append(", isValid=").append(
            isValid
        )
            .append(
                ", phoneType="
            ).append(phoneType).append(")").toString()
    }
}
