/*
 * Maps an integer code to one UI step on ProcessFormActivity. The steps are an error dialog,
 * showing or dismissing the loading dialog, toasts, finishing the activity, or, for code 3,
 * building the form screen from the view model's processForm. The class implements () -> Unit, so
 * a holder fixes the code at construction and runs it later through invoke. Codes 4, 7, 8, 9 and
 * 10 only finish. Codes 12, 14 and 16 toast the validation error and then finish. Codes 2, 11, 13,
 * 15 and any unmatched code dismiss the loading dialog.
 */
package app.processform

import android.view.View
import android.widget.Toast

import dialogs.DialogHelper
import app.dispatch3.DialogClickListener2
import adapter.BlockWidgetAdapter
import com.dormeren.smartms.R
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity

/**
 * Runs the [ProcessFormActivity] action selected by [actionNumber].
 */
class ProcessFormAction(
    private val activity: ProcessFormActivity,
    private val actionNumber: Int
) : () -> Unit {
    override fun invoke() {
        when(actionNumber) {
            0 -> {
                // Code 0 shows the wrong-format dialog with an OK label, a DialogClickListener2
                // built with 8 as its click handler, and no second listener.
                DialogHelper.showDialog(activity, R.string.dialog_wrong_formatted_pxy_title, R.string.dialog_wrong_formatted_pxy_message, R.string.ok, 0, false, DialogClickListener2(8), null)
            }

            1 -> {
                activity.showLoadingDialog()
            }

            2 -> {
                // dismissLoadingDialog is called on the class rather than on the activity
                // instance, unlike showLoadingDialog.
                ProcessFormActivity.dismissLoadingDialog()
            }

            3 -> {
                val processFormViewModel = activity.viewModel
                // If processForm is null, code 3 does nothing.
                processFormViewModel.processForm?.let { pxy ->
                    activity.title = pxy.label
                    activity.mBinding.activityProcessFormProcessNameEdit.setText(pxy.label)
                    activity.mBinding.activityProcessFormProcessNameEdit.visibility = View.VISIBLE
                    // The process name is shown as a label only; the field is visible but cannot
                    // be edited.
                    activity.mBinding.activityProcessFormProcessNameEdit.isEnabled = false

                    // Required-field marker appended to the label
                    val prioritiesText = "${activity.getString(R.string.my_business_job_priority)} *"
                    activity.mBinding.activityProcessFormProcessNameLabel.text = prioritiesText

                    val pageBlocks = pxy.blocks

                    val formId = activity.viewModel.templateUUID

                    // The adapter takes the form's blocks, the template UUID as form id and the
                    // grid column count. It is wired to a ProcessFormInvokeListener and two
                    // ProcessFormCallback instances built with their own codes.
                    activity.mAdapter = BlockWidgetAdapter(
                        activity, activity,
                        pageBlocks,
                        formId, pxy.gridColumns,
                        ProcessFormInvokeListener(activity, 1),
                        ProcessFormCallback(activity, 11)
                    ).apply {
                        validationListener = ProcessFormCallback(activity, 12)
                    }
                    val layoutManager = ProcessFormActivity.BottomOffsetLayoutManager()
                    // The layout manager is set before the adapter on the same recycler.
                    activity.mBinding.activityProcessFormRecycler.let {
                        it.layoutManager = layoutManager
                        it.adapter = activity.mAdapter
                    }

                    // Runs only after mAdapter is assigned and attached to the recycler.
                    activity.initSectionsView()

                    activity.mBinding.activityProcessFormRecycler.let {
                        // The scroll listener receives both the recycler and the activity.
                        val scrollListener = FormScrollListener(it, activity)
                        it.addOnScrollListener(scrollListener)
                    }
                }
            }

            4 -> {
                activity.finish()
            }

            5 -> {
                activity.showLoadingDialog()
            }

            6 -> {
                ProcessFormActivity.dismissLoadingDialog()
                // The loading dialog is dismissed before the generic error toast, and the activity
                // stays open.
                Toast.makeText(activity, activity.getString(R.string.error_default), Toast.LENGTH_SHORT).show()
            }

            7 -> {
                activity.finish()
            }

            8 -> {
                activity.finish()
            }

            9 -> {
                activity.finish()
            }

            10 -> {
                activity.finish()
            }

            11 -> {
                ProcessFormActivity.dismissLoadingDialog()
            }

            12 -> {
                // The toast is created before finish, so it is still shown after the activity
                // closes.
                Toast.makeText(activity, activity.getString(R.string.process_form_validation_error), Toast.LENGTH_SHORT).show()
                activity.finish()
            }

            13 -> {
                ProcessFormActivity.dismissLoadingDialog()
            }

            14 -> {
                Toast.makeText(activity, activity.getString(R.string.process_form_validation_error), Toast.LENGTH_SHORT).show()
                activity.finish()
            }

            15 -> {
                ProcessFormActivity.dismissLoadingDialog()
            }

            16 -> {
                Toast.makeText(activity, activity.getString(R.string.process_form_validation_error), Toast.LENGTH_SHORT).show()
                activity.finish()
            }

            else -> {
                // Unknown codes fall back to dismissing the loading dialog rather than doing
                // nothing.
                ProcessFormActivity.dismissLoadingDialog()
            }
        }
    }
}
