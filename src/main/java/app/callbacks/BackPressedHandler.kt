/*
 * Routes system back presses for many screens through one OnBackPressedCallback. caseIndex picks
 * both the host's concrete type and the action, which ranges from calling the screen's own back
 * method, cancelling a search or stepping a pager back, to syncing a process form, finishing a
 * preview or popping a NavController. The host is cast inside each branch, so the index and the
 * host's type must match, or the press throws ClassCastException. Which constructor the caller's
 * argument type resolves to decides whether the callback starts enabled.
 */
package app.callbacks

import android.util.Pair.create
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import app.logging.AppLogger
import app.processform.ProcessFormBackPressedCallback
import app.process3.ProcessFormSyncJob
import app.util.CommonUtil
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.InviteExternalUserActivity
import com.dormeren.smartms.contact.activity.MBContactSelectionActivity
import com.dormeren.smartms.contact.activity.MBGroupSelectionActivity
import com.dormeren.smartms.contact.activity.RecipientSelectActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack
import com.dormeren.smartms.lib.pelvara.internal.presentation.SWPreviewActivity
import com.dormeren.smartms.lib.pelvara.internal.presentation.PelvaRaActivity
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import com.dormeren.smartms.mybusiness.activity.ProcessOptionsActivity
import com.dormeren.smartms.probetest.ui.activity.ProbeTestActivity
import com.dormeren.smartms.ui.activity.ConversationMediaActivity
import com.dormeren.smartms.ui.activity.NfcLogInLogOutActivity
import com.dormeren.smartms.ui.activity.ProcessContactSelectedPictureActivity
import com.dormeren.smartms.ui.activity.SettingActivity
import com.dormeren.smartms.ui.view.mybusiness.ProcessRepeatDaysMultiCheckView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * host is untyped so one class can serve every screen; caseIndex is fixed at construction and read
 * on every press.
 */
class BackPressedHandler private constructor(
    val host: Any?,
    val caseIndex: Int,
    enabled: Boolean
) : OnBackPressedCallback(enabled) {

    /**
     * Starts disabled; the owner must set isEnabled before presses reach handleOnBackPressed.
     */
    constructor(host: Any?, caseIndex: Int) : this(host, caseIndex, false)
    /**
     * Starts enabled. An argument whose static type implements KeyEvent.Callback, as every
     * Activity does, resolves to this overload rather than the Any? one, so activity hosts start
     * enabled while a NavController host starts disabled.
     */
    constructor(callback: KeyEvent.Callback, caseIndex: Int) : this(callback, caseIndex, true)

    /**
     * Runs on the main thread when this is the topmost enabled callback; the press is consumed, so
     * the screen closes only where a branch calls finish.
     */
    override fun handleOnBackPressed() {
        when (caseIndex) {
            0 -> {
                val activity = host as ConversationMediaActivity
                activity.backPressed()
            }

            // Only logs the current step and the error-logout flag; the press is consumed without
            // navigating.
            1 -> {
                val activity = host as NfcLogInLogOutActivity
                LOGGER.i(
                    create(
                        "NfcLogInLogOutActivity",
                        "handleBackPressed"
                    ),
                    "APPLICATION|NFC_TAG",
                    " System Back button is pressed: mCurrentStep = ${activity.mCurrentStep} isErrorLogoutStep = ${activity.isErrorLogoutStep}"
                )
            }

            2 -> {
                val activity = host as ProcessContactSelectedPictureActivity
                // The screen's back callback is the search one: back cancels the search.
                activity.cancelSearch()
                // Turning the callback off after the cancel lets the next back press reach the
                // dispatcher's other callbacks or the default finish.
                activity.backPressedCallback.isEnabled = false
            }

            3 -> {
                val settingActivity = host as SettingActivity
                LOGGER.i(
                        create(
                            "SettingActivity",
                            "onBackPressed"
                        ),
                        "SETTINGS|SETTINGS_USER",
                        " Back button is pressed "
                    )
                CommonUtil.backToMainActivity(settingActivity)
            }

            4 -> {
                val activity = (host as ProbeTestActivity)
                val binding = activity.binding
                // Steps the pager back by one page on each press; this branch never finishes the
                // activity.
                binding.viewPager.currentItem = binding.viewPager.currentItem - 1
            }

            6 -> {
                val activity = (host as ProcessFormActivity)
                LOGGER.i(
                    create(
                        "ProcessFormActivity",
                        "onBackPressed"
                    ),
                    "MY_BUSINESS",
                    "Leave Process Form screen"
                )
                val viewModel = activity.viewModel
                // Built with index 0 and run either after the sync job or directly, so both paths
                // end in the same callback.
                val onFinished = ProcessFormBackPressedCallback(activity, 0)
                val stack: STWProcessStack? = viewModel.processStack
                if (stack != null) {
                    // The sync runs off the main thread on Dispatchers.Default inside
                    // viewModelScope, so it is cancelled if the ViewModel is cleared; onFinished
                    // is handed to the job instead of being called here.
                    viewModel.viewModelScope.launch(Dispatchers.Default) {
                        ProcessFormSyncJob(stack, viewModel, onFinished)
                    }
                } else {
                    // Without a stack there is nothing to sync, so onFinished runs at once on the
                    // main thread with both flags false.
                    onFinished.invoke(false, false)
                }
            }

            7 -> {
                val activity = (host as ProcessOptionsActivity)
                val repeatDaysView = activity.mBinding.repeatDaysView as ProcessRepeatDaysMultiCheckView
                // Colours the repeat-days label from a colour resource, then logs a warning and
                // shows a long toast; the press is consumed and the screen stays open.
                repeatDaysView.leftLabel.setTextColor(
                    ContextCompat.getColor(repeatDaysView.context, 2131100434)
                )
                LOGGER.w(
                    create(
                        "ProcessOptionsActivity",
                        "onClickSaveProcess"
                    ),
                    "MY_BUSINESS",
                    "No day is selected for repeat option"
                )
                Toast.makeText(
                    activity.applicationContext,
                    activity.resources.getString(R.string.processRepeatSelectDaysError),
                    Toast.LENGTH_LONG
                ).show()
            }

            9 -> {
                val inviteContactActivity = (host as InviteExternalUserActivity)
                // Back asks for confirmation through the discard dialog instead of closing the
                // screen.
                inviteContactActivity.showDiscardDialog()
            }

            10 -> {
                val contactSelectionActivity = (host as MBContactSelectionActivity)
                contactSelectionActivity.cancelSearch()

            }

            11 -> {
                val groupSelectionActivity = (host as MBGroupSelectionActivity)
                groupSelectionActivity.cancelSearch()

            }

            12 -> {
                val activity = (host as RecipientSelectActivityKt)
                // Back re-runs setupViews instead of leaving the screen.
                activity.setupViews()
            }

            13 -> {
                val swPreviewPhotoActivity = (host as SWPreviewActivity)
                AppLogger.i("SWPreviewPhotoActivity", "onBackPress handleOnBackPressed invoked")
                // The file is deleted only when both filePath and viewModel are non-null; finish
                // runs in every case.
                swPreviewPhotoActivity.filePath?.let {
                    swPreviewPhotoActivity.viewModel?.deleteMediaFile(it)
                }
                swPreviewPhotoActivity.finish()
            }

            14 -> {
                AppLogger.i("PelvaRaActivity", "onBackPress handleOnBackPressed invoked")
                val pelvaRaActivity = (host as PelvaRaActivity)
                pelvaRaActivity.finish()
            }

            else -> {
                // Any index without its own branch, including 5 and 8, lands here and needs a
                // NavController host.
                val navController = host as NavController
                if (navController.currentBackStackEntry != null) {
                    // A non-null current back stack entry means currentDestination is set, so the
                    // !! holds.
                    val destinationId = navController.currentDestination!!.id
                    // Pops the most recent entry with the current destination's id, inclusive, so
                    // only the top entry is removed.
                    navController.popBackStack(destinationId, true)
                }
            }
        }
    }
}
