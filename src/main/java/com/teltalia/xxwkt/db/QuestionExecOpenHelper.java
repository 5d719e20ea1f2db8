/*
 * Defines the SQLite database questionexec with three tables that share the same question columns:
 * orderexec, randomexec and categoryexec. Each practice mode keeps its own rows in its own table.
 * All three tables are created together in onCreate the first time the database is opened.
 */
package com.teltalia.xxwkt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QuestionExecOpenHelper extends SQLiteOpenHelper {

	/**
	 * 
	 * @param context
	 *            因为需要操作数据库就必须得要一个可以操作数据库的对象
	 *            因为一个应用程序里面可能会有多个数据库所以需要有name来指定数据库
	 */

	public QuestionExecOpenHelper(Context context) {
		super(context, "questionexec", null, 1);
	}

	/**
	 * 数据库创建的时候调用，初始化的时候需要执行的语句
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表
		String orderSql = "create table orderexec(_id integer primary key autoincrement,anlyse char,opcount"
				+ " varchar(10),qclass varchar(10),qid varchar(10),qtitle varchar(50),qtype varchar(10),"
				+ "cAnswer integer,uAnswer integer,isDone integer,answerState varchar(10),optionString char"
				+ ")";
		// SQLiteOpenHelper runs onCreate inside a transaction. If any of the three statements
		// throws, none of the tables is kept, and creation is tried again on the next open.
		db.execSQL(orderSql);
		
		// The columns match orderexec position for position, so one cursor-index mapping can read
		// any of the three tables.
		String randomSql = "create table randomexec(_id integer primary key autoincrement,anlyse char,opcount"
				+ " varchar(10),qclass varchar(10),qid varchar(10),qtitle varchar(50),qtype varchar(10),"
				+ "cAnswer integer,uAnswer integer,isDone integer,answerState varchar(10),optionString char"
				+ ")";
		db.execSQL(randomSql);
		
		String categorySql = "create table categoryexec(_id integer primary key autoincrement,anlyse char,opcount"
				+ " varchar(10),qclass varchar(10),qid varchar(10),qtitle varchar(50),qtype varchar(10),"
				+ "cAnswer integer,uAnswer integer,isDone integer,answerState varchar(10),optionString char"
				+ ")";
		db.execSQL(categorySql);
	}

	/**
	 * 数据库升级的时候调用
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
