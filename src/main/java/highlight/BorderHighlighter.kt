package highlight

/**
 * A call participant row whose avatar border can be highlighted (the guest participants) or hidden.
 */
interface BorderHighlighter {
    fun highlightBorder()
    fun hideBorder()
}
