/*
 * Defines the SQLite database push with one table of the same name. PushDao keeps both messages
 * and pushes in it and tells them apart by the type column.
 */
package com.teltalia.xxwkt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushOpenHelper extends SQLiteOpenHelper {

	/**
	 * 
	 * @param context
	 *            因为需要操作数据库就必须得要一个可以操作数据库的对象 因为一个应用程序里面可能会有多个数据库所以需要有name来指定数据库
	 */

	public PushOpenHelper(Context context) {
		super(context, "push", null, 1);
	}

	/**
	 * 数据库创建的时候调用，初始化的时候需要执行的语句
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表
		String sql = "create table push(_id integer primary key autoincrement,title varchar(20),type"
				+ " integer,imageurl varchar(20),_time varchar(20),url varchar(20),category integer)";
		// PushDao reads type at cursor position 2 and category at 6, which matches this column
		// order.
		db.execSQL(sql);
	}

	/**
	 * 数据库升级的时候调用
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
