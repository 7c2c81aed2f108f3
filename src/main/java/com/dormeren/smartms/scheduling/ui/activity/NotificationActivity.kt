/*
 * Opens the content of the service order named in the intent extra, then closes itself at once, so
 * it never shows a screen of its own.
 */
package com.dormeren.smartms.scheduling.ui.activity

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.dormeren.smartms.scheduling.ui.viewmodel.ServiceOrderViewModel
import androidx.appcompat.app.AppCompatActivity

class NotificationActivity : AppCompatActivity() {

    private lateinit var mServiceOrderViewModel: ServiceOrderViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mServiceOrderViewModel = ViewModelProvider(this)[ServiceOrderViewModel::class.java]
        // A missing extra yields 0, which the check below treats as no order, as it does any
        // negative id.
        val serviceOrderId = intent.getLongExtra("extra_service_order_id", 0L)
        if (serviceOrderId > 0)
            mServiceOrderViewModel.openServiceOrderContent(this, serviceOrderId)

        // finish runs whether or not an id was found, so the activity never stays open.
        finish()
    }
}
