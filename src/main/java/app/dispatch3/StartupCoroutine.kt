package app.dispatch3

import emergency2.StartupTask

/**
 * Runs the startup task once per call; repeated calls run it again.
 */
suspend fun startupCoroutine() {
    StartupTask.run()
}
