/*
 * Loads the country list on the calling dispatcher, stores it on the view and sorts it by name,
 * then fills the country picker on the main thread.
 */
package phoneinput

import com.dormeren.smartms.ui.view.phone.NumberInputView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun NumberInputView.fetchCountries() {
    val countryList = Country.loadCountries(context)
    countries = countryList
    countryList?.sortWith { first, second -> CountryNameComparator().invoke(first, second) as Int }

    withContext(Dispatchers.Main) {
        populateCountryCode()
    }
}
