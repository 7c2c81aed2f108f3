package app.ptt3

/** An event about who holds the floor on a push-to-talk channel, such as Speaking. */
abstract class SpeakerEvent
