package app.voip.types

/**
 * The kind of the waiting call, as CallStateCollector sets it in WaitingVoipSessionViewModel's
 * contactType from the call's currentCallType (and, for a live stream, its capture source; for a
 * PTT call, emergency and participant count).
 */
enum class CallType {
    LiveCall,
    LiveVideoCall,
    Broadcast,
    ScreenSharing,
    PTTCall,
    GroupPTTCall,
    EmergencyPTTCall,
    ConferenceAudioCall,
    Ambient
}
