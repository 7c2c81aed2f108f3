package app.tasks

/** A task waiting in a registry until it completes (CompleteListener.onRemove receives it). */
interface PendingTask
