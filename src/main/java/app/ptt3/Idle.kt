package app.ptt3

/** The floor is idle again: nobody speaks on the channel any more ("voip.ptt.floor.idle"). */
object Idle : SpeakerEvent()
