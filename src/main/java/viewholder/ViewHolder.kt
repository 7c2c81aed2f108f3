package viewholder

/**
 * The views of one list row, kept by the adapter between the inflate and the bind: the first and
 * second view of the row.
 */
class ViewHolder {
    var first: Any? = null
    var second: Any? = null
}
