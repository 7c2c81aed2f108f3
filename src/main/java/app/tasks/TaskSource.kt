package app.tasks

/** The source a task is registered under (the key of TaskRegistry.tasksByKey). */
interface TaskSource
