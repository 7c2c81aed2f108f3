/*
 * Copies the visible flag into the current adapter's needPlay, and a null flag counts as false.
 */
package app.settings

class InstantReplayPlayUpdater(val fragment: InstantReplayDetailFragment) {

    fun update() {
        fragment.adapter?.apply { needPlay = fragment.instantReplayViewModel.visible.value == true }
    }
}
