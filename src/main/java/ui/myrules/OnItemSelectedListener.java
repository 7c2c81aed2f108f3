/*
 * Single-method callback handed one FavoriteSetting; FavoriteSettingsAdapter holds one in its
 * listener field.
 */
package ui.myrules;

public interface OnItemSelectedListener {
    void onItemSelected(FavoriteSetting favoriteSetting);
}
