/*
 * Stores and reads collected items in the mycollection table. Each Collection's fields are mapped
 * to columns on insert and read back by column position. Every method opens the database through
 * the helper and closes it before returning, and aid is the lookup key for contains and delete.
 */
package com.teltalia.xxwkt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltalia.xxwkt.db.MyCollectionOpenHelper;
import com.teltalia.xxwkt.domain.Collection;

import java.util.LinkedList;
import java.util.List;

public class CollectionDao {

    //操作数据库的工具
    private MyCollectionOpenHelper helper;

    //上下文
    private Context context;

    public CollectionDao(Context context) {
        this.context = context;
        // Creating the helper opens nothing; the database file and table appear on the first
        // getWritableDatabase or getReadableDatabase call.
        helper = new MyCollectionOpenHelper(context);
    }

    //添加数据
    public void Add(Collection collection) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", collection.title);
        values.put("type", collection.type);
        values.put("imageurl", collection.imageurl);
        values.put("_time", collection.time);
        values.put("url", collection.url);
        values.put("aid", collection.aid);
        values.put("downurl", collection.downurl);
        values.put("author", collection.author);
        values.put("updatetime", collection.updatetime);
        // The insert is unconditional, so adding an item whose aid is already stored makes a
        // second row; contains can be checked first to avoid that.
        db.insert("mycollection", null, values);
        db.close();
    }

    //删除数据
    public void delete(String aid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Removes every row with this aid, and the number of rows removed is printed.
        int delete = db.delete("mycollection", "aid=?", new String[]{aid});
        System.out.println(aid + "---------------------------" + delete);
        db.close();
    }

    //查询全部数据
    public List<Collection> getAll() {
        LinkedList<Collection> list = new LinkedList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Passing null for the columns selects all of them in table order, which the fixed indexes
        // below rely on: title is 1, aid is 6 and updatetime is 9.
        Cursor cursor = db.query("mycollection", null, null, null, null, null, null);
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
            // addFirst reverses the cursor order: rows read as A, B, C come back as C, B, A.
            list.addFirst(collection);
        }
        cursor.close();
        db.close();
        return list;
    }

    //查询数据库中是否包含某mycollection项
    public boolean contains(String aid) {
        boolean has = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "aid=?";
        Cursor cursor = db.query("mycollection", null, sql, new String[]{aid}, null, null, null);
        while (cursor.moveToNext()) {
            has = true;
            break;
        }
        cursor.close();
        db.close();
        return has;
    }

    //清除数据
    public void clear() {
        SQLiteDatabase db = helper.getReadableDatabase();
        db.delete("mycollection", null, null);
        db.close();
    }

}
