package parameters

/**
 * Identifies an on/off setting of the belvivo (immobility) detection; the seek bar settings are
 * named by SeekBarProgressName.
 */
enum class ImmobilityParameter {
    FEATURE_ENABLED
}
