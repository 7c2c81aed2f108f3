package ui.mybusiness.adapter

/**
 * The receiver of the date filter's changes (FilterByDateListener, bound to its
 * MyBusinessFilterByDateView). Nothing in the tree calls a member on it: the chosen dates are read
 * back from the DateOptionAdapter when the filter is applied (fillFilterParams).
 */
interface DateChangeCallback
