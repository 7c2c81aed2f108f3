/*
 * Assembles emergency UI behaviour for an activity. build stores the activity, gets an
 * EmergencyViewModel scoped to it, connects the UI controller's emergency button to the view
 * model, and then calls the subclass's bindViews. refresh binds the views again and registers this
 * builder as the hardware manager's action handler. activity and emergencyViewModel throw until
 * build has run.
 */
package app.emergency

import android.util.Pair
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.coroutine.ops.EmergencyRepository
import app.emergency.hardware.EmergencyHardwareManager
import app.emergency.state.EmergencyStateListener
import app.emergency2.EmergencyUiController
import app.emergency3.EmergencyViewModel
import app.emergency3.EmergencyViewModelFactory
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

abstract class EmergencyBuilder : EmergencyStateListener {
    /**
     * The backing field is private, so only build can set it, and reading activity before build
     * throws.
     */
    private lateinit var _activity: AppCompatActivity

    val activity: AppCompatActivity
        get() = _activity

    lateinit var emergencyViewModel: EmergencyViewModel

    var actionHandler: EmergencyUiController<*>? = null

    fun build(activity: AppCompatActivity, actionHandler: EmergencyUiController<*>) {
        this._activity = activity
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyBuilder", "build"),
            "EMERGENCY",
            "init build Emergency View "
        )
        this.buildEmergency(actionHandler)
    }

    abstract fun bindViews()

    abstract fun release()

    private fun buildEmergency(actionHandler: EmergencyUiController<*>) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyBuilder", "buildEmergency"),
            "EMERGENCY",
            "init build Emergency View "
        )
        this.actionHandler = actionHandler
        // ViewModelProvider is keyed on the activity, so later builds on the same activity get the
        // existing view model, and the factory is used only the first time.
        emergencyViewModel = ViewModelProvider(
            activity, EmergencyViewModelFactory(
                EmergencyRepository(), 0
            )
        )[EmergencyViewModel::class.java]
        actionHandler.setEmergencyButtonActionListener(
            emergencyViewModel::onEmergencyAction
        )
        // bindViews runs last, once actionHandler, the view model and the button listener are all
        // in place.
        this.bindViews()
    }

    fun refresh() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyBuilder", "refresh"),
            "EMERGENCY",
            "refresh Emergency state "
        )
        this.bindViews()
        STWLoggerHelper.LOGGER.i(
            Pair.create("EmergencyHardwareManager", "putEmergencyHardwareActionHandler"),
            "EMERGENCY",
            "put emergency hardware action handler"
        )
        // This overwrites any handler registered earlier, so hardware actions go to whichever
        // builder refreshed most recently.
        EmergencyHardwareManager.actionHandler = this
    }
}
