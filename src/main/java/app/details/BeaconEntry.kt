package app.details

/**
 * Base of the results that the camera loaders send into their producer scope: [ValueError]
 * carries a value, [MessageError] a message and the failing state.
 */
abstract class BeaconEntry
