/*
 * Defines the SQLite database mycollection with one table of the same name, which CollectionDao
 * reads and writes. The table is created the first time getWritableDatabase or getReadableDatabase
 * opens the database.
 */
package com.teltalia.xxwkt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyCollectionOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * 
	 * @param context
	 * 				因为需要操作数据库就必须得要一个可以操作数据库的对象
	 * 				因为一个应用程序里面可能会有多个数据库所以需要有name来指定数据库
	 */

	public MyCollectionOpenHelper(Context context) {
		super(context, "mycollection", null, 1);
	}

	/**
	 * 数据库创建的时候调用，初始化的时候需要执行的语句
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建表
		String sql = "create table mycollection(_id integer primary key autoincrement,title varchar(20),type"
				+ " integer,imageurl varchar(20),_time varchar(20),url varchar(20),aid varchar(20),"
				+ "downurl varchar(20),author varchar(20),updatetime varchar(20))";
		// CollectionDao reads rows by column position, so this order fixes the indexes: title is
		// 1, type is 2 and so on through updatetime at 9.
		db.execSQL(sql);
	}

	/**
	 * 数据库升级的时候调用
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
