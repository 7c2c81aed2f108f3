/*
 * A two-argument suspend lambda whose operation is fixed by the constructor used. Mode 0 queries
 * Android's contacts provider for phone rows matching the ids and returns them as a duplicate-free
 * list of STWPhone. Mode 1 writes the list through SubscriberDao inside one Room transaction and
 * returns Unit. create and invoke rebuild a task with the same mode, and neither mode suspends, so
 * each run finishes in its first invokeSuspend call.
 */
package app.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.room.RoomDatabase;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone;

import java.util.HashSet;
import java.util.List;

import com.dormeren.smartms.lib.core.data.db.room.dao.SubscriberDao;
import kotlin.collections.CollectionsKt;
import database.DatabaseProvider;
import kotlin.io.CloseableKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

/**
 * Mode 0 reads the phone records of the given contact ids; the other mode stores the given list
 * in the local database inside one transaction.
 */
public final class PhoneLookupTask extends SuspendLambda implements Function2<Object, Object, Object> {

    /** Selects which of the two operations runs. */
    public final int mode;
    /** Contact ids to match, or the entries to store. */
    public final List ids;
    /** Context. */
    public final Context context;

    /**
     * Argument order picks the mode: list first gives mode 0, the provider read.
     */
    public PhoneLookupTask(List ids, Context context, Continuation continuation) {
        super(2, continuation);
        this.mode = 0;
        this.ids = ids;
        this.context = context;
    }

    /**
     * Context first gives mode 1, the database write.
     */
    public PhoneLookupTask(Context context, List ids, Continuation continuation) {
        super(2, continuation);
        this.mode = 1;
        this.context = context;
        this.ids = ids;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Uses the constructor whose argument order matches this.mode, so the copy performs the
        // same operation.
        switch (this.mode) {
            case 0:
                return new PhoneLookupTask(this.ids, this.context, continuation);
            default:
                return new PhoneLookupTask(this.context, this.ids, continuation);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Continuation continuation = (Continuation) obj2;
        switch (this.mode) {
            case 0:
                // invoke builds the copy directly rather than through create, and ignores the
                // scope argument; mode 0 returns the phone list from invokeSuspend.
                return new PhoneLookupTask(this.ids, this.context, continuation).invokeSuspend(Unit.INSTANCE);
            default: {
                PhoneLookupTask task = new PhoneLookupTask(this.context, this.ids, continuation);
                Unit unit = Unit.INSTANCE;
                // In mode 1 the task's own return value is dropped and Unit is returned in its
                // place.
                task.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        List list = this.ids;
        switch (this.mode) {
            case 0: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;

                // Rethrows a failure the coroutine was resumed with before the provider is
                // queried.
                ResultKt.throwOnFailure(obj);

                // Collecting into a set drops rows whose STWPhone objects are equal under
                // STWPhone.equals.
                HashSet hashSet = new HashSet();
                // Build the query.
                String sb = FavoriteContactDirectory.buildSelection(list);
                // The same list supplies the selection arguments, so each element must be a
                // String; toArray(new String[0]) throws ArrayStoreException otherwise.
                ContentResolver contentResolver = this.context.getContentResolver();

                // The sort order is null, so rows come back in the provider's default order; the
                // query may return null, which the check below handles.
                Cursor cursorQuery = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        FavoriteContactDirectory.PHONE_PROJECTION,
                        sb,
                        (String[]) list.toArray(new String[0]),
                        null
                );

                if (cursorQuery != null) {
                    try {
                        while (cursorQuery.moveToNext()) {
                            // Columns are read by position, so these indexes must stay in step
                            // with the order of PHONE_PROJECTION; column 3 is used only when
                            // column 2 is null.
                            long j = cursorQuery.getLong(0);
                            int i = cursorQuery.getInt(1);
                            String string = cursorQuery.getString(2);
                            if (string == null) {
                                string = cursorQuery.getString(3);
                            }

                            // Removes every "+" and space: "+33 6 12" becomes "33 6 12" and then
                            // "33612". If both columns are null, the number is the empty string.
                            String c = string != null ? StringsKt.replace(StringsKt.replace(string, "+", "", false), " ", "", false) : "";
                            // Only the int, the long and the cleaned number vary per row; every
                            // other constructor argument is the same for all rows.
                            hashSet.add(new STWPhone(Integer.valueOf(i), j, c, 4, null, null, null, null, -1L, null, -1L, null, null, null, null, 0L, 0L, null, null, null, 0L, 0L, 1L, null));
                        }

                    } catch (Throwable th) {
                        try {
                            // The original exception propagates after the finally block closes the
                            // cursor; closeFinally adds a failure from close as suppressed rather
                            // than replacing it.
                            throw th;

                        } finally {
                            CloseableKt.closeFinally(cursorQuery, th);
                        }
                    }
                    // On the normal path, the cursor is closed once all rows have been read.
                    CloseableKt.closeFinally(cursorQuery, null);

                }
                if (cursorQuery != null) {
                    cursorQuery.close();
                }
                // The list follows the HashSet's iteration order, not the order of the query rows.
                return CollectionsKt.toList(hashSet);
            }
            default: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;

                ResultKt.throwOnFailure(obj);

                // The DAO comes from DatabaseProvider's instance for this context, and its
                // database object controls the transaction.
                SubscriberDao dao = DatabaseProvider.Companion.getInstance(this.context).subscriberDao();
                RoomDatabase db = dao.database;
                // If insertSubscribersAndContacts throws, endTransaction runs without
                // setTransactionSuccessful, so Room rolls back the whole insert.
                db.beginTransaction();
                try {
                    // The list goes in as the first collection and an empty list as the second, so
                    // this path never writes entries for the second collection.
                    dao.insertSubscribersAndContacts(list, java.util.Collections.emptyList());
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
