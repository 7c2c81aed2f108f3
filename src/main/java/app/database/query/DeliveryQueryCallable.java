/*
 * Runs a Room query for delivery rows inside one transaction and returns an ArrayList of
 * DeliveryApiHolder, each pairing a DeliveryEntity with the PhoneWithContact for its address. The
 * cursor is read twice. The first pass gathers every non-null address as a key in an f_2, which is
 * then handed to FqdnHttpRequest.onAddresses. The second pass builds one entity per row and reads
 * that row's contact back from the same f_2. Both kind branches perform identical steps.
 */
package app.database.query;

import androidx.room.RoomDatabase;

import sqlite.BuiltSqlQuery;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import app.data.entity.DeliveryApiHolder;
import app.data.entity.DeliveryEntity;
import app.data.entity.PhoneWithContact;

import android.database.Cursor;

import androidx.collection.f_2;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class DeliveryQueryCallable implements Callable {

	/**
	 * Picks the switch branch in call; kind 0 and every other value run the same read.
	 */
	public final int kind;
	public final FqdnHttpRequest owner;
	public final RoomSQLiteQuery query;

	public DeliveryQueryCallable(FqdnHttpRequest owner, BuiltSqlQuery query, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.query = query;
	}

	@Override
	public final Object call() {
		switch(this.kind) {
			case 0: {
				FqdnHttpRequest _request = this.owner;
				RoomDatabase db = (RoomDatabase) _request.database;
				ArrayList out = null;
				// Everything up to setTransactionSuccessful runs in one transaction. If anything
				// throws, endTransaction in the outer finally ends it without a successful mark,
				// and the exception propagates with no list returned.
				db.beginTransaction();

				try {
					Cursor cursor = DBUtil.query(db, this.query, true);

					try {
						// getColumnIndexOrThrow throws if the result set lacks the named column,
						// so the query must select all nine of them.
						int i1 = CursorUtil.getColumnIndexOrThrow(cursor, "ref_message_id");
						int i2 = CursorUtil.getColumnIndexOrThrow(cursor, "address");
						int i3 = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_server_date");
						int i4 = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_local_date");
						int i5 = CursorUtil.getColumnIndexOrThrow(cursor, "delivery");
						int i6 = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_fallback_uuid");
						int i7 = CursorUtil.getColumnIndexOrThrow(cursor, "fail_reason");
						int i8 = CursorUtil.getColumnIndexOrThrow(cursor, "filter_reason");
						int i9 = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_id");
						f_2 phoneMap = new f_2(0);

						// First pass collects the addresses whose contacts are loaded in one go.
						while(cursor.moveToNext()) {
							String addr = null;
							if (!cursor.isNull(i2)) {
								addr = cursor.getString(i2);
							}
							if (addr != null) {
								phoneMap.put(addr, null);
							}
						}

						// Rewinds to before the first row so the second loop's moveToNext starts
						// at row 0 again; without this the second loop would see no rows.
						cursor.moveToPosition(-1);
						// This call must come between the two passes, because the second pass only
						// reads what phoneMap holds after it.
						_request.onAddresses(phoneMap);
						// Sized to the row count, since exactly one holder is added per row.
						out = new ArrayList(cursor.getCount());

						while(cursor.moveToNext()) {
							// These go to the DeliveryEntity constructor in order: address, server
							// date, local date, delivery, fallback uuid, fail reason and filter
							// reason. Each one stays null when its column is NULL.
							String v1 = null;
							String v2 = null;
							String v3 = null;
							Integer v4 = null;
							String v5 = null;
							String v6 = null;
							String v7 = null;
							int refId = i1 == -1 ? 0 : cursor.getInt(i1);
							if (i2 != -1 && !cursor.isNull(i2)) {
								v1 = cursor.getString(i2);
							}
							if (i3 != -1 && !cursor.isNull(i3)) {
								v2 = cursor.getString(i3);
							}
							if (i4 != -1 && !cursor.isNull(i4)) {
								v3 = cursor.getString(i4);
							}
							if (i5 != -1 && !cursor.isNull(i5)) {
								v4 = cursor.getInt(i5);
							}
							if (i6 != -1 && !cursor.isNull(i6)) {
								v5 = cursor.getString(i6);
							}
							if (i7 != -1 && !cursor.isNull(i7)) {
								v6 = cursor.getString(i7);
							}
							if (i8 != -1 && !cursor.isNull(i8)) {
								v7 = cursor.getString(i8);
							}

							DeliveryEntity entity = new DeliveryEntity(refId, v1, v2, v3, v4, v5, v6, v7);
							// delivery_id is not a constructor argument, so it is set afterwards,
							// and set to null when the column is NULL.
							if (i9 != -1) {
								Integer deliveryId = null;
								if (!cursor.isNull(i9)) {
									deliveryId = cursor.getInt(i9);
								}
								entity.setDeliveryId(deliveryId);
							}

							PhoneWithContact phone = null;
							String addrKey = null;
							// The address is read again for the lookup. A NULL address gives a
							// null contact, and so does an address for which phoneMap holds no
							// value.
							if (!cursor.isNull(i2)) {
								addrKey = cursor.getString(i2);
							}
							if (addrKey != null) {
								phone = (PhoneWithContact)phoneMap.get(addrKey);
							}

							out.add(new DeliveryApiHolder(entity, phone));
						}

						// Success is marked only after every row has been read, so endTransaction
						// commits. An exception skips this line.
						db.setTransactionSuccessful();
					} finally {
						cursor.close();
					}
				} finally {
					db.endTransaction();
				}

				// The list is never null when it is returned here. It is empty when the query
				// matched no rows.
				return out;
			}

			// Any kind other than 0 repeats exactly the read done in case 0.
			default: {
				FqdnHttpRequest _request = this.owner;
				RoomDatabase db = (RoomDatabase) _request.database;
				ArrayList out = null;
				db.beginTransaction();

				try {
					Cursor cursor = DBUtil.query(db, this.query, true);

					try {
						int i1 = CursorUtil.getColumnIndexOrThrow(cursor, "ref_message_id");
						int i2 = CursorUtil.getColumnIndexOrThrow(cursor, "address");
						int i3 = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_server_date");
						int i4 = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_local_date");
						int i5 = CursorUtil.getColumnIndexOrThrow(cursor, "delivery");
						int i6 = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_fallback_uuid");
						int i7 = CursorUtil.getColumnIndexOrThrow(cursor, "fail_reason");
						int i8 = CursorUtil.getColumnIndexOrThrow(cursor, "filter_reason");
						int i9 = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_id");
						f_2 phoneMap = new f_2(0);

						while(cursor.moveToNext()) {
							String addr = null;
							if (!cursor.isNull(i2)) {
								addr = cursor.getString(i2);
							}
							if (addr != null) {
								phoneMap.put(addr, null);
							}
						}

						cursor.moveToPosition(-1);
						_request.onAddresses(phoneMap);
						out = new ArrayList(cursor.getCount());

						while(cursor.moveToNext()) {
							String v1 = null;
							String v2 = null;
							String v3 = null;
							Integer v4 = null;
							String v5 = null;
							String v6 = null;
							String v7 = null;
							int refId = i1 == -1 ? 0 : cursor.getInt(i1);
							if (i2 != -1 && !cursor.isNull(i2)) {
								v1 = cursor.getString(i2);
							}
							if (i3 != -1 && !cursor.isNull(i3)) {
								v2 = cursor.getString(i3);
							}
							if (i4 != -1 && !cursor.isNull(i4)) {
								v3 = cursor.getString(i4);
							}
							if (i5 != -1 && !cursor.isNull(i5)) {
								v4 = cursor.getInt(i5);
							}
							if (i6 != -1 && !cursor.isNull(i6)) {
								v5 = cursor.getString(i6);
							}
							if (i7 != -1 && !cursor.isNull(i7)) {
								v6 = cursor.getString(i7);
							}
							if (i8 != -1 && !cursor.isNull(i8)) {
								v7 = cursor.getString(i8);
							}

							DeliveryEntity entity = new DeliveryEntity(refId, v1, v2, v3, v4, v5, v6, v7);
							if (i9 != -1) {
								Integer deliveryId = null;
								if (!cursor.isNull(i9)) {
									deliveryId = cursor.getInt(i9);
								}
								entity.setDeliveryId(deliveryId);
							}

							PhoneWithContact v_pwc = null;
							String addrKey = null;
							if (!cursor.isNull(i2)) {
								addrKey = cursor.getString(i2);
							}
							if (addrKey != null) {
								v_pwc = (PhoneWithContact)phoneMap.get(addrKey);
							}

							out.add(new DeliveryApiHolder(entity, v_pwc));
						}

						db.setTransactionSuccessful();
					} finally {
						cursor.close();
					}
				} finally {
					db.endTransaction();
				}

				return out;
			}
		}
	}
}
