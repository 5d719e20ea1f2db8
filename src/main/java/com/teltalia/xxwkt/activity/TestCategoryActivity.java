/*
 * Lists practice categories fetched from the classlist endpoint and opens TestingActivity2 in mode
 * 2 for the chosen one. initRequestVo and initDataCallBack build the request and callback that
 * initData hands to getDataServer. A row click looks up a preference flag built from "isExists",
 * dbNum and the row id. If the flag is unset, the spclist request returns a Pager whose path
 * FileUtil downloads, and the success listener rebuilds the category's rows in QuestionExecDao and
 * MyApp.myApp.qLists. If the flag is set, questions are read back from the database instead. The
 * chosen questions reach TestingActivity2 only through the shared MyApp.myApp.qLists.
 */
package com.teltalia.xxwkt.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.adapter.TestCategoryAdapter;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseActivity;
import com.teltalia.xxwkt.db.dao.QuestionExecDao;
import com.teltalia.xxwkt.domain.Pager;
import com.teltalia.xxwkt.domain.QuestionItem;
import com.teltalia.xxwkt.domain.TestCategory;
import com.teltalia.xxwkt.domain.TestQuestion;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.PagerParser;
import com.teltalia.xxwkt.parser.TestCategoryParser;
import com.teltalia.xxwkt.utils.CustAlertDialog;
import com.teltalia.xxwkt.utils.FileUtil;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TestCategoryActivity extends BaseActivity implements View.OnClickListener{
	private RequestVo categotyVo;
	private BaseActivity.DataCallBack<TestCategory> callback;
	private ListView category_lv;
	/**
	 * Holds the progress dialog of the latest row click; the load-failure listeners and the
	 * download callbacks dismiss it, and it stays null until the first click.
	 */
	private ProgressDialog dialog;
	private List<TestCategory.CategoryItem> list;
	private QuestionExecDao pDao;
	/**
	 * Selects the question set used in QuestionExecDao and forms part of the preference key.
	 * Example: with row id 15 the key is "isExists215".
	 */
	private int dbNum=2;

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
		setContentView(R.layout.activity_test_category2);
		category_lv = (ListView) findViewById(R.id.category_listview);
		pDao=new QuestionExecDao(context);
		findViewById(R.id.iv_back).setOnClickListener(this);
		// These failure callbacks only dismiss the dialog; no message is shown and the download
		// flag stays unset.
		setOnloadComplete(new BaseActivity.OnLoadComplete() {

			@Override
			public void onTimeOut() {
				if(dialog!=null){
					dialog.dismiss();
				}
			}

			@Override
			public void onConnectFailed() {
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void initRequestVo() {
		categotyVo=new RequestVo("https://api.example/tpwkt/rest/classlist", context,
				ParamsMapUtil
						.getBaseMap(context, MyApp.myApp.userid, "YOUR_CLASSLIST_KEY"),
				new TestCategoryParser());
		categotyVo.isGet=true;
	}

	@Override
	protected void initDataCallBack() {
		callback=new BaseActivity.DataCallBack<TestCategory>() {

			@Override
			public void processData(TestCategory object) {
				// Only result "1" fills the list; any other result leaves the ListView without an
				// adapter.
				if("1".equals(object.result)){
					category_lv.setAdapter(new TestCategoryAdapter(context,object.list));
				}
			}
		};
	}

	@Override
	protected void initListener() {
		category_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, final long id) {

				dialog=new ProgressDialog(context,R.style.Progressdialog);
				dialog.setMessage("正在加载题库...");
				dialog.show();
				// The row's adapter id, not its position, serves as the category id in the
				// request, the database and the preference key.
				TestCategory.CategoryItem bean=(TestCategory.CategoryItem) category_lv.getItemAtPosition(position);
				final String title=bean.title;
				// questions of a category are downloaded once and then read from the local database
				boolean isExists = MyApp.myApp.sp.getBoolean("isExists" +dbNum+ id, false);
				if (!isExists) {
				
					RequestVo itemVo=new RequestVo("https://api.example/tpwkt/rest/spclist", context,
    						ParamsMapUtil.getCategoryItem(context,MyApp.myApp.userid,String.valueOf(id),"YOUR_SPCLIST_KEY"),
    								new PagerParser());
					// This click already shows its own progress dialog, so the request is told not
					// to show another.
					itemVo.setShowDialog(false);
					BaseActivity.DataCallBack<Pager> itemCallback=new BaseActivity.DataCallBack<Pager>() {
						@Override
						public void processData(Pager object) {
							if("1".equals(object.result)){
								FileUtil fu = new FileUtil();
								fu.SetOnFileListener(new FileUtil.FileListener() {
									
									@Override
									public void onFileZipSuccess(TestQuestion question) {
										MyApp.myApp.testInfo.setPid(question.pid);
										MyApp.myApp.testInfo.setTitle(question.title);
										MyApp.myApp.qLists.clear();
										
										// Existing rows for the category are removed before
										// re-adding, so a repeated download does not duplicate
										// questions.
										pDao.clearCategory(dbNum,String.valueOf(id));
										
										for(TestQuestion.TestQuestionItem tItem :question.questions){
											QuestionItem qItem=new QuestionItem();
											qItem.setAnlyse(tItem.anlyse);
											qItem.setOpcount(tItem.opcount);
											qItem.setQclass(tItem.qclass);
											qItem.setQid(tItem.qid);
											qItem.setQtitle(tItem.qtitle);
											qItem.setQtype(tItem.qtype);
											// One options string carries both the answer and the
											// option texts.
											qItem.setAnswerAndOptionsString(tItem.options);
											MyApp.myApp.qLists.add(qItem);
											pDao.Add(qItem,dbNum);
										}
										
										dialog.dismiss();
										// The flag is set only after every question is stored. A
										// failed download or a non-"1" result leaves it unset, so
										// the next click downloads again.
										MyApp.myApp.sp.edit().putBoolean("isExists" +dbNum+ id, true).commit();
										
										
										Intent intent = new Intent(context,TestingActivity2.class);
										intent.putExtra("mode",2);
										intent.putExtra("qClass", String.valueOf(id));
										// The activity title is "专项练习" and the category title,
										// joined by "#".
										intent.putExtra("title", "专项练习"+"#"+title);
										startActivity(intent);
									}
									
									@Override
									public void onFileDownladFailed() {
										if(dialog!=null){
											dialog.dismiss();
										}
										new CustAlertDialog(context).builder().setMsg("当前试题为空")
										.setPositiveButton("知道了", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
											}
										}).show();

									}
								});
								// The listener registered above receives either the unpacked
								// TestQuestion or a failure, which shows the "empty questions"
								// dialog.
								fu.download(context, object.path);
							}else if(dialog!=null){
								dialog.dismiss();
							}
							
						}
					};
					try {
						getDataServer(itemVo, itemCallback);
						MobclickAgent.onEvent(context, "z_3_49");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					System.out.println("-----------------------id");
					// Replaces the shared list wholesale with the stored rows for this category.
					MyApp.myApp.qLists=pDao.getCategoryAll(dbNum,String.valueOf(id));
					// The flag can be set while the table holds no rows for the category; that
					// case shows a toast instead of opening the test.
					if(MyApp.myApp.qLists.size()==0){
						dialog.dismiss();
						MyApp.myApp.showToast("当前试题为空");
					}else{
						dialog.dismiss();
						Intent intent = new Intent(context,TestingActivity2.class);
						intent.putExtra("qClass", String .valueOf(id));
						intent.putExtra("mode",2);
						intent.putExtra("title", "专项练习"+"#"+title);
						startActivity(intent);
					}
				}

			}
		});
		
	
	}

	@Override
	protected void initData() {
		  
		try {
			getDataServer(categotyVo, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	public void onResume() {
		super.onResume();
		// Logs an analytics event on every resume, including returns from a test.
		MobclickAgent.onEvent(context, "z_3_39");
	}
}
