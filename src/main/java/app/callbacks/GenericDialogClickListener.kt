/*
 * Serves as the click handler for several dialogs. Kind chooses the action, and target holds the
 * object that action needs, cast on use; a target of the wrong type for its kind throws
 * ClassCastException. The actions reach into system settings screens, attachment deletion, log
 * reporting by email, account handling and the table widget preview. The table widget delete path
 * also recomputes per-column totals and pushes them to CalculateObserver subscribers.
 */
package app.callbacks

import android.content.DialogInterface
import android.content.Intent
import android.util.Pair
import app.dialog.ProgressDialogs
import app.download2.DownloadTaskHolder
import app.eventbus.MessageEventBusService
import events.MainEvent
import app.main.AccountServiceManager
import app.notification3.AccountExpiredNotification
import app.settings.SettingAccessoriesFragment
import app.util.HardwareUtil
import app.util.StringUtils
import app.voip4.AlertIntentFactory
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.calculate.CalculateObservable
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.calculate.CalculateObserver
import com.dormeren.smartms.ui.activity.AutomaticDisconnectActivity
import com.dormeren.smartms.ui.activity.MyBusinessTableWidgetPreviewActivity
import com.dormeren.smartms.ui.view.mybusiness.TableWidget.TableWidgetPreview
import com.dormeren.smartms.ui.view.mybusiness.TableWidget.TableWidgetPreviewLine
import form.widget.NfcWidget
import java.math.BigDecimal
import tablewidget.TableWidgetLongClickListener

class GenericDialogClickListener(
    val target: Any,
    private val kind: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val activity = target as AutomaticDisconnectActivity
                // Removing the pending timeout runnable first keeps it from firing after the
                // activity has finished.
                activity.handler.removeCallbacks(activity.timeoutRunnable)
                activity.finish()
            }
            1 -> {
                val intent = Intent("android.settings.SETTINGS")
                (target as BaseLoginActivity).startActivity(intent)
            }
            2 -> {
                val activity = target as BaseMediaPreviewActivity
                ProgressDialogs.show(activity, null, null, false)
                // The progress dialog is shown before the delete starts, and the confirm dialog is
                // dismissed without waiting for DeleteAttachmentCallback, which is given this
                // listener.
                STWAttachmentManager.getInstance().deleteAttachment(
                    activity,
                    activity.attachmentId,
                    DeleteAttachmentCallback(this)
                )
                dialog.dismiss()
            }
            3 -> {
                val intent = Intent("android.settings.NFC_SETTINGS")
                (target as NfcWidget).context.startActivity(intent)
            }
            // Here which is the position tapped in the dialog's list, stored as the selected
            // channel.
            4 -> {
                (target as SettingAccessoriesFragment).selectedChannel = which
            }
            5 -> {
                AccountExpiredNotification.clear()
                val currentActivity = MainApplication.instance.getCurrentActivity()
                if (currentActivity != null) {
                    // For this kind target is the recipient address; with a null or empty address,
                    // or when the external log sending feature is on, the dialog only clears the
                    // notification.
                    val email = target as String?
                    val emailIsBlank = StringUtils.isEmpty(email)
                    if (!emailIsBlank &&
                        !currentActivity.getResources().getBoolean(R.bool.feature_external_send_logs)
                    ) {
                        val appName = STWAccountManagerKt.getAppName(
                            currentActivity,
                            currentActivity.getResources().getString(R.string.app_name)
                        )
                        val subjectRes = currentActivity.getResources()
                        val subject = subjectRes.getString(R.string.log_report_title, appName)
                        val bodyRes = currentActivity.getResources()
                        val body = bodyRes.getString(R.string.log_report_text_body, appName)
                        // A message/rfc822 SEND intent inside a chooser lets the user pick an
                        // email app; subject and body take the app name as format argument and are
                        // trimmed.
                        val emailIntent = Intent("android.intent.action.SEND")
                        emailIntent.setType("message/rfc822")
                        val recipients = arrayOf(email)
                        emailIntent.putExtra("android.intent.extra.EMAIL", recipients)
                        emailIntent.putExtra("android.intent.extra.SUBJECT", subject.trim())
                        emailIntent.putExtra("android.intent.extra.TEXT", body.trim())
                        val chooser = Intent.createChooser(emailIntent, "Email:")
                        currentActivity.startActivity(chooser)
                    }
                }
            }
            6 -> {
                target as AccountServiceManager
                // The event is posted before device resources are released and the expired-account
                // notification is cleared.
                val mainEvent = MainEvent(2055, null)
                MessageEventBusService.getInstance().post(mainEvent)
                HardwareUtil.releaseDeviceResources()
                AccountExpiredNotification.clear()
            }
            7 -> {
                val longClickListener = target as TableWidgetLongClickListener
                val preview = longClickListener.groupView
                // which is the position of the tapped item: 0 edits the long-pressed line, 1
                // deletes it, and other values do nothing.
                if (which == 0) {
                    // Edit the selected line: return its index to the caller
                    val index = longClickListener.widgetView.getIndex()
                    val previewActivity = preview.getContext() as MyBusinessTableWidgetPreviewActivity
                    val baseIntent = previewActivity.getIntent()
                    val binding = previewActivity.mBinding
                    // The deleted-line list is sent only once the preview is marked initialized,
                    // which the delete branch below sets; the same flag is also sent as
                    // extraTableWidgetLinesDeleted.
                    if ((binding.textTip as TableWidgetPreview).isInitialized) {
                        val deletedLines = ArrayList<Int>()
                        val previewData = (binding.textTip as TableWidgetPreview).getData()
                        if (previewData != null) {
                            val deleted = previewActivity.mViewModel.findDeletedLines(previewData)
                            deletedLines.addAll(deleted as Collection<Int>)
                        }
                        baseIntent.putIntegerArrayListExtra(
                            "extraTableDeletedLinesIndexes",
                            deletedLines
                        )
                    }
                    baseIntent.putExtra("extraTableWidgetEditLine", index)
                    val initialized = (binding.textTip as TableWidgetPreview).isInitialized
                    baseIntent.putExtra("extraTableWidgetLinesDeleted", initialized)
                    // -1 is Activity.RESULT_OK; the intent that started the preview is reused as
                    // the result, carrying the line index to edit.
                    previewActivity.setResult(-1, baseIntent)
                    previewActivity.finish()
                } else if (which == 1) {
                    // Delete the selected line and recompute the column totals
                    val deletedIndex = longClickListener.widgetView.getIndex()
                    val deleteTag = Pair.create("TableWidgetPreview", "deleteLine")
                    val deleteMsg = "Delete data line with index = $deletedIndex"
                    STWLoggerHelper.LOGGER.d(deleteTag, "MY_BUSINESSWIDGET", deleteMsg)
                    // The line's views sit at 3 + 2 × index; for index 1 that is child 5, and
                    // removing at 5 twice drops children 5 and 6, since the second shifts into
                    // place.
                    val startIndex = 3 + (deletedIndex * 2)
                    preview.removeViewAt(startIndex)
                    preview.removeViewAt(startIndex)
                    val linesList = preview.lines
                    linesList.removeAt(deletedIndex)
                    // Lines after the removed one are renumbered from deletedIndex so their
                    // indexes match their new positions in lines.
                    for (i in deletedIndex until linesList.size) {
                        (linesList.get(i) as TableWidgetPreviewLine).setIndex(i, preview.numbered)
                    }
                    // linesCount is a class-level counter, so it is decremented once for each
                    // deleted line.
                    TableWidgetPreviewLine.linesCount--
                    preview.isInitialized = true
                    val styleHelper = preview.callback
                    if (styleHelper != null) {
                        styleHelper.invoke()
                    }
                    // Each column with subscribers gets a fresh total over the remaining lines; a
                    // column key with a null subscriber set is skipped.
                    val iterator = preview.subscribersByColumn.entries.iterator()
                    while (iterator.hasNext()) {
                        val entry = iterator.next()
                        val key = entry.key as String
                        val subscribers = entry.value as Set<*>?
                        if (subscribers == null) continue
                        var total = BigDecimal(0)
                        var commonCurrency: String? = null
                        for (lineObj in linesList) {
                            val line = lineObj as TableWidgetPreviewLine
                            val itemList = line.getWidgetItemList()
                            // Only the first item per line whose uuid equals the column key is
                            // counted, because of the break; its value string must parse as a
                            // BigDecimal or the constructor throws NumberFormatException.
                            for (item in itemList) {
                                val uuid = item.uuid
                                val equals = key.equals(uuid)
                                if (equals) {
                                    item as CalculateObservable
                                    val valuePair = item.getValueCurrencyTypeWidgetByUuid()
                                    val value = valuePair.first as String
                                    val bigValue = BigDecimal(value)
                                    total = total.add(bigValue)
                                    val currency = valuePair.second as String?
                                    if (commonCurrency != null && !commonCurrency.equals(currency)) {
                                        commonCurrency = "noCurrency"
                                    } else {
                                        commonCurrency = currency
                                    }
                                    break
                                }
                            }
                        }
                        val result = Pair.create(total, commonCurrency)
                        for (sub in subscribers as Set<CalculateObserver>) {
                            val tableUuid = preview.tableWidgetUuid
                            // The observer key joins the table uuid, the literal columnUuid and
                            // the column key, e.g. T and K give TcolumnUuidK.
                            val withColumn = "$tableUuid${"columnUuid"}$key"
                            val totalStr = result.first.toString()
                            sub.onDataChanged(withColumn, totalStr, result.second as String?)
                        }
                    }
                }
            }
            // With a null target nothing runs.
            8 -> {
                // The accept button of an activation dialog runs the next step of the chain.
                (target as AlertIntentFactory?)?.execute()
            }
        }
    }
}
