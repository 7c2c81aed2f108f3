package app.attachment2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.q0_2;

import java.util.ArrayList;

/**
 * Pager adapter over a mutable fragment list; callers fill fragments directly.
 */
public final class FragmentListAdapter extends q0_2 {
    public final ArrayList fragments = new ArrayList<>();

    public FragmentListAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    // Number of pages
    @Override
    public final int c() {
        ArrayList arrayList = this.fragments;
        // Null-guarded so an unset list reports zero pages.
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    // Fragment shown at the given page
    @Override
    public final Fragment k(int i) {
        ArrayList arrayList = this.fragments;
        if (arrayList != null) {
            return (Fragment) arrayList.get(i);
        }
        return null;
    }
}
