/*
 * Keeps a SQLite database file named history with one table, also named history. Each row holds an
 * item's title, type, image url, time, url, aid, download url, author and update time. The table
 * is created on the first open.
 */
package com.teltalia.xxwkt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * 
	 * @param context
	 * 				因为需要操作数据库就必须得要一个可以操作数据库的对象
	 * 				因为一个应用程序里面可能会有多个数据库所以需要有name来指定数据库
	 */

	public HistoryOpenHelper(Context context) {
		super(context, "history", null, 1);
	}

	/**
	 * 数据库创建的时候调用，初始化的时候需要执行的语句
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("db oncreate................");
		//创建表
		String sql = "create table history(_id integer primary key autoincrement,title varchar(20),type"
				+ " integer,imageurl varchar(20),_time varchar(20),url varchar(20),aid varchar(20),"
				+ "downurl varchar(20),author varchar(20),updatetime varchar(20))";
		// Queries that select all columns return them in this order, so _id is at position 0,
		// title at 1 and updatetime at 9.
		db.execSQL(sql);
	}

	/**
	 * 数据库升级的时候调用
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * 删除数据库
	 * @param context
	 * @return
	 */
	public boolean deleteDatabase(Context context){
		// Removes the whole file by name, with its table and rows; Context.deleteDatabase returns
		// true only when a file was deleted.
		return context.deleteDatabase("history");
	}

}
