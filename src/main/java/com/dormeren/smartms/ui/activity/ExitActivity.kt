package com.dormeren.smartms.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Opening this activity finishes the whole task stack at once.
 */
class ExitActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finishAffinity()
    }
}
