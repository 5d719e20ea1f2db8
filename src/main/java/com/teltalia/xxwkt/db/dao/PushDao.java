/*
 * Keeps two kinds of entries in the push table and tells them apart by the type column. addMessage
 * writes type 1 with image, url and category, while addPush writes type 2 with only title and
 * time. getMessage and getPush read the whole table and keep only rows of their own type. Add and
 * getAll handle rows as Collection objects without category. Each method opens the database and
 * closes it before returning, and url is the key for contains and delete.
 */
package com.teltalia.xxwkt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltalia.xxwkt.db.PushOpenHelper;
import com.teltalia.xxwkt.domain.Collection;
import com.teltalia.xxwkt.domain.Push;

import java.util.LinkedList;
import java.util.List;

public class PushDao {

    //操作数据库的工具
    private PushOpenHelper helper;

    //上下文
    private Context context;

    public PushDao(Context context) {
        this.context = context;
        helper = new PushOpenHelper(context);
    }

    //添加数据
    public void Add(Collection collection) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", collection.title);
        values.put("type", collection.type);
        values.put("imageurl", collection.imageurl);
        values.put("_time", collection.time);
        // Only the columns shared with Collection are written, so category stays null and type
        // comes from the item.
        values.put("url", collection.url);
        db.insert("push", null, values);
        db.close();
    }

    //添加消息
    public void addMessage(Push push) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", push.title);
        // The string 1 goes into an integer-typed column, so SQLite stores it as the number 1, and
        // the check getInt(2) == 1 in getMessage picks these rows.
        values.put("type", "1");
        values.put("imageurl", push.imageurl);
        values.put("_time", push.time);
        values.put("url", push.url);
        values.put("category", push.category);
        db.insert("push", null, values);
        db.close();
    }

    //添加推送
    public void addPush(Push push) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", push.title);
        // imageurl, url and category stay null, and getPush reads back only title and time.
        values.put("type", "2");
        values.put("_time", push.time);
        db.insert("push", null, values);
        db.close();
    }

    //删除数据
    public void delete(String url) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Every row with this url is removed, whether it is a message or a Collection row, and the
        // count removed is printed.
        int delete = db.delete("push", "url=?", new String[]{url});
        System.out.println(url + "---------------------------" + delete);
        db.close();
    }

    //查询全部数据
    public List<Collection> getAll() {
        LinkedList<Collection> list = new LinkedList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        //1是消息 2是推送
        Cursor cursor = db.query("push", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            Collection collection = new Collection();
            collection.title = cursor.getString(1);
            collection.type = cursor.getInt(2);
            collection.imageurl = cursor.getString(3);
            collection.time = cursor.getString(4);
            collection.url = cursor.getString(5);
            list.addFirst(collection);
        }
        cursor.close();
        db.close();
        return list;
    }

    //查询全部消息
    public List<Push> getMessage() {
        LinkedList<Push> list = new LinkedList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("push", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Position 2 holds type; only messages, which have type 1, are kept, and their
            // category is read from position 6.
            if (cursor.getInt(2) == 1) {
                Push push = new Push();
                push.title = cursor.getString(1);
                push.category = cursor.getInt(6);
                push.imageurl = cursor.getString(3);
                push.time = cursor.getString(4);
                push.url = cursor.getString(5);
                list.addFirst(push);
            }
        }
        cursor.close();
        db.close();
        return list;
    }

    //查询全部推送
    public List<Push> getPush() {
        LinkedList<Push> list = new LinkedList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("push", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Only pushes, which have type 2, pass this check; their other columns are null, so
            // just title and time are copied.
            if (cursor.getInt(2) == 2) {
                Push push = new Push();
                push.title = cursor.getString(1);
                push.time = cursor.getString(4);
                list.addFirst(push);
            }
        }
        cursor.close();
        db.close();
        return list;
    }

    //查询数据库中是否包含某push项
    public boolean contains(String url) {
        boolean has = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "url=?";
        Cursor cursor = db.query("push", null, sql, new String[]{url}, null, null,
                null);
        // One matching url is enough, so the loop exits at the first row.
        while (cursor.moveToNext()) {
            has = true;
            break;
        }
        cursor.close();
        db.close();
        return has;
    }


}
