/*
 * Suspending callable object whose invocation just runs EmergencyCollector.collect.
 */
package emergency

import emergency2.EmergencyCollector

class EmergencyCollectLambda {
    suspend operator fun invoke() {
        EmergencyCollector.collect()
    }
}
