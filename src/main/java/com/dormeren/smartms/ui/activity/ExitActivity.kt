package com.dormeren.smartms.ui.activity

import android.os.Bundle
import k.l

/**
 * Opening this activity finishes the whole task stack at once.
 */
class ExitActivity : l() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finishAffinity()
    }
}
