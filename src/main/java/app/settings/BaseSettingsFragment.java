package app.settings;

import androidx.fragment.app.Fragment;

/**
 * Every settings screen gives an id and a title string resource for its host.
 */
public abstract class BaseSettingsFragment extends Fragment {

    /**
     * @return the fragment's id
     */
    public abstract int getFragmentId();

    /**
     * @return the fragment's title resource id
     */
    public abstract int getTitleResId();
}
