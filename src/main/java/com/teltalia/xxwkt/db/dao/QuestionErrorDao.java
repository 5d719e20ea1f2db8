/*
 * Stores the questions a user answered wrongly in one SQLite table, questionerror, which is
 * reached through QuestionErrorOpenHelper. Every method asks the shared helper for a database
 * handle, runs one query, insert, update or delete keyed by qid or qclass, and closes the handle
 * before it returns, so no connection is kept between calls. The read methods copy rows into
 * QuestionItem objects by column position, so they depend on the table's column order: 1 to 7 hold
 * the question fields and cAnswer, 8 uAnswer, 9 the done flag, 10 answerState, 11 optionString and
 * 12 updatetime.
 */
package com.teltalia.xxwkt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltalia.xxwkt.base.BaseDao;
import com.teltalia.xxwkt.db.QuestionErrorOpenHelper;
import com.teltalia.xxwkt.domain.QuestionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题的业务处理类
 */
public class QuestionErrorDao extends BaseDao {

	private Context context;
	/**
	 * Shared by all methods; each call opens its own handle from it and closes that handle itself.
	 */
	private QuestionErrorOpenHelper helper;

	public QuestionErrorDao(Context context) {
		this.context = context;
		helper = new QuestionErrorOpenHelper(context);
	}

	/**
	 * 获得本地数据库中的所有数据
	 */
	public List<QuestionItem> getAll() {
		List<QuestionItem> list = new ArrayList<QuestionItem>();

		SQLiteDatabase db = helper.getReadableDatabase();
		// Newest first: the sort uses updatetime, the value that Add and update copy from the
		// item.
		Cursor cursor = db.query("questionerror", null, null, null, null, null,
				"updatetime DESC");
		while (cursor.moveToNext()) {
			QuestionItem item = new QuestionItem();
			item.setAnlyse(cursor.getString(1));
			item.setOpcount(cursor.getString(2));
			item.setQclass(cursor.getString(3));
			item.setQid(cursor.getString(4));
			item.setQtitle(cursor.getString(5));
			item.setQtype(cursor.getString(6));
			item.setCAnswer(cursor.getInt(7));

			// A null state becomes "bbbb" below, which is the value QuestionExecDao writes when it
			// resets user data.
			String answerState = cursor.getString(10);

			// Column 12 is read only here; the other readers leave updatetime unset.
			item.setUpdatetime(cursor.getLong(12));
			
			if (answerState == null) {
				answerState = "bbbb";
			}
			
			item.setAnswerState(answerState);
			item.setOptionString(cursor.getString(11));
			list.add(item);

		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 获得本地数据库中的某一科目下的所有数据
	 */
	public List<QuestionItem> getCategoryAll(String qclass) {
		List<QuestionItem> list = new ArrayList<QuestionItem>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// No ordering clause is given, and answerState is passed on as stored, so it may be null
		// here.
		Cursor cursor = db.query("questionerror", null, "qclass=?",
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
			// uAnswer is assigned to the field directly because the item has no setter call for it
			// here.
			item.uAnswer = cursor.getInt(8);

			item.setAnswerState(cursor.getString(10));
			item.setOptionString(cursor.getString(11));

			list.add(item);

		}
		cursor.close();
		db.close();
		return list;
	}

	/** 向数据库中添加一条错题 */
	public void Add(QuestionItem item) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Only the question content, cAnswer and updatetime are written, so uAnswer, answerState
		// and the done flag start at the table's defaults until update sets them.
		values.put("anlyse", item.getAnlyse());
		values.put("opcount", item.getOpcount());
		values.put("qclass", item.getQclass());
		values.put("qid", item.getQid());
		values.put("qtitle", item.getQtitle());
		values.put("qtype", item.getQtype());
		values.put("qtype", item.getQtype());
		values.put("cAnswer", item.getCAnswer());
		values.put("updatetime", item.getUpdatetime());

		values.put("optionString", item.getOptionString());

		// There is no duplicate check, so adding the same qid twice stores two rows; contains can
		// be called first to tell.
		db.insert("questionerror", null, values);
		db.close();
	}

	/**
	 * 判断本地是否已经保存了此条数据
	 * 
	 * @param item
	 *            问题项
	 */
	public boolean contains(QuestionItem item) {

		String qid = item.getQid();

		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("questionerror", null, "qid=?",
				new String[] { qid }, null, null, null);
		boolean result = false;

		// moveToNext returns true when at least one row has this qid, so two or more duplicates
		// also give true.
		result = cursor.moveToNext();

		cursor.close();
		db.close();

		return result;

	}

	/**
	 * 将数据库中的此条数据删除
	 * 
	 * @param item
	 *            问题项
	 */
	public void delete(QuestionItem item) {

		String qid = item.getQid();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Every row with this qid is removed, including any duplicates.
		db.delete("questionerror", "qid=?", new String[] { qid });

		db.close();

	}

	/**
	 * 以科目分类获得数据库中存储的数据集合
	 */
	public List<List<QuestionItem>> getCollectionCategoryList() {
		List<List<QuestionItem>> list = new ArrayList<List<QuestionItem>>();

		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("questionerror", null, null, null, null,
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
			item.uAnswer = cursor.getInt(8);

			item.setAnswerState(cursor.getString(10));
			item.setOptionString(cursor.getString(11));

		}
		cursor.close();
		db.close();
		return list;
	}

	@Override
	public void update(QuestionItem item, int dbNum) {
		String qid = item.getQid();

		// dbNum is not used; this DAO always writes to questionerror.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uAnswer", item.uAnswer);
		values.put("answerState", item.getAnswerState());
		values.put("updatetime", item.getUpdatetime());

		// Only uAnswer, answerState and updatetime change, so the question moves to the top of
		// getAll's newest-first order.
		db.update("questionerror", values, "qid=?", new String[] { qid });

		db.close();
	}

	@Override
	public QuestionItem getByQId(String qId, int dbNum) {

		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("questionerror", null, "qid=?",
				new String[] { qId }, null, null, null);

		// If no row matches, this new item is returned with none of the fields below set, so the
		// caller gets an object and not null.
		QuestionItem item = new QuestionItem();

		if (cursor.moveToNext()) {
			item.setAnlyse(cursor.getString(1));
			item.setOpcount(cursor.getString(2));
			item.setQclass(cursor.getString(3));
			item.setQid(cursor.getString(4));
			item.setQtitle(cursor.getString(5));
			item.setQtype(cursor.getString(6));
			item.setCAnswer(cursor.getInt(7));
			item.uAnswer = cursor.getInt(8);

			// Column 9 holds the done flag as an integer, and only 1 counts as done.
			item.setDone(cursor.getInt(9) == 1);

			item.setOptionString(cursor.getString(11));

			item.setFromDb(true);
		}

		cursor.close();
		db.close();
		return item;
	}
}
