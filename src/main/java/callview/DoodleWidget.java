package callview;

/**
 * Video call view's remote zoom slider (VoIPVideoCallView): set up at the remote camera's current
 * zoom factor once the call is connected (ZoomSliderCollector).
 */
public interface DoodleWidget {
    void setUpSlider(int zoomFactor);
}
