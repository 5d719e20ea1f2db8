/*
 * Defines the SQLite database questioncollection with one table of saved questions. Each row holds
 * the question text, its options, the correct answer, the user's answer and the answer state, and
 * QuestionCollectionDao reads these by column position.
 */
package com.teltalia.xxwkt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QuestionCollectionOpenHelper extends SQLiteOpenHelper {

	/**
	 * 
	 * @param context
	 *            因为需要操作数据库就必须得要一个可以操作数据库的对象
	 *            因为一个应用程序里面可能会有多个数据库所以需要有name来指定数据库
	 */

	public QuestionCollectionOpenHelper(Context context) {
		super(context, "questioncollection", null, 1);
	}

	/**
	 * 数据库创建的时候调用，初始化的时候需要执行的语句
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表
		String sql = "create table questioncollection(_id integer primary key autoincrement,anlyse char,opcount"
				+ " varchar(10),qclass varchar(10),qid varchar(10),qtitle varchar(50),qtype varchar(10),"
				+ "cAnswer integer,uAnswer integer,isDone boolean,answerState varchar(10),optionString char"
				+ ")";
		// isDone is declared boolean, which SQLite treats as numeric; the DAO writes 1 or 0 and
		// reads the value back with getInt.
		db.execSQL(sql);
	}

	/**
	 * 数据库升级的时候调用
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
