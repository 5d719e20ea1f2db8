/*
 * Keeps the user's saved questions in the questioncollection table, keyed by qid. Add stores the
 * question itself, and update then writes the user's answer, answer state and done flag onto the
 * row with the same qid. getByQId, getAll and getCategoryAll read rows back by column position.
 * The two BaseDao overrides accept a dbNum but always use this single table, and each method opens
 * and closes the database itself.
 */
package com.teltalia.xxwkt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltalia.xxwkt.base.BaseDao;
import com.teltalia.xxwkt.db.QuestionCollectionOpenHelper;
import com.teltalia.xxwkt.domain.QuestionItem;

import java.util.ArrayList;
import java.util.List;

public class QuestionCollectionDao extends BaseDao {
	
	// 操作数据库的工具
	private QuestionCollectionOpenHelper helper;

	// 上下文
	private Context context;

	public QuestionCollectionDao(Context context) {
		this.context = context;
		helper = new QuestionCollectionOpenHelper(context);
	}

	/**
	 * Reads columns 1 to 7, plus answerState at 10 and optionString at 11; uAnswer and isDone are
	 * not set on these items.
	 */
	public List<QuestionItem> getAll() {
		List<QuestionItem> arrayList = new ArrayList<QuestionItem>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("questioncollection", null, null, null, null,
				null, null);
		while (cursor.moveToNext()) {
			QuestionItem item = new QuestionItem();
			item.setAnlyse(cursor.getString(1));
			item.setOpcount(cursor.getString(2));
			item.setQclass(cursor.getString(3));
			item.setQid(cursor.getString(4));
			item.setQtitle(cursor.getString(5));
			item.setQtype(cursor.getString(6));
			item.setCAnswer(cursor.getInt(7));
			
			String answerState = cursor.getString(10);// 答题状态
			// Add does not write answerState, so a row never passed to update has none, and a
			// fixed default string is used in its place.
			if (answerState == null) {
				answerState = "bbbb";
			}
			item.setAnswerState(answerState);
			item.setOptionString(cursor.getString(11));
			arrayList.add(item);
		}
		cursor.close();
		db.close();
		return arrayList;
	}
	
	public List<QuestionItem> getCategoryAll(String qclass) {
		List<QuestionItem> arrayList = new ArrayList<QuestionItem>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String where = "qclass=?";
		// Returns only the rows whose qclass equals the argument, in cursor order.
		Cursor cursor = db.query("questioncollection", null, where,
				new String[] { qclass }, null, null, null);
		while (cursor.moveToNext()) {
			QuestionItem item = new QuestionItem();
			item.setAnlyse(cursor.getString(1));
			item.setOpcount(cursor.getString(2));
			item.setQclass(cursor.getString(3));
			item.setQid(cursor.getString(4));
			item.setQtitle(cursor.getString(5));
			item.setQtype(cursor.getString(6));
			item.setCAnswer(cursor.getInt(7));
			item.uAnswer = cursor.getInt(8);
			// Unlike getAll, this passes a null answerState through as it is, and it fills uAnswer
			// from position 8.
			item.setAnswerState(cursor.getString(10));
			item.setOptionString(cursor.getString(11));
			arrayList.add(item);
		}
		cursor.close();
		db.close();
		return arrayList;
	}
	
	// 添加数据
	public void Add(QuestionItem item) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("anlyse", item.getAnlyse());
		values.put("opcount", item.getOpcount());
		values.put("qclass", item.getQclass());
		values.put("qid", item.getQid());
		values.put("qtitle", item.getQtitle());
		values.put("qtype", item.getQtype());
		values.put("qtype", item.getQtype());
		values.put("cAnswer", item.getCAnswer());
		values.put("optionString", item.getOptionString());
		// uAnswer, isDone and answerState stay null until update is called. The insert does not
		// check qid, so adding a stored question twice makes two rows unless contains is checked
		// first.
		db.insert("questioncollection", null, values);
		db.close();
	}
	
	// 查询数据库中是否包含某qquestion项
	public boolean contains(QuestionItem item) {
		boolean has = false;
		String qid = item.getQid();
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "qid=?";
		Cursor cursor = db.query("questioncollection", null, sql,
				new String[] { qid }, null, null, null);
		while (cursor.moveToNext()) {
			has = true;
			break;
		}
		cursor.close();
		db.close();
		return has;
	}

	public void delete(QuestionItem item) {
		String qid = item.getQid();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Removes every row with this qid.
		db.delete("questioncollection", "qid=?",
				new String[] { qid });
		db.close();
	}
	
	public void update(QuestionItem item) {
		String qid = item.getQid();
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("answerState", item.getAnswerState());
		values.put("uAnswer", item.uAnswer);
		// isDone is stored as 1 or 0, and getByQId turns it back into a boolean with == 1.
		values.put("isDone", item.isDone() ? 1 : 0);
		db.update("questioncollection", values, "qid=?", new String[] { qid });
		db.close();
	}
	@Override
	public void update(QuestionItem item, int dbNum) {
		String qid = item.getQid();
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uAnswer", item.uAnswer);
		values.put("answerState", item.getAnswerState());
		values.put("isDone", item.isDone() ? 1 : 0);
		db.update("questioncollection", values, "qid=?", new String[] { qid });
		db.close();
	}
	@Override
	public QuestionItem getByQId(String qId, int dbNum) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("questioncollection", null, "qid=?",
				new String[] { qId }, null, null, null);
		// The item is created before the lookup, so a qid with no matching row still yields a
		// non-null item. That item has nothing read from the table and fromDb not set.
		QuestionItem item = new QuestionItem();
		// Only the first matching row is read.
		if (cursor.moveToNext()) {
			item.setAnlyse(cursor.getString(1));
			item.setOpcount(cursor.getString(2));
			item.setQclass(cursor.getString(3));
			item.setQid(cursor.getString(4));
			item.setQtitle(cursor.getString(5));
			item.setQtype(cursor.getString(6));
			item.setCAnswer(cursor.getInt(7));
			item.uAnswer = cursor.getInt(8);
			item.setDone(cursor.getInt(9) == 1);
			item.setAnswerState(cursor.getString(10));
			item.setOptionString(cursor.getString(11));
			item.setFromDb(true);
		}
		cursor.close();
		db.close();
		return item;
	}
}
