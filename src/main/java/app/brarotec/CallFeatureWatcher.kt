/*
 * Feeds PttQueuingManager's floor event stream into a VoipChannelCollector2 over the repository,
 * suspending while collection runs.
 */
package app.brarotec

import ptt.queuing.PttQueuingManager

class CallFeatureWatcher(private val repository: DMChannelRepository) {

    suspend operator fun invoke() {
        PttQueuingManager.floorEventStream.collect(VoipChannelCollector2(repository, 1))
    }

}
