package app.emergency.state

/**
 * Where an emergency button sits in its row, which decides the corners of its background: All
 * when it stands alone, Left or Right beside another button, AllBottom under the others.
 */
enum class EmergencyButtonPosition {
    All,
    Left,
    Right,
    AllBottom
}
