package com.app.skzq.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database. It holds the table of the user's home channels, one row per channel
 * in tab order (see dao.ChannelDao and bean.ChannelManage).
 */
public class SQLHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "skzq.db";// 数据库名称
	public static final int VERSION = 1;// 数据库版本
	public static final String TABLE_CHANNEL = "channel";// 频道表
	public static final String ID = "id";// 主键, 即频道顺序
	public static final String NAME = "name";// 频道名称
	public static final String CHANNELID = "channelId";// 频道id

	public SQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHANNEL + " (" + ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + NAME + " TEXT, "
				+ CHANNELID + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists: nothing to upgrade.
	}
}
