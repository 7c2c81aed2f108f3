package app.messaging2

import android.util.Pair
import app.settings.MyRulesPackageListFragment
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.SearchViewListener
import ui.myrules.MultiFilter

/**
 * Search bar of MyRulesPackageListFragment: the text filters the package adapter; going back or
 * hiding the bar cancels the search. (Kind 10 of CallbackDispatcher.)
 */
class RulesPackageSearchViewListener(@JvmField val target: MyRulesPackageListFragment) : SearchViewListener {

    override fun onTextSearchChanged(searchText: String?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MyRulesPackageListFragment", "startSearch"),
            "MY_BUSINESS",
            " SEARCH_CONTENT"
        )
        val rulesPackageAdapter = target.packageAdapter
        if (rulesPackageAdapter != null) {
            // A fresh MultiFilter over the adapter is built on every keystroke; with no
            // adapter yet the text is ignored.
            val multiFilter = MultiFilter(
                rulesPackageAdapter,
                0x00000001
            )
            multiFilter.filter(searchText)
        }
    }

    override fun onSearchBackPressed() {
        target.cancelSearch()
    }

    override fun onViewHidden() {
        target.cancelSearch()
    }
}
