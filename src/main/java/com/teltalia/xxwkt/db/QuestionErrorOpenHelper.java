/*
 * Defines the SQLite database questionerror with one table of question rows that also carries an
 * updatetime column. At version 2, a file still at version 1 gains that column through onUpgrade.
 */
package com.teltalia.xxwkt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 错题库
 *
 */
public class QuestionErrorOpenHelper extends SQLiteOpenHelper {

	/**
	 * 
	 * @param context
	 *            因为需要操作数据库就必须得要一个可以操作数据库的对象
	 *            因为一个应用程序里面可能会有多个数据库所以需要有name来指定数
	 *            据库
	 */

	public QuestionErrorOpenHelper(Context context) {
		super(context, "questionerror", null, 2);
	}

	/**
	 * 数据库创建的时候调用，初始化的时候需要执行的语句
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表
		String sql = "create table questionerror(_id integer primary key autoincrement,anlyse char,opcount"
				+ " varchar(10),qclass varchar(10),qid varchar(10),qtitle varchar(50),qtype varchar(10),"
				+ "cAnswer integer,uAnswer integer,isDone boolean,answerState varchar(10),optionString char,updatetime long"
				+ ")";
		db.execSQL(sql);
	}

	/**
	 * 数据库升级的时候调用
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// A fresh file already gets updatetime from onCreate, so this statement only adds it
			// to a file still at version 1.
			db.execSQL("alter table questionerror add updatetime long");
		} catch (Exception e) {
			// A failure, such as the column already being present, is printed and swallowed, so
			// the helper still records version 2 and opening continues.
			e.printStackTrace();
		}
	}

}
