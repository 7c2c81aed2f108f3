package mapping

/**
 * Maps a stored item to its API model.
 */
abstract class BaseMapper<T, R> {
    abstract fun toModel(item: T): R
}
