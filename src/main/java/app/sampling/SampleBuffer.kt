package app.sampling

/**
 * A fixed window of sensor samples (BelvivoDetector's median window): values has room for
 * capacity samples and size counts the filled ones; SensorDispatcher mode 0 keeps them sorted
 * and reads the median at size / 2.
 */
class SampleBuffer(capacity: Int) {
    @JvmField
    val values = DoubleArray(capacity)

    @JvmField
    var size = 0
}
