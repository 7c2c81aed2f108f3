package app.dialer

/** Told of each key pressed on the dialer keyboard, with the key's text ("0".."9", "*", "#"). */
interface DialerKeyListener {
    fun onDialerKeyDown(key: String)
}
