/*
 * Defines the SQLite database questiontemp with a single table, tempexec, which uses the same
 * question columns as the practice tables and is created on the first open.
 */
package com.teltalia.xxwkt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QuestionTempOpenHelper extends SQLiteOpenHelper {

	/**
	 * 
	 * @param context
	 *            因为需要操作数据库就必须得要一个可以操作数据库的对象
	 *            因为一个应用程序里面可能会有多个数据库所以需要有name来指定数据库
	 */

	public QuestionTempOpenHelper(Context context) {
		super(context, "questiontemp", null, 1);
	}

	/**
	 * 数据库升级的时候调用
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表
		String tempSql = "create table tempexec(_id integer primary key autoincrement,anlyse char,opcount"
				+ " varchar(10),qclass varchar(10),qid varchar(10),qtitle varchar(50),qtype varchar(10),"
				+ "cAnswer integer,uAnswer integer,isDone integer,answerState varchar(10),optionString char"
				+ ")";
		// Column positions match the practice tables: qid is at 4, uAnswer at 8, isDone at 9 and
		// answerState at 10.
		db.execSQL(tempSql);		
	}

}
