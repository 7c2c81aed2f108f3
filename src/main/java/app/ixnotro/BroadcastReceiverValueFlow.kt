package app.ixnotro

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The values a broadcast receiver hands to the more-features screen (the auto-response status:
 * "AntiStealth", "No AntiStealth", "Uninstalled"). IxnoTroViewModel reads the first value and
 * replaces the flow with a new empty one once it has handled it.
 */
object BroadcastReceiverValueFlow {
    @JvmStatic
    var eventRemoteFlow: MutableStateFlow<List<String>> = MutableStateFlow(emptyList())
}
