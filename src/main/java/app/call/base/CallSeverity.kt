package app.call.base

/**
 * How an incoming or ongoing call ranks when calls meet (BaseCallReceiver.callCategoryOf).
 */
enum class CallSeverity {
    Standard,
    Emergency,
    Ambient
}
