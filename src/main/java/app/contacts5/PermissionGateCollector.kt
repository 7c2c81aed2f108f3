/*
 * Wraps a downstream FlowCollector and forwards each value only while the current cellular-call or
 * call-out permission value is true. Kinds 0 and 1 apply the same check, and any other kind drops
 * every value.
 */
package app.contacts5

import kotlinx.coroutines.flow.FlowCollector

class PermissionGateCollector(val upstream: FlowCollector<Any?>, val permissions: ContactSelectViewModel, val kind: Int) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                if (permissions.isCellularCallAllowed().value || permissions.isCallOutAllowed().value) {
                    upstream.emit(value)
                }
            }
            1 -> {
                if (permissions.isCellularCallAllowed().value || permissions.isCallOutAllowed().value) {
                    upstream.emit(value)
                }
            }
        }

    }

}
