/*
 * A push-receive task whose actionType picks one of three behaviours. Type 0 stores
 * external-database sync data, and types 1 and 2 only keep the incoming header. BaseTask's
 * suspending doLogic runs the plain doLogic, and getNotificationTag later pairs a code for the
 * type with the header field. showSilentMessageNotifications returns false for every type.
 */
package tasks2;

import app.contacts.LocalDao;

import app.media.StringUtil;

import app.json.GsonBuilderHelper;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.Map;

import app.task.BaseTask;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class DataReceiveTask extends BaseTask {
    /**
     * For type 0 this holds the body's "TokenData" map, not the message header; for types 1 and 2
     * it holds the message header. It stays null when none was supplied.
     */
    public Map header;
    public final int actionType;

    public DataReceiveTask(final Context context, final int actionType) {
        super(context);
        this.actionType = actionType;
    }

    @Override
    public boolean showSilentMessageNotifications(final Map data) {
        switch (actionType) {
            case 0: // ExternalDBDataReceiveTask
                break;
            case 1: // ProcessDuplicateValuesSuccessReceiveTask
                break;
            default: // ProcessPdfReadyReceiveTask
                break;
        }
        return false;
    }

    @Override
    public final Object doLogic(Map header, Map body, Continuation completion) {
        // Runs to the end on the calling thread without suspending, ignores the continuation and
        // always returns Unit.
        doLogic(header, body);
        return Unit.INSTANCE;
    }

    public void doLogic(final Map header, final Map bodyMap) {
        switch (actionType) {
            case 0: // ExternalDBDataReceiveTask
                if (bodyMap == null)
                    Logger.w(Pair.create("ExternalDBDataReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "bodyMap is null");
                else {
                    // The field now holds TokenData, while the header checks below use the
                    // parameter of the same name.
                    this.header = (Map) bodyMap.get("TokenData");
                    if (this.header == null) {
                        Logger.w(Pair.create("ExternalDBDataReceiveTask", "doLogic"), "MY_BUSINESS", "tokenData is null");
                    } else {
                        if (header != null) {
                            Logger.d(Pair.create("ExternalDBDataReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "HEADER_ATTACHMENT_ID = " + (String) header.get("attachmentid"));
                            // A non-blank attachment id takes this branch, which always returns,
                            // so any "Response" in the body is then ignored.
                            if (header.containsKey("attachmentid") &&
                                    !StringUtil.isBlank((CharSequence) header.get("attachmentid"))) {
                                final DataProvider dataProvider = DataProvider.getInstance();
                                final String attachmentid = (String) header.get("attachmentid");
                                final LocalDao.Companion localDao = dataProvider.localDao;
                                localDao.getClass();
                                // Only insert the attachment once
                                if (LocalDao.isSyncItemExists(12, attachmentid) != null) {
                                    return;
                                }
                                final LocalDao.Companion localDao2 = dataProvider.localDao;
                                localDao2.getClass();
                                // Stores the attachment id under sync kind 12 with the value 1.
                                LocalDao.insertSyncJson(12, 1, attachmentid);
                                return;
                            }
                        }
                        // Without a usable attachment id, the body's "Response" map is turned into
                        // JSON and stored as sync data of kind 12.
                        if (bodyMap.containsKey("Response")) {
                            final Map bodyResponse1 = (Map) bodyMap.get("Response");
                            final GsonBuilderHelper gsonBuilder = new GsonBuilderHelper();
                            // Keeps keys whose values are null in the JSON, so an entry such as
                            // {"a":null} is written out rather than dropped.
                            gsonBuilder.serializeNulls = true;
                            final String dataJson = gsonBuilder.create().toJson(bodyResponse1);
                            DataProvider.getInstance().insertSyncJson(12, dataJson);
                        }
                    }
                }
                break;
            case 1: // ProcessDuplicateValuesSuccessReceiveTask
                // When the header is missing, the field keeps its previous value, which is null on
                // a fresh task.
                if (header == null)
                    Logger.w(Pair.create("ProcessDuplicateValuesSuccessReceiveTask", "doLogic"), "MY_BUSINESS_PROCESS", "header is null");
                else
                    this.header = header;
                break;
            default: // ProcessPdfReadyReceiveTask
                if (header == null)
                    Logger.w(Pair.create("ProcessPdfReadyReceiveTask", "doLogic"), "MY_BUSINESS_PROCESS", "header is null");
                else
                    this.header = header;
        }
    }

    @Override
    public Pair getNotificationTag() {
        switch (actionType) {
            case 0: // ExternalDBDataReceiveTask
                return Pair.create(152, header);
            case 1: // ProcessDuplicateValuesSuccessReceiveTask
                return Pair.create(48, header);
            default: // ProcessPdfReadyReceiveTask
                Logger.d(Pair.create("ProcessPdfReadyReceiveTask", "getActionTag"), "MY_BUSINESS", "Observer : PROCESS_PDF_READY");
                return Pair.create(55, header);
        }
    }
}
