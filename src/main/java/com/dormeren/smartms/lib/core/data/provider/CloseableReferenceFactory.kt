package com.dormeren.smartms.lib.core.data.provider

import java.io.Closeable

/**
 * A closeable resource that a screen holds while it lives (BaseLoginActivity's dataProvider);
 * release closes it when the screen is destroyed.
 */
class CloseableReferenceFactory(private val reference: Closeable) {

    fun release() {
        reference.close()
    }
}
