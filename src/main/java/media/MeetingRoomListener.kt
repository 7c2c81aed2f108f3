package media

/**
 * Marker of the conference listener of the conversation media view: it carries the hosting
 * activity (the media item click casts it back to reach the activity's meeting launcher), so it
 * declares no member of its own.
 */
interface MeetingRoomListener
