/*
 * Defines the SQLite database myhistory, whose single table has the same columns as the collection
 * table. HistoryDao uses it to record viewed items keyed by aid. The table is created on the first
 * open, and deleteDatabase removes the whole file.
 */
package com.teltalia.xxwkt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyHistoryOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * 
	 * @param context
	 * 				因为需要操作数据库就必须得要一个可以操作数据库的对象
	 * 				因为一个应用程序里面可能会有多个数据库所以需要有name来指定数据库
	 */

	public MyHistoryOpenHelper(Context context) {
		super(context, "myhistory", null, 1);
	}

	/**
	 * 数据库创建的时候调用，初始化的时候需要执行的语句
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("db oncreate................");
		//创建表
		String sql = "create table myhistory(_id integer primary key autoincrement,title varchar(20),type"
				+ " integer,imageurl varchar(20),_time varchar(20),url varchar(20),aid varchar(20),"
				+ "downurl varchar(20),author varchar(20),updatetime varchar(20))";
		// HistoryDao maps cursor positions 1 to 9 onto these columns, so reordering them would
		// shift every value it reads.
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
		return context.deleteDatabase("myhistory");
	}

}
