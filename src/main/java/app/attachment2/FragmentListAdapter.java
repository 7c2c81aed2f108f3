/*
 * Pages through the fragments that callers add to the public fragments list, in list order; as
 * with any PagerAdapter, changing the list once a pager uses it must be followed by
 * notifyDataSetChanged.
 */
package app.attachment2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public final class FragmentListAdapter extends FragmentStatePagerAdapter {
    public final ArrayList fragments = new ArrayList<>();

    public FragmentListAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    // Number of pages
    @Override
    public final int getCount() {
        ArrayList arrayList = this.fragments;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    // Fragment shown at the given page
    @Override
    public final Fragment getItem(int i) {
        ArrayList arrayList = this.fragments;
        if (arrayList != null) {
            // An index past the end of the list throws IndexOutOfBoundsException.
            return (Fragment) arrayList.get(i);
        }
        return null;
    }
}
