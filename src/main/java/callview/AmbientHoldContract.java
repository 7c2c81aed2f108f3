package callview;

/**
 * Contract a call view declares for the group call's hold state (VoIPConferenceCallView). It has no
 * members: the view's hold state reaches it through calling.ui contracts, and nothing in the tree
 * tests for this type yet.
 */
public interface AmbientHoldContract {
}
