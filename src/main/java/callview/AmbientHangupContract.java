package callview;

/**
 * Call view whose hang-up follows the call's end (VoIPConferenceCallView): BaseVoipActivity starts
 * its hang-up collector only for views of this type.
 */
public interface AmbientHangupContract {
}
