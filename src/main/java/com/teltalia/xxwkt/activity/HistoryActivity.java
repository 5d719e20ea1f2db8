/*
 * Lists the stored history records from HistoryDao and opens each one in its matching detail
 * screen. onCreate loads every record into list once and hands it to a CollectionAdapter; the item
 * listener reads list by position, so list and adapter must stay in step. The delete button asks
 * for confirmation, then empties the table, reloads list and broadcasts an update.
 */
package com.teltalia.xxwkt.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.adapter.CollectionAdapter;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.db.dao.HistoryDao;
import com.teltalia.xxwkt.domain.Collection;
import com.teltalia.xxwkt.domain.VLesson;
import com.teltalia.xxwkt.utils.MyDialog;

import java.util.List;

/**
 * 历史记录页面
 * 
 */
public class HistoryActivity extends Activity implements View.OnClickListener {

	private ListView lv_history;
	private HistoryDao dao;
	private List<Collection> list;
	private CollectionAdapter adapter;
	private TextView tv_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		lv_history = (ListView) findViewById(R.id.lv_history);
		dao = new HistoryDao(this);
		list = dao.getAll();
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_delete.setOnClickListener(this);
		findViewById(R.id.banner_back).setOnClickListener(this);
		adapter = new CollectionAdapter(this, list);
		lv_history.setAdapter(adapter);
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Type 1 records are video lessons; every other type value goes to the article
				// screen.
				if (list.get(position).type == 1) {
					// 视频课堂跳转
					Intent intent = new Intent(getApplicationContext(),
							VLessonDetailActivity.class);
					intent.putExtra("htmlurl", list.get(position).url);
					// VLessonItem is an inner class, so creating one needs a VLesson instance; the
					// item reaches the detail screen through the shared MyApp.myApp.object rather
					// than through the intent.
					VLesson.VLessonItem item = new VLesson().new VLessonItem();
					item.title = list.get(position).title;
					item.aid = list.get(position).aid;
					MyApp.myApp.object = item;
					startActivity(intent);
				} else {
					// 文章详情跳转
					Intent intent = new Intent(getApplicationContext(),
							ArticleDetailActivity.class);
					intent.putExtra("aid", list.get(position).aid);
					intent.putExtra("picurl", list.get(position).imageurl);
					intent.putExtra("title", list.get(position).title);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.banner_back:
			finish();
			break;
		case R.id.tv_delete:
			// With nothing to clear, only a toast is shown and no dialog opens.
			if (list == null || list.size() == 0) {
				MyApp.myApp.showToast("当前记录为空，无须删除~");
			} else {
				MyDialog.Builder builder = new MyDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("您确定清除么?");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Dismissed before the clear runs, so the dialog is already closed
								// even if the dao call throws.
								dialog.dismiss();
								dao.clear();
								// The list is refilled in place rather than reassigned, so the
								// field still points to the instance given to the adapter in
								// onCreate, and notifyDataSetChanged sees the new rows.
								list.clear();
								list.addAll(dao.getAll());
								adapter.notifyDataSetChanged();
								Intent intent = new Intent();
								intent.setAction("com.teltalia.xxwkt.update");
								// Announces the clear with the "com.teltalia.xxwkt.update" action
								// so receivers of that action can refresh.
								sendBroadcast(intent);
								MyApp.myApp.showToast("清除成功~");
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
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

}
