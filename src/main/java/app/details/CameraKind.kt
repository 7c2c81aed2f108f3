package app.details

/** What a [CameraState] reports: a camera mode (details.CameraMode) or a camera status (details.CameraStatus). */
interface CameraKind
