package calling.ui;

/**
 * Call view that follows the conversation thread id of its call (BaseVoIPViewModel.renvaVelFlow):
 * no view implements it, so BaseVoipActivity no longer starts a collector for it. It has no
 * members of its own.
 */
public interface AmbientRecordContract {
}
