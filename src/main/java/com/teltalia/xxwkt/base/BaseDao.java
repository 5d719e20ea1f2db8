/*
 * Declares question-bank storage: update an item, or fetch one by qid, both scoped by type.
 */
package com.teltalia.xxwkt.base;

import com.teltalia.xxwkt.domain.QuestionItem;

public abstract class BaseDao {
	// 修改题库
	public abstract void update(QuestionItem item, int type);
	// 根据主键查询题库
	public abstract QuestionItem getByQId(String qid, int type);
}
