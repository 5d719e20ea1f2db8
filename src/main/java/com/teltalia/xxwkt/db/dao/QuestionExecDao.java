/*
 * Keeps the pre-exam redo question sets in three SQLite tables that share one database; each call
 * picks its table with dbNum. Every public method first calls setTableName, which stores the
 * chosen table in a field. It then opens a handle from the shared helper, runs one statement on
 * that table and closes the handle. Rows are copied into QuestionItem by column position. In
 * answerState, "bbbb" is the reset value that clearUserData writes and that getDoneCount leaves
 * out. A 'w' or 'm' anywhere in it puts the row into getErrorData's results.
 */
package com.teltalia.xxwkt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltalia.xxwkt.base.BaseDao;
import com.teltalia.xxwkt.db.QuestionExecOpenHelper;
import com.teltalia.xxwkt.domain.QuestionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 考前重做数据库对应的操作类
 */
public class QuestionExecDao extends BaseDao {

	/**
	 * Shared by all methods; all three tables are reached through this one helper.
	 */
	private QuestionExecOpenHelper helper;
	/**
	 * All queries read the table name from this field, so every public method calls setTableName
	 * before touching the database.
	 */
	private String tableName;

	/**
	 * The constructor chooses no table; tableName stays null until the first call with 0, 1 or 2.
	 */
	public QuestionExecDao(Context context) {
		helper = new QuestionExecOpenHelper(context);
	}

	/** 根据编号选择要操作的表：0 顺序，1 随机，2 分类 */
	private void setTableName(int dbNum) {
		// Any other number leaves tableName as it was. The call then works on the table chosen by an
		// earlier call, or on a null table name if none was chosen yet.
		switch (dbNum) {
		case 0:
			tableName = "orderexec";
			break;
		case 1:
			tableName = "randomexec";
			break;
		case 2:
			tableName = "categoryexec";
			break;

		default:
			break;
		}

	}

	/**
	 * 获得本地数据库中的所有数据
	 */
	public List<QuestionItem> getAll(int dbNum) {
		// This call has to come first, because the query below reads tableName.
		setTableName(dbNum);
		List<QuestionItem> list = new ArrayList<QuestionItem>();

		SQLiteDatabase db = helper.getReadableDatabase();
		
		Cursor cursor = db.query(tableName, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			QuestionItem item = new QuestionItem();
			item.setAnlyse(cursor.getString(1));
			item.setOpcount(cursor.getString(2));
			item.setQclass(cursor.getString(3));
			item.setQid(cursor.getString(4));
			item.setQtitle(cursor.getString(5));
			item.setQtype(cursor.getString(6));
			item.setCAnswer(cursor.getInt(7));

			int uAnswer = cursor.getInt(8);
			String answerState = cursor.getString(10);
			if (answerState == null) {
				answerState = "bbbb";
			}

			// Both sides are ints read from columns 7 and 8: with cAnswer 3, a stored uAnswer of 3
			// gives true and 0 gives false.
			boolean isRight = uAnswer == item.getCAnswer();
			item.setIsRight(isRight);
			item.setAnswerState(answerState);
			item.setOptionString(cursor.getString(11));
			// Rows from getAll and getErrorData are marked fromDb, and rows from getCategoryAll
			// are not.
			item.setFromDb(true);
			list.add(item);

		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 获得本地数据库中的某一科目下的所有数据
	 */
	public List<QuestionItem> getCategoryAll(int dbNum, String qclass) {
		setTableName(dbNum);
		List<QuestionItem> list = new ArrayList<QuestionItem>();

		SQLiteDatabase db = helper.getReadableDatabase();
		
		Cursor cursor = db.query(tableName, null, "qclass=?",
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

			int uAnswer = cursor.getInt(8);
			String answerState = cursor.getString(10);
			// This reader also turns an empty string into "bbbb", while the other readers do this
			// only for null.
			if (answerState == null || answerState.isEmpty()) {
				answerState = "bbbb";
			}

			boolean isRight = uAnswer == item.getCAnswer();
			item.setIsRight(isRight);
			item.setAnswerState(answerState);
			item.setOptionString(cursor.getString(11));

			list.add(item);

		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Unlike the wrong-answer table, the user's answer, the done flag and answerState are stored
	 * along with the question here.
	 */
	public void Add(QuestionItem item, int dbNum) {
		setTableName(dbNum);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("anlyse", item.getAnlyse());
		values.put("opcount", item.getOpcount());
		values.put("qclass", item.getQclass());
		values.put("qid", item.getQid());
		values.put("qtitle", item.getQtitle());
		values.put("qtype", item.getQtype());
		values.put("cAnswer", item.getCAnswer());
		values.put("uAnswer", item.uAnswer);
		// The boolean is stored as 1 or 0, and getByQId reads it back as true only for 1.
		values.put("isDone", item.isDone() ? 1 : 0);
		values.put("answerState", item.getAnswerState());
		values.put("optionString", item.getOptionString());
		db.insert(tableName, null, values);
		db.close();
	}

	public boolean contains(QuestionItem item, int dbNum) {
		setTableName(dbNum);
		String qid = item.getQid();

		SQLiteDatabase db = helper.getReadableDatabase();
		
		Cursor cursor = db.query(tableName, null, "qid=?",
				new String[] { qid }, null, null, null);
		boolean result = false;

		// moveToNext returns true when at least one row in the chosen table has this qid.
		result = cursor.moveToNext();

		cursor.close();
		db.close();

		return result;

	}

	public void delete(QuestionItem item, int dbNum) {
		setTableName(dbNum);

		String qid = item.getQid();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Every row with this qid in the chosen table is removed, including duplicates.
		db.delete(tableName, "qid=?", new String[] { qid });

		db.close();

	}

	/**
	 * 删除本地数据库中的所有数据
	 */
	public void clear(int dbNum) {
		setTableName(dbNum);

		SQLiteDatabase db = helper.getReadableDatabase();
		// A null where clause deletes every row and keeps the table.
		db.delete(tableName, null, null);
		db.close();
	}

	/**
	 * 删除本地数据库中某一科目下的所有数据
	 */
	public void clearCategory(int dbNum,String qClass) {
		setTableName(dbNum);

		SQLiteDatabase db = helper.getReadableDatabase();
		// Only rows whose qclass equals qClass are deleted, so the other subjects stay as they
		// are.
		db.delete(tableName, "qclass=?", new String[] { qClass });
		db.close();
	}

	@Override
	public void update(QuestionItem item, int dbNum) {
		setTableName(dbNum);
		String qid = item.getQid();

		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uAnswer", item.uAnswer);
		values.put("answerState", item.getAnswerState());
		values.put("isDone", item.isDone() ? 1 : 0);

		// Only uAnswer, answerState and isDone change; the question text and cAnswer stay as
		// stored.
		db.update(tableName, values, "qid=?", new String[] { qid });

		db.close();
	}

	/**
	 * 清空用户数据
	 * 
	 * @param dbNum
	 */
	public void clearUserData(int dbNum) {
		// The questions are kept and only the answers are reset. Afterwards every row holds
		// "bbbb", so getDoneCount returns 0 and getErrorData returns an empty list, because "bbbb"
		// has neither 'w' nor 'm'.
		setTableName(dbNum);

		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uAnswer", 0);
		values.put("answerState", "bbbb");
		values.put("isDone", 0);

		db.update(tableName, values, null, null);

		db.close();
	}

	/**
	 * 清空某一科目下的用户数据
	 * 
	 * @param dbNum
	 */
	public void clearUserData(int dbNum, String qclass) {
		setTableName(dbNum);

		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uAnswer", 0);
		values.put("answerState", "bbbb");
		values.put("isDone", 0);

		// This does the same reset as the overload above, but only for rows whose qclass matches.
		db.update(tableName, values, "qclass=?", new String[] { qclass });

		db.close();
	}

	/**
	 * 获得本地数据库中答错的数据
	 */
	public List<QuestionItem> getErrorData(int dbNum) {
		setTableName(dbNum);
		List<QuestionItem> list = new ArrayList<QuestionItem>();

		SQLiteDatabase db = helper.getReadableDatabase();
		
		// A state such as "bwbb" or "bbmb" matches and "bbbb" does not. SQLite's LIKE ignores
		// ASCII case, so 'W' and 'M' match as well, and a NULL state never matches.
		Cursor cursor = db.query(tableName, null, "answerState like '%w%' or answerState like '%m%'", null, null, null, null);
		while (cursor.moveToNext()) {
			QuestionItem item = new QuestionItem();
			item.setAnlyse(cursor.getString(1));
			item.setOpcount(cursor.getString(2));
			item.setQclass(cursor.getString(3));
			item.setQid(cursor.getString(4));
			item.setQtitle(cursor.getString(5));
			item.setQtype(cursor.getString(6));
			item.setCAnswer(cursor.getInt(7));

			int uAnswer = cursor.getInt(8);
			String answerState = cursor.getString(10);
			if (answerState == null) {
				answerState = "bbbb";
			}

			boolean isRight = uAnswer == item.getCAnswer();
			item.setIsRight(isRight);
			item.setAnswerState(answerState);
			item.setOptionString(cursor.getString(11));
			item.setFromDb(true);
			list.add(item);

		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 获得本地数据库中某一科目下的错误记录
	 */
	public List<QuestionItem> getErrorData(int dbNum, String qClass) {
		setTableName(dbNum);

		List<QuestionItem> list = new ArrayList<QuestionItem>();

		SQLiteDatabase db = helper.getReadableDatabase();

		// The parentheses are needed because AND binds tighter than OR; without them the qclass
		// filter would apply only to the 'm' test.
		Cursor cursor = db.query(tableName, null,
				"(answerState like '%w%' or answerState like '%m%') and qclass =?",
		new String[]{ qClass }, null, null, null);
		while (cursor.moveToNext()) {
			QuestionItem item = new QuestionItem();
			item.setAnlyse(cursor.getString(1));
			item.setOpcount(cursor.getString(2));
			item.setQclass(cursor.getString(3));
			item.setQid(cursor.getString(4));
			item.setQtitle(cursor.getString(5));
			item.setQtype(cursor.getString(6));
			item.setCAnswer(cursor.getInt(7));

			int uAnswer = cursor.getInt(8);
			String answerState = cursor.getString(10);
			if (answerState == null) {
				answerState = "bbbb";
			}

			boolean isRight = uAnswer == item.getCAnswer();
			item.setIsRight(isRight);
			item.setAnswerState(answerState);
			item.setOptionString(cursor.getString(11));
			item.setFromDb(true);
			list.add(item);

		}
		cursor.close();
		db.close();
		return list;
		
	}

	/** 统计已作答的题目数量 */
	public int getDoneCount(int dbNum) {
		setTableName(dbNum);

		int count = 0;

		SQLiteDatabase db = helper.getReadableDatabase();
		// A NULL answerState is not counted, because NULL <> 'bbbb' is not true in SQL: the states
		// "bbbb", "bwbb" and NULL give a count of 1.
		Cursor cursor = db.query(tableName, null, "answerState <> ?",
				new String[] { "bbbb" }, null, null, null);
		// The count comes from walking the cursor, one increment for each matching row.
		while (cursor.moveToNext()) {
			count++;
		}
		cursor.close();
		db.close();

		return count;
	}

	@Override
	public QuestionItem getByQId(String qId, int dbNum) {
		setTableName(dbNum);

		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(tableName, null, "qid=?",
				new String[] { qId }, null, null, null);

		// If no row matches, this new item is returned with no fields set and fromDb left as
		// constructed.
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

			// Column 9 is the isDone value that Add and update write as 1 or 0.
			item.setDone(cursor.getInt(9) == 1);

			item.setOptionString(cursor.getString(11));
			
			item.setFromDb(true);
		}

		cursor.close();
		db.close();
		return item;
	}

}
