package app.signature

/**
 * The listener a signature view reports to: the signature widget of a form. The view's clicks
 * reach the widget directly (R8 inlined its save and delete), so the contract names no member.
 */
interface WidgetContract
