/*
 * Watches the child fragments of a MyBusinessFragment as they resume. Once both its template and
 * process list pages are resumed, it starts the single filter-data collector and applies any
 * search keyword passed in the activity intent.
 */
package app.mybusiness2

import android.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import kotlinx.coroutines.launch

internal class MyBusinessCallbacks(
    private val fragment: MyBusinessFragment
) : FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        LOGGER.i(Pair.create("MyBusinessFragmentKt", "initViewPager"), "MY_BUSINESS", "onFragmentResumed")
        // Continue only once both pager fragments are resumed
        if ((f == fragment.templateListFragment && fragment.processListFragment!!.isResumed)
            || (f == fragment.processListFragment && fragment.templateListFragment!!.isResumed)
        ) {
            val searchKeywordId = fragment.activity?.intent?.getStringExtra("search_keyword")
            // backPressJob is null on the first pass and again after
            // unregisterToBackPressedCallback cancels and clears it, so each resumed period starts
            // one collector rather than one per page resume.
            if (fragment.backPressJob == null) {
                fragment.templateListFragment
                    ?.let {
                        fragment.backPressJob = fragment.lifecycleScope.launch { collectProcessFilterData(it, fragment) }
                    }
            }
            searchKeywordId?.let {
                // Removing the extra first keeps later resumes from repeating the search.
                // performSearch must run before setSearchKeyword because it creates the new
                // searchView that the keyword is written into.
                fragment.activity?.intent?.removeExtra("search_keyword")
                fragment.performSearch()
                fragment.searchView?.setSearchKeyword(it)
                fragment.switchToOutTab()
            }
        }
    }
}
