package app.settings

class InstantReplayPlayUpdater(val fragment: InstantReplayDetailFragment) {

    fun update() {
        // This does nothing until the adapter has been created in InstantReplayAdapterSetup.
        fragment.adapter?.apply { setNeedPlay(fragment.instantReplayViewModel.visible.value) }
    }
}
