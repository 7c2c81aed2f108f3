package listeners

/**
 * Listener of MyBusinessProcessBottomBar in history mode: its message button opens the process
 * detail (the bar's only button with an action there).
 */
interface HistoryModeListener {
    fun onGotoProcessDetail()
}
