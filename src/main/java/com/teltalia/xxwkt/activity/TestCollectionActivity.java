/*
 * Shows the user's wrong or saved questions grouped by category, with a header row covering all of
 * them. Intent "mode" 3 reads from QuestionErrorDao; any other mode reads from
 * QuestionCollectionDao. Categories come from the "categoryinfo" preference: records are separated
 * by "#" and fields by "~", and the third field is matched against each question's qclass.
 * onResume reloads every question, refills the per-category lists, and refreshes the adapter and
 * the header count. Item clicks hand the chosen list to TestingActivity2 through
 * MyApp.myApp.qLists.
 */
package com.teltalia.xxwkt.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.adapter.CollectionCategoryAdapter;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseActivity;
import com.teltalia.xxwkt.db.dao.QuestionCollectionDao;
import com.teltalia.xxwkt.db.dao.QuestionErrorDao;
import com.teltalia.xxwkt.domain.QuestionItem;
import com.teltalia.xxwkt.utils.CustAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestCollectionActivity extends BaseActivity {
	private ListView lv_collection;
	private List<QuestionItem> list;
	private QuestionCollectionDao cDao;
	private QuestionErrorDao eDao;
	private TextView tv_all,tv_all_num;
	private String[] categoryArrs;
	/**
	 * Holds one list per category in categoryArrs order, so list i belongs to ListView row i + 1.
	 */
	private List<List<QuestionItem>> lists,vLists;
	/**
	 * Maps a category's third field to its index in lists. For duplicate fields the later index
	 * wins, and the earlier list never receives questions.
	 */
	private Map<String,Integer> map;
	private int mode;
	private CollectionCategoryAdapter adapter;
	private View hView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_test_collection);

		// The default of 4 means saved questions. The titles here test for 3, while the click
		// handler and showDialog test for 4.
		mode = getIntent().getIntExtra("mode", 4);
		cDao = new QuestionCollectionDao(context);
		eDao=new QuestionErrorDao(context);
		lv_collection = (ListView) findViewById(R.id.category_listview);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		hView = View.inflate(context, R.layout.category_head_view, null);
		tv_all = (TextView) hView.findViewById(R.id.tv_all);
		tv_all_num = (TextView) hView.findViewById(R.id.tv_num_all);
		// The header is added here, before onResume sets the adapter, which older ListView
		// versions require.
		lv_collection.addHeaderView(hView);
		
		if (mode == 3) {
			tv_all.setText("全部错题");
			tv_title.setText("我的错题");
		}else{
			tv_all.setText("全部收藏");
			tv_title.setText("我的收藏");
		}

		
		String category = MyApp.myApp.sp.getString("categoryinfo", "");
		// Example: "a~b~c#d~e~f" gives two categories, and the map becomes c → 0 and f → 1.
		categoryArrs=category.split("#");
		lists = new ArrayList<List<QuestionItem>>();
		map=new HashMap<String, Integer>();
		// With no category info there are no category rows, only the header.
		if(TextUtils.isEmpty(category)){
			MyApp.myApp.showToast("分类信息获取失败~");
			// Splitting an empty string yields one empty element, so the array is reset to hand
			// the adapter zero categories.
			categoryArrs=new String[0];
		}else{
			// one question list per category; the map links a category's third field to its list index
			for(int i=0;i<categoryArrs.length;i++){
				List<QuestionItem> qList=new ArrayList<QuestionItem>();
				lists.add(qList);
				String[] cateinfo=categoryArrs[i].split("~");
				map.put(cateinfo[2], i);
			}
			
		}
	}

	@Override
	protected void initRequestVo() {

	}

	@Override
	protected void initDataCallBack() {

	}

	@Override
	protected void initListener() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		lv_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("________________position:"+position);
				// position 0 is the header showing all questions
				if (position==0) {
					if(list==null||list.size()==0){
						showDialog();
					}else{
						Intent intent = new Intent(context,
								TestingActivity2.class);
						
						if (mode == 4) {
							intent.putExtra("mode", 4);
							intent.putExtra("title", "我的收藏");
						} else {
							intent.putExtra("mode", 3);
							intent.putExtra("title", "我的错题");
						}
						// The header hands the full unfiltered list to the test screen, including
						// questions whose class has no category.
						MyApp.myApp.qLists = list;
						startActivity(intent);
					}
				} else {
					// position - 1 skips the header, so row 1 maps to lists[0].
					if(lists.get(position-1).size()==0){
						showDialog();
					}else{
						Intent intent = new Intent(context,
								TestingActivity2.class);
						
						if (mode == 4) {
							intent.putExtra("mode", 4);
							intent.putExtra("title", "我的收藏");
						} else {
							intent.putExtra("mode", 3);
							intent.putExtra("title", "我的错题");
						}
				
						// Every question in a category list shares the same qclass by
						// construction, so the first one supplies it.
						intent.putExtra("qClass",lists.get(position-1).get(0).getQclass());
						MyApp.myApp.qLists = lists.get(position-1);
						startActivity(intent);
					}
				}
			}
		
		});
	}
	private void showDialog(){
		// Mode 4 says saved questions are empty; any other mode says wrong questions are empty.
		String msg =  "当前" +  (mode==4?"收藏":"错题") + "为空";
		new CustAlertDialog(context).builder().setMsg(msg)
				.setPositiveButton("知道了", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (mode == 3) {
			 
			// The DAO is re-read on every resume, so the counts follow the database after
			// returning from another screen.
			list=eDao.getAll();
		} else {
			
			list=cDao.getAll();
		}
		
		// The lists are cleared in place rather than replaced, so the list objects already given
		// to the adapter show the new contents after notifyDataSetChanged.
		for(int i=0;i<lists.size();i++){
			lists.get(i).clear();
		}
		for(int i=0;i<list.size();i++){
			String qClass=list.get(i).getQclass();
			// A question whose qclass is not among the stored categories is counted only under
			// the header.
			if(map.containsKey(qClass)){
				lists.get(map.get(qClass)).add(list.get(i));
			}
		}
		// The adapter is created on the first resume only; later resumes just notify it.
		if(adapter==null){
			adapter=new CollectionCategoryAdapter(context, categoryArrs, lists);
			lv_collection.setAdapter(adapter);
		}else{
			
			adapter.notifyDataSetChanged();
		}
		
		
		// The header count is the total from the DAO, which can exceed the sum of the category
		// counts when some qclass values match no category.
		tv_all_num.setText(String.valueOf(list.size()));
	}

}
