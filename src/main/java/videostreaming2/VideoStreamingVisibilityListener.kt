package videostreaming2

/**
 * Listener a VideoStreamingHeaderBar can be given (setVideoStreamingVisibilityListener); the bar
 * keeps none and calls nothing on it, so the type has no members.
 */
interface VideoStreamingVisibilityListener
