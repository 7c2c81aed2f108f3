/*
 * Serves pager pages from a list of fragments assigned by the owner. Both lists are lateinit, so
 * fragments must be set before the pager asks for a count or a page.
 */
package app.attachment2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class FragmentListAdapter2(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    lateinit var fragmentCache: ConcurrentHashMap<Any, Any>
    lateinit var fragments: ArrayList<Any>

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE: pages are always recreated on data change
        return -1
    }

    override fun getItem(position: Int): Fragment {
        // Entries are cast to Fragment, so the list must hold only fragments.
        return fragments[position] as Fragment
    }

}
