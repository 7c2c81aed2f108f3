package phoneinput

import form.widget.WidgetFunction
import app.util.FunctionAdapter
import com.dormeren.smartms.ui.view.phone.NumberInputView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The list is stored before sorting, so countries briefly holds the unsorted list.
 */
fun NumberInputView.loadCountries() = launch {
    val countryList = AbiMatcher.getCountries(context)
    countries = countryList
    countryList?.sortWith(FunctionAdapter(WidgetFunction(11), 2))

    // Spinner setup touches views, so it must run on the main thread.
    withContext(Dispatchers.Main) {
        populateCountryCode()
    }
}
