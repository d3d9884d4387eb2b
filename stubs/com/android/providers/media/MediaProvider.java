/*
 * Stand-in for the phone's media provider, as apps with legacy storage see it: one in-memory
 * SQLite table of audio rows, which answers .../audio/media and .../audio/media/<id> for the
 * internal and the external volume alike. The start and the tests register it over authority
 * "media".
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaProvider extends ContentProvider {

	private static final String TABLE = "audio";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// The table is in memory only, so its rows last as long as this provider instance, unlike
		// the real provider, which keeps its database on disk.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " _data TEXT, title TEXT, title_key TEXT, mime_type TEXT,"
				+ " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)");
		return true;
	}

	/** A row's uri (<volume>/audio/media/<id>) narrows the selection to that row. */
	private static boolean isRow(Uri uri) {
		return uri.getPathSegments().size() > 3;
	}

	private static String where(Uri uri, String selection) {
		return isRow(uri) ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		return isRow(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs,
				new String[] { uri.getLastPathSegment() }) : selectionArgs;
	}

	/** The sort key that RingtoneManager orders by follows the title. */
	private static ContentValues withTitleKey(ContentValues values) {
		values = new ContentValues(values);
		if (values.containsKey("title")) {
			values.put("title_key", values.getAsString("title").toLowerCase());
		}
		return values;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(TABLE, projection, where(uri, selection), args(uri, selectionArgs), null,
				null, sortOrder);
	}

	/** RingtoneManager takes a default only when the row's type is audio or video. */
	@Override
	public String getType(Uri uri) {
		// A collection uri gives null here, whereas the real provider answers with the audio
		// directory type.
		if (!isRow(uri)) {
			return null;
		}
		try (Cursor c = query(uri, new String[] { "mime_type" }, null, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(TABLE, null, withTitleKey(values)));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(TABLE, withTitleKey(values), where(uri, selection),
				args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(TABLE, where(uri, selection), args(uri, selectionArgs));
	}
}
