/*
 * Lists the saved collection records from CollectionDao and opens each one in the screen that
 * matches its type. The adapter is built on the same list object that onResume and the clear
 * action empty and refill in place, so notifyDataSetChanged is enough to show new contents.
 * Clearing asks for confirmation in a MyDialog first.
 */
package com.teltalia.xxwkt.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.adapter.CollectionAdapter;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.db.dao.CollectionDao;
import com.teltalia.xxwkt.domain.Collection;
import com.teltalia.xxwkt.domain.VLesson;
import com.teltalia.xxwkt.domain.VLesson.VLessonItem;
import com.teltalia.xxwkt.utils.MyDialog;
import com.umeng.message.PushAgent;

import java.util.List;

public class CollectionActivity extends Activity implements View.OnClickListener {

	private ListView lv;
	private ImageView iv_back;
	/**
	 * Shared with the adapter; replace its contents rather than reassigning it, or the adapter
	 * keeps showing the old list.
	 */
	private List<Collection> list;
	private CollectionAdapter adapter;
	private CollectionDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_collection);
		PushAgent.getInstance(this).onAppStart();

		lv = (ListView) findViewById(R.id.lv_collection);
		iv_back = (ImageView) findViewById(R.id.banner_back);

		iv_back.setOnClickListener(this);
		findViewById(R.id.tv_delete).setOnClickListener(this);

		dao = new CollectionDao(this);
		list = dao.getAll();
		System.out.println(list);
		adapter = new CollectionAdapter(CollectionActivity.this, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Type 1 goes to the lesson page with its URL, and the item travels through
				// MyApp.myApp.object rather than the Intent.
				if (list.get(position).type == 1) {
					Intent intent = new Intent(getApplicationContext(),
							VLessonDetailActivity.class);
					intent.putExtra("htmlurl", list.get(position).url);
					// VLessonItem is an inner class, so it needs a VLesson instance to be created.
					VLessonItem item = new VLesson().new VLessonItem();
					item.title = list.get(position).title;
					item.aid = list.get(position).aid;
					MyApp.myApp.object = item;
					startActivity(intent);
				} else {
					Intent intent = new Intent(getApplicationContext(),
							ArticleDetailActivity.class);
					intent.putExtra("aid", list.get(position).aid);
					intent.putExtra("picurl", list.get(position).imageurl);
					intent.putExtra("title", list.get(position).title);
					// Type 2 sends flag "1", which ArticleDetailActivity turns back into type 2
					// when it rebuilds the record.
					if (list.get(position).type == 2) {
						intent.putExtra("flag", "1");
					}
					startActivity(intent);
				}
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.banner_back:
			this.finish();
			break;
		case R.id.tv_delete:
			// A missing or empty list stops here with a toast instead of opening the dialog.
			if (list == null || list.size() == 0) {
				MyApp.myApp.showToast("当前记录为空，无须删除~");
			} else {
				MyDialog.Builder builder = new MyDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("您确定清除么?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dao.clear();
						list.clear();
						// Reload from the store after clearing so the list matches whatever the
						// DAO now holds.
						list.addAll(dao.getAll());
						adapter.notifyDataSetChanged();
						MyApp.myApp.showToast("清除成功~");
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes whenever the screen returns to the front, picking up bookmarks added or
		// removed in ArticleDetailActivity; on the first resume it re-reads what onCreate just
		// loaded.
		if(adapter != null){
			list.clear();
			list.addAll(dao.getAll());
			adapter.notifyDataSetChanged();
		}
	}

}
