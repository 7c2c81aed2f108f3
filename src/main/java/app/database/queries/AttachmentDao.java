package app.database.queries;

import app.util.StringUtils;

import androidx.room.RoomDatabase;
import room.SqlQuery;

import camera.DynamicRangeSpec;

import stream.StreamOptions;
import stream.StreamSettings;

import androidx.room.util.CursorUtil;

import helpers.ActivityHelper;

import analytics.AnalyticsLogger;
import analytics.SessionUtils;

import androidx.room.util.DBUtil;

import androidx.viewbinding.ViewBinding;

import authtoken.AuthResponses;
import authtoken.AuthServiceCall;

import app.data.entity.AttachmentEntity;

import com.dormeren.smartms.lib.core.data.db.room.dao.MultiTableDeleteOrUpdateAdapter;
import app.db.insert.MultiTableInsertAdapter;

import app.location.filter.LocationFilter;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Range;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.android.gms.internal.auth.F_2;
import com.google.android.gms.internal.auth.N;
import com.google.android.gms.internal.auth.d_2;
import com.google.android.gms.internal.auth.q_2;

import java.io.IOException;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One holder whose four untyped slots change meaning by method: database and adapters, tracking
 * strings, bound views, video settings, or auth call arguments. Every method casts the slots to
 * the types it expects, so a slot holding another type fails with ClassCastException.
 */
public final class AttachmentDao implements ViewBinding, AuthServiceCall {
    public Object first;
    public Object second;
    public Object third;

    public Object fourth;

    public AttachmentDao(Object obj, Object obj2, Object obj3, Object obj4){
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;

    }


    @Override
    public View getRoot() {
        return  (ConstraintLayout)this.first;
    }

    public AttachmentDao() {
    }

    /**
     * Runs the third-slot handler inside one transaction. If it throws, the transaction is ended
     * without being marked successful, so it rolls back.
     */
    public void replaceAttachment(AttachmentEntity attachment) {
        RoomDatabase roomDatabase = (RoomDatabase) this.first;
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            ((MultiTableDeleteOrUpdateAdapter)this.third).handle(attachment);
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
    }

    /**
     * Returns null when no row matches. A null id binds SQL NULL, and "attachment_id=NULL" matches
     * no row.
     */
    public AttachmentEntity findAttachmentById(final Integer id) {
        TreeMap treeMap = SqlQuery.queryPool;
        SqlQuery i = ActivityHelper.acquireQuery(1, "SELECT * FROM attachments WHERE attachment_id=?");
        if (id == null) i.bindNull(1); else i.bindLong(1, (long)id);

        RoomDatabase db = (RoomDatabase) this.first;
        db.assertNotSuspendingTransaction();
        // Column indexes are looked up once before the row is read. The finally block always
        // closes the cursor and releases the pooled query, even when reading throws.
        Cursor c = DBUtil.query(db, i, false);
        try {
            int serverId = CursorUtil.getColumnIndexOrThrow(c,"server_id");
            int type = CursorUtil.getColumnIndexOrThrow(c,"type");
            int original = CursorUtil.getColumnIndexOrThrow(c, "transfer_type");
            int mime = CursorUtil.getColumnIndexOrThrow(c, "attachment_mime_type");
            int originalPath = CursorUtil.getColumnIndexOrThrow(c, "original_path");
            int tum = CursorUtil.getColumnIndexOrThrow(c, "thumbnail_path");
            int status = CursorUtil.getColumnIndexOrThrow(c, "attachment_size");
            int removedReason = CursorUtil.getColumnIndexOrThrow(c, "bytes_transfered");
            int requestId = CursorUtil.getColumnIndexOrThrow(c, "attachment_status");
            int attachment_id = CursorUtil.getColumnIndexOrThrow(c, "extra");
            int index_11 = CursorUtil.getColumnIndexOrThrow(c, "attachment_removed_reason");
            int extra = CursorUtil.getColumnIndexOrThrow(c, "request_id");
            int attachmentIdIndex = CursorUtil.getColumnIndexOrThrow(c, "attachment_id");
            AttachmentEntity e = null;
            if (c.moveToFirst()) {
                String string = c.isNull(serverId) ? null : c.getString(serverId);
                long type_index = c.getLong(type);
                long original_long = c.getLong(original);
                String mime_string = c.isNull(mime) ? null : c.getString(mime);
                String originalPath_string = c.isNull(originalPath) ? null : c.getString(originalPath);
                String tum_string = c.isNull(tum) ? null : c.getString(tum);
                long status_long = c.getLong(status);
                long removedReason_long = c.getLong(removedReason);
                long requestId_long = c.getLong(requestId);
                String attachment_id_string = c.isNull(attachment_id) ? null : c.getString(attachment_id);
                long index_11_long = c.getLong(index_11);
                String extra_string = c.isNull(extra) ? null : c.getString(extra);
                e = new AttachmentEntity(string, type_index, original_long, mime_string, originalPath_string, tum_string, status_long, removedReason_long, requestId_long, attachment_id_string, index_11_long, extra_string);
                // A NULL column leaves sortOrder null instead of 0.
                e.sortOrder = !c.isNull(attachmentIdIndex) ? Integer.valueOf(c.getInt(attachmentIdIndex)) : null;
            }
            return  e;
        } finally {
            c.close();
            i.release();
        }
    }

    /**
     * Returns the adapter's new row id. The transaction commits only if the insert returns
     * normally.
     */
    public long insertAttachment(final AttachmentEntity a) {
        final RoomDatabase database = (RoomDatabase) this.first;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            long id = ((MultiTableInsertAdapter)this.second).insertAndReturnId(a);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }
    /**
     * Returns the count from the fourth-slot handler, committed inside a single transaction.
     */
    public int updateAttachment(final AttachmentEntity attachment) {
        RoomDatabase database = (RoomDatabase) this.first;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            int updated = ((MultiTableDeleteOrUpdateAdapter)this.fourth).handle(attachment);
            database.setTransactionSuccessful();
            return  updated;
        }finally {
            database.endTransaction();
        }
    }

    /**
     * Empty or null strings are skipped, so their keys are absent and not blank. On a JSON error
     * the failure is logged and whatever was put so far is returned.
     */
    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            if (!SessionUtils.isEmpty((String) this.first)) {
                jSONObject.put("branch", (String) this.first);
            }
            if (!SessionUtils.isEmpty((String) this.second)) {
                jSONObject.put("source", (String) this.second);
            }
            if (!SessionUtils.isEmpty((String) this.third)) {
                jSONObject.put("version", (String) this.third);
            }
            if (!SessionUtils.isEmpty((String) this.fourth)) {
                jSONObject.put("versionId", (String) this.fourth);
            }
        } catch (JSONException unused) {
            AnalyticsLogger.instance.log("Ee.b", "JSON Serialization of tacking plan object failed");
        }
        return jSONObject;
    }

    public static AttachmentDao bind(final View rootView) {
        // missingId always holds the view being looked up next, so the exception names the first
        // view that is absent.
        int missingId = 2131362816;
        final TextView textView = (TextView) LocationFilter.findViewByIdInTree(2131362816, rootView);
        if (textView != null) {
            missingId = 2131363351;
            final LottieAnimationView lottieAnimationView = (LottieAnimationView) LocationFilter.findViewByIdInTree(2131363351, rootView);
            if (lottieAnimationView != null) {
                missingId = 2131364040;
                final Button button = (Button) LocationFilter.findViewByIdInTree(2131364040, rootView);
                if (button != null) {
                    // Slot order: root layout, text view, animation view, button. getRoot depends
                    // on the root being in the first slot.
                    return new AttachmentDao((ConstraintLayout)rootView, textView, lottieAnimationView, button);
                }
            }
        }
        final String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Collects every missing required property before throwing, so one message lists them all; for
     * example, missing resolution and frame range gives "Missing required properties: resolution
     * expectedFrameRateRange". The fourth slot is optional.
     */
    public StreamSettings buildTrackingSpec() {
        String s = "";
        if ((Size) this.first == null) {
            s = " resolution";
        }
        if ((DynamicRangeSpec) this.second == null) {
            s = s.concat(" dynamicRange");
        }
        if ((Range) this.third == null) {
            s = StringUtils.concat(s, " expectedFrameRateRange");
        }
        if (!s.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(s));
        }
        return new StreamSettings((Size) this.first, (DynamicRangeSpec) this.second, (Range) this.third, (StreamOptions) this.fourth);
    }

    @Override
    public Object fetchAuthBundle(IBinder iBinder) throws RemoteException, IOException {
        int authFlag = F_2.f;
        N authService;
        if (iBinder == null) {
            authService = null;
        } else {
            // A local binder is used directly; otherwise the binder is wrapped in a proxy for that
            // interface descriptor.
            IInterface iInterfaceQueryLocalInterface = iBinder.queryLocalInterface("com.google.android.auth.IAuthManagerService");
            authService = iInterfaceQueryLocalInterface instanceof N iInterface ? iInterface : new q_2(iBinder, "com.google.android.auth.IAuthManagerService", 5);
        }
        q_2 proxy = (q_2) authService;
        Parcel parcelObtain = Parcel.obtain();
        parcelObtain.writeInterfaceToken(proxy.g);
        d_2.b(parcelObtain, (Account) this.first);
        parcelObtain.writeString((String) this.second);
        d_2.b(parcelObtain, (Bundle) this.third);
        // Transaction code 5. The interface token, account, string and bundle must be written in
        // this order to match the service.
        Parcel reply = proxy.g0(parcelObtain, 5);
        Bundle bundle = (Bundle) d_2.a(reply, Bundle.CREATOR);
        // The reply is recycled once the bundle is read; a null bundle becomes an IOException
        // rather than a null result.
        reply.recycle();
        if (bundle != null) {
            return AuthResponses.fromBundle((ReactApplicationContext) ((Context) this.fourth), bundle);
        }
        throw new IOException("Service call returned null");
    }
}
