package callview;

/**
 * Video call view's network state (VoIPVideoCallView; an interface, not the group call activity of
 * app.voip5): whether the call is reconnecting.
 */
public interface BaseGroupVoIPActivity {
    void onNetworkAvailabilityChanges(boolean isConnecting);
}
