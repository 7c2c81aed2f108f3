package app.tasks

/** Told when a pending task has completed and is removed (app.engine.MultiTaskHandler drops its registry entry). */
interface CompleteListener {
    fun onRemove(task: PendingTask)
}
