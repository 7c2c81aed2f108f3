package phoneinput

/**
 * Orders countries by name for the country-code spinner (the country role of the merged
 * form.widget.WidgetFunction, id 11, which NumberInputView.fetchCountries sorts with).
 */
class CountryNameComparator : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Ordering for Country: two nulls, or two blank names, compare equal (0); a blank
        // or null first name sorts before a named second (-1).
        val first = p1 as Country?
        val second = p2 as Country?
        var result = 0
        if (first != null || second != null) {
            val firstName = first?.name
            if (firstName.isNullOrEmpty() && second?.name.isNullOrEmpty()) {
                return result
            }
            // A named first country sorts after a missing second or a second with a blank
            // name (1). Otherwise names compare lexicographically, so "France" before
            // "Spain" gives a negative result.
            result = if (second != null) {
                if (firstName.isNullOrEmpty()) {
                    -1
                } else {
                    val secondName = second.name
                    if (!secondName.isNullOrEmpty()) firstName.compareTo(secondName) else 1
                }
            } else {
                1
            }
        }
        return result
    }
}
