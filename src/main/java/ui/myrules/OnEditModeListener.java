/*
 * Receives the edit mode each time FavoriteSettingsAdapter.setEditMode runs.
 */
package ui.myrules;

public interface OnEditModeListener {
    void onEditModeChanged(boolean editMode);
}
