package app.details

/**
 * State of a video recording carried by STWVideoDetails (the camera's recording flow,
 * app.camera3.startRecording, reports a recording that cannot start as Error). Only the state its
 * callers name is listed.
 */
enum class VideoState {
    Error,
}
