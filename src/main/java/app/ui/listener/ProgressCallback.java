package app.ui.listener;

/**
 * Interface definition for a callback to be invoked
 * when a level changes
 */
public interface ProgressCallback {

	/**
	 * Called when the level has changed
	 *
	 * @param level the new level
	 */
	void onLevelChanged(int level);
}
