/*
 * Keeps a history of viewed items in the myhistory table, one row per aid. Add updates an existing
 * row or inserts a new one and reports which it did. getAll returns the rows ordered by _time with
 * the latest first, delete removes one aid and clear removes everything.
 */
package com.teltalia.xxwkt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltalia.xxwkt.db.MyHistoryOpenHelper;
import com.teltalia.xxwkt.domain.Collection;

import java.util.LinkedList;
import java.util.List;

public class HistoryDao {

    //操作数据库的工具
    private MyHistoryOpenHelper helper;

    //上下文
    private Context context;

    public HistoryDao(Context context) {
        this.context = context;
        helper = new MyHistoryOpenHelper(context);
    }

    //添加数据，已存在则更新；新插入时返回true
    public boolean Add(Collection collection) {
        // The result stays false on the update path, so callers learn only whether a new aid was
        // recorded.
        boolean result = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", collection.title);
        values.put("type", collection.type);
        values.put("imageurl", collection.imageurl);
        values.put("_time", collection.time);
        values.put("url", collection.url);
        values.put("downurl", collection.downurl);
        values.put("author", collection.author);
        values.put("updatetime", collection.updatetime);
        // contains does not close its database, and the helper hands back the same open instance,
        // so db is still open for the write that follows.
        if (contains(collection.aid)) {
            // aid is left out of values because the where clause already matches it; every other
            // column is overwritten with the new item's values.
            db.update("myhistory", values, "aid=?",
                    new String[] { collection.aid });
            db.close();
        } else {
            // A new row needs its key column, so aid is added only on this path.
            values.put("aid", collection.aid);
            db.insert("myhistory", null, values);
            db.close();
            result = true;
        }

        return result;
    }

    // 删除数据
    public void delete(String aid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        int delete = db.delete("myhistory", "aid=?", new String[] { aid });
        System.out.println(aid + "---------------------------" + delete);
        db.close();
    }

    //查询全部数据
    public List<Collection> getAll() {
        LinkedList<Collection> list = new LinkedList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("myhistory", null, null, null, null, null,
                "_time asc");
        while (cursor.moveToNext()) {
            Collection collection = new Collection();
            collection.title = cursor.getString(1);
            collection.type = cursor.getInt(2);
            collection.imageurl = cursor.getString(3);
            collection.time = cursor.getString(4);
            collection.url = cursor.getString(5);
            collection.aid = cursor.getString(6);
            collection.downurl = cursor.getString(7);
            collection.author = cursor.getString(8);
            collection.updatetime = cursor.getString(9);
            list.addFirst(collection);
        }

        cursor.close();
        db.close();
        return list;
    }

    //查询数据库中是否包含某myhistory项
    public boolean contains(String aid) {
        boolean has = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "aid=?";
        Cursor cursor = db.query("myhistory", null, sql, new String[] { aid },
                null, null, null);
        // The result becomes true once any row has this aid, and the break leaves the loop after
        // the first match.
        while (cursor.moveToNext()) {
            has = true;
            break;
        }

        cursor.close();
        return has;
    }

    //清除数据
    public void clear() {
        SQLiteDatabase db = helper.getReadableDatabase();
        db.delete("myhistory", null, null);
        db.close();
    }

}
