/*
 * Stores the home channels in SQLite through the shared helper. addCache appends a row,
 * updateCache and deleteCache change the rows a where clause matches, and clearFeedTable empties
 * the table. Reads take whole SQL text, so callers choose columns and order; listCache builds
 * every row and viewCache returns only the first.
 */
package com.app.skzq.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.skzq.bean.ChannelItem;
import com.app.skzq.db.SQLHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The channel table of {@link SQLHelper}. viewCache and listCache run a whole SQL query whose
 * values are bound from whereValue; each row comes back as a map of column name to text.
 */
public class ChannelDao implements ChannelDaoInface {
	/**
	 * Each call asks the helper for the database again instead of holding one open.
	 */
	private SQLHelper helper;

	public ChannelDao(SQLHelper helper) {
		this.helper = helper;
	}

	@Override
	public boolean addCache(ChannelItem item) {
		ContentValues values = new ContentValues();
		values.put(SQLHelper.NAME, item.getName());
		values.put(SQLHelper.CHANNELID, item.getChannelId());
		// insert returns -1 on failure; the id column is left out so SQLite numbers it, and rows
		// keep their insertion order.
		return helper.getWritableDatabase().insert(SQLHelper.TABLE_CHANNEL, null, values) != -1;
	}

	@Override
	public boolean updateCache(ContentValues values, String where,
			String[] whereValue) {
		// True only when at least one row matched; a null where updates every row.
		return helper.getWritableDatabase().update(SQLHelper.TABLE_CHANNEL, values, where, whereValue) > 0;
	}

	@Override
	public boolean deleteCache(String where, String[] whereValue) {
		return helper.getWritableDatabase().delete(SQLHelper.TABLE_CHANNEL, where, whereValue) > 0;
	}

	@Override
	public Map<String, String> viewCache(String sql, String[] whereValue) {
		List<Map<String, String>> rows = listCache(sql, whereValue);
		// An empty map, never null, when the query finds nothing; any further rows are read and
		// dropped.
		return rows.isEmpty() ? new HashMap<String, String>() : rows.get(0);
	}

	@Override
	public List<Map<String, String>> listCache(String sql, String[] whereValue) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, whereValue);
		try {
			while (cursor.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// A NULL column becomes a null value, and a repeated column name overwrites
					// the earlier value.
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	@Override
	public void clearFeedTable() {
		helper.getWritableDatabase().delete(SQLHelper.TABLE_CHANNEL, null, null);
	}
}
