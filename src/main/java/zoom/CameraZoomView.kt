package zoom

/**
 * A call view that shows the remote camera's zoom slider: VoIPVideoCallView sets it up at the
 * remote camera's zoom factor when ZoomSliderCollector reports one.
 */
interface CameraZoomView {
    fun setUpSlider(zoomFactor: Int)
}
