package form.widget

/**
 * Pushes a currency item's current value (kind 0) or currency (kind 1) into the widget's views.
 */
class CurrencyValueObserver(private val widget: CurrencyWidget, private val kind: Int) : (String) -> Unit {
    override fun invoke(value: String) {
        when (kind) {
            0 -> {
                // Both views are filled so the value is right whichever one the display mode shows.
                widget.mEditText.setValue(value)
                widget.mTextView.text = value
            }
            else -> widget.mCurrencyTextView.text = value
        }
    }
}
