/*
 * Pairs a channel session id with its remaining tail time in milliseconds.
 */
package app.ptt

data class TailTimeModel(val sessionId: String, val duration: Long)
