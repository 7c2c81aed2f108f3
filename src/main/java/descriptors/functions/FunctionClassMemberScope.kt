/*
 * Returns the constructor descriptors for a function class: ordinal 0 of g yields one descriptor
 * created with false, ordinal 1 one created with true, and any other ordinal none.
 */
package descriptors.functions

import descriptors.ClassDescriptor
import descriptors.FunctionDescriptor
import managers.CallManager
import scopes.MemberScopeBase
import v4.AudioDeviceConfig

internal class FunctionClassMemberScope(callManager: CallManager, containingClass: ClassDescriptor) : MemberScopeBase(callManager, containingClass) {
    override fun getFunctionConstructors(): List<FunctionDescriptor> {
        // The cast throws ClassCastException when the containing class is not a
        // FunctionClassDescriptor.
        val classDescriptor = this.containingClass as FunctionClassDescriptor

        return when (classDescriptor.g.ordinal) {
            0 -> listOf(AudioDeviceConfig.create(classDescriptor, false))
            1 -> listOf(AudioDeviceConfig.create(classDescriptor, true))
            else -> emptyList()
        }
    }
}
