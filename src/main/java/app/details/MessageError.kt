/*
 * Pairs a message with an arbitrary nullable value as a BeaconEntry.
 */
package app.details

class MessageError(val message: String, val value: Any?) : BeaconEntry()
