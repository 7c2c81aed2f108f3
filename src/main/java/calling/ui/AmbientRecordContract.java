package calling.ui;

/**
 * Call view that follows the conversation thread id of its call (BaseVoIPViewModel.renvaVelFlow):
 * BaseVoipActivity starts CallRecordObserverCoroutine only for views of this type. It has no
 * members of its own.
 */
public interface AmbientRecordContract {
}
