package callview;

/**
 * Video call view's running call time (VoIPVideoCallView.onTimeChange, the call timer's formatted
 * value).
 */
public interface DoodleWidget {
    void onTimeChange(String time);
}
