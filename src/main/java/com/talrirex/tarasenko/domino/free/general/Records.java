/*
 * Persists records in one SQLite table: the constructor opens a writable database through the
 * nested helper, which creates the table on first use, and the same handle serves every delete,
 * insert and query until close() releases it.
 */
package com.talrirex.tarasenko.domino.free.general;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The class storing the player's records in a SQLite database.
 */
public class Records {

	private SQLiteDatabase db;

	private class RecordsHelper extends SQLiteOpenHelper {
		RecordsHelper(Context context) {
			super(context, "records.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "CREATE TABLE recordsData (_id INTEGER PRIMARY KEY AUTOINCREMENT, Time LONG, Score INTEGER,Date LONG); ";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change discards all stored records, since the table is dropped and
			// recreated empty.
			db.execSQL("DROP TABLE IF EXISTS recordsData");
			onCreate(db);
		}

	}

	public Records(Context ctx) {
		RecordsHelper rh = new RecordsHelper(ctx);
		db = rh.getWritableDatabase();
	}

	public int deleteAll() {

		return db.delete("recordsData", null, null);
	}

	public int deleteById(long id) {

		// Returns the number of rows removed, 0 if no row has that id.
		return db.delete("recordsData", "_id = ?",
						new String[] { String.valueOf(id) });
	}

	public void insertRecord(Record r) {

		// The record's own id is not written; SQLite assigns _id through AUTOINCREMENT.
		ContentValues vals = new ContentValues();
		vals.put("Time", r.getTime());
		vals.put("Score", r.getScore());
		vals.put("Date", r.getDate());
		db.insert("recordsData", null, vals);
	}

	public ArrayList<Record> getAllRecords() {
		// Columns: _id, Time, Score, Date
		Cursor c = db.query("recordsData", null, null, null, null, null, "_id");
		ArrayList<Record> res = new ArrayList<Record>();

		// Rows come back ordered by _id, so the list follows insertion order; an empty table
		// leaves the cursor after last and returns an empty list.
		c.moveToFirst();

		if (!c.isAfterLast()) {
			do {
				long id = c.getLong(0);
				Long time = c.getLong(1);
				int score = c.getInt(2);
				long date = c.getLong(3);

				res.add(new Record(id, time, score, date));

			} while (c.moveToNext());

		}
		c.close();
		return res;

	}

	public long getRecordCount() {
		Cursor c = db.query("recordsData", null, null, null, null, null, "_id");
		c.moveToLast();
		c.close();
		return c.getPosition() + 1;
	}

	public void close() {
		db.close();
	}
}
