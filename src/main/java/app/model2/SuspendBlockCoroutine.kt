/*
 * Suspending wrapper that hands the given helper to DrmHelper.processQueue.
 */
package app.model2

import app.webchat.DrmHelper

public suspend inline fun suspendBlockCoroutine(helper: DrmHelper) {
    DrmHelper.processQueue(helper)
}
