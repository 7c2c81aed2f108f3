package app.dialer

/**
 * The keyboard that a dialer key belongs to (DialerKeyboardView); a key holds it to reach the
 * keyboard's DialerKeyListener when it is pressed.
 */
interface DialerCentralKeyListener
