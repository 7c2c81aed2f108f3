package callview;

/**
 * Video call view's call status line (VoIPVideoCallView; an interface, not the group call
 * activity of app.voip5): the running call time and the network reconnecting state.
 */
public interface BaseGroupVoIPActivity {
    void onTimeChange(String time);

    void onNetworkAvailabilityChanges(boolean isConnecting);
}
