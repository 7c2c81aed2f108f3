/*
 * A BeaconEntry that exposes a nullable value given together with a message.
 */
package app.details

class ValueError(val value: Any?, message: String) : BeaconEntry()
