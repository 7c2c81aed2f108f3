package ambient.listening.viewmodel

import ambient.listening.AmbientListeningRepository
import voip.viewmodel.BaseVoipGroupViewModel

/**
 * View model of the ambient listening call screen; the screen shows who is talking.
 */
class AmbientListeningViewModel(val ambientListeningRepository: AmbientListeningRepository) :
    BaseVoipGroupViewModel(ambientListeningRepository) {

    /** The current talker's name, null until it is known. */
    val talkerName = ambientListeningRepository.talkerNameFlow
}
