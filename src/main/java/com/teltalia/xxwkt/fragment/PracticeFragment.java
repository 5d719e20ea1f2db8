/*
 * Practice hub with five entries: order practice, random practice, category practice, the
 * wrong-answer list and favourites. Order and random share one path. On first use a paper list is
 * requested and its file is downloaded through FileUtil. The questions then go to MyApp.qLists and
 * to the QuestionExecDao table numbered by dbNum, and a preference flag marks that table as
 * filled, so later clicks load from the table directly. onResume refreshes the counters from the
 * DAOs, and initData fetches the category list, which is cached as a string in preferences. The
 * fields dbNum, title and dialog are shared between the click handler and the asynchronous
 * callbacks.
 */
package com.teltalia.xxwkt.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.activity.TestCategoryActivity;
import com.teltalia.xxwkt.activity.TestCollectionActivity;
import com.teltalia.xxwkt.activity.TestingActivity2;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseFragment;
import com.teltalia.xxwkt.db.dao.QuestionCollectionDao;
import com.teltalia.xxwkt.db.dao.QuestionErrorDao;
import com.teltalia.xxwkt.db.dao.QuestionExecDao;
import com.teltalia.xxwkt.domain.ExecNum;
import com.teltalia.xxwkt.domain.Pager;
import com.teltalia.xxwkt.domain.QuestionItem;
import com.teltalia.xxwkt.domain.TestCategory;
import com.teltalia.xxwkt.domain.TestQuestion;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.ExecNumParser;
import com.teltalia.xxwkt.parser.PagerParser;
import com.teltalia.xxwkt.parser.TestCategoryParser;
import com.teltalia.xxwkt.utils.FileUtil;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PracticeFragment extends BaseFragment implements View.OnClickListener {

	private TextView tv_collection_count, tv_error_count;
	private QuestionCollectionDao cDao;
	private QuestionErrorDao eDao;
	/**
	 * Snapshots taken in onResume; only their sizes are displayed.
	 */
	private List<QuestionItem> cList;
	private List<QuestionItem> eList;

	private RequestVo categoryVo;
	private DataCallBack<TestCategory> categoryCallback;
	private RequestVo pagerListVo;
	private DataCallBack<Pager> callback;
	/**
	 * A new dialog is created on each order or random click, and the later callbacks dismiss
	 * whichever one was created last.
	 */
	private ProgressDialog dialog;
	private String title;
	private TextView tv_order_num;
	private TextView tv_random_num;
	private TextView tv_special_num;
	private RequestVo execNumVo;
	private DataCallBack<ExecNum> execNumCallback;
	private QuestionExecDao pDao;
	private int dbNum = 0;//0顺序题库 1随机题库
	private int mode;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.frag_practice, null);
		LinearLayout ll_order_practice = (LinearLayout) view.findViewById(R.id.ll_order_practice);
		LinearLayout ll_random_practice = (LinearLayout) view.findViewById(R.id.ll_random_practice);
		LinearLayout ll_cate_practice = (LinearLayout) view.findViewById(R.id.ll_cate_practice);
		LinearLayout ll_errors = (LinearLayout) view.findViewById(R.id.ll_errors);
		LinearLayout ll_collections = (LinearLayout) view.findViewById(R.id.ll_collections);

		tv_collection_count = (TextView) view.findViewById(R.id.tv_collection_count);
		tv_error_count = (TextView) view.findViewById(R.id.tv_error_count);
		tv_order_num = (TextView) view.findViewById(R.id.tv_order_num);
		tv_random_num = (TextView) view.findViewById(R.id.tv_random_num);
		tv_special_num = (TextView) view.findViewById(R.id.tv_special_num);

		ll_order_practice.setOnClickListener(this);
		ll_random_practice.setOnClickListener(this);
		ll_cate_practice.setOnClickListener(this);
		ll_errors.setOnClickListener(this);
		ll_collections.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void initBanner() {

	}

	@Override
	protected void initRequestVo() {
		String person_id;
		// A logged-in user's id takes precedence; when userid is empty, the guest person_id is
		// used for both requests built here.
		if(TextUtils.isEmpty(MyApp.myApp.userid)){
			//游客
			person_id = MyApp.myApp.person_id;
		}else{
			//登陆用户
			person_id = MyApp.myApp.userid;
		}
		System.out.println("___________________________userid:"+person_id);
		categoryVo = new RequestVo("https://learn.example/wkt/rest/classlist", context, ParamsMapUtil.getBaseMap(context, person_id, "CLASSLIST_API_KEY"),
				new TestCategoryParser());
		categoryVo.isGet = true;
		categoryVo.setShowDialog(false);
		execNumVo = new RequestVo("https://learn.example/wkt/rest/excenum", context,
				ParamsMapUtil.getBaseMap(context, person_id, "EXCENUM_API_KEY"), new ExecNumParser());

	}

	@Override
	protected void initDataCallBack() {

		// Runs after the paper-list request. On result "1" it downloads object.path, and FileUtil
		// hands the parsed paper back through the listener. Any other result closes the dialog.
		callback = new DataCallBack<Pager>() {

			@Override
			public void processData(Pager object) {
				if ("1".equals(object.result)) {// 成功
					System.out.println("______________path:" + object.path);

					FileUtil fu = new FileUtil();
					fu.SetOnFileListener(new FileUtil.FileListener() {

						@Override
						public void onFileZipSuccess(TestQuestion question) {
							// Runs after the download finishes and reads dbNum and title from the
							// fields, so it uses the values set by the click that started the
							// request.
							MyApp.myApp.testInfo.setPid(question.pid);
							MyApp.myApp.testInfo.setTitle(question.title);
							MyApp.myApp.qLists.clear();

							//清空数据库内容
							pDao.clear(dbNum);
							for (TestQuestion.TestQuestionItem tItem : question.questions) {
								QuestionItem qItem = new QuestionItem();
								qItem.setAnlyse(tItem.anlyse);
								qItem.setOpcount(tItem.opcount);
								qItem.setQclass(tItem.qclass);
								qItem.setQid(tItem.qid);
								qItem.setQtitle(tItem.qtitle);
								qItem.setQtype(tItem.qtype);
								qItem.setAnswerAndOptionsString(tItem.options);

								// Each question goes both to the shared in-memory qLists and to
								// table dbNum; the cached branch of onClick later rebuilds qLists
								// from that table.
								MyApp.myApp.qLists.add(qItem);
								pDao.Add(qItem, dbNum);
							}
							
							dialog.dismiss();
							// Sets "isExists0" or "isExists1", so the next click on the same entry
							// skips the network and reads the table.
							MyApp.myApp.sp.edit().putBoolean("isExists"+dbNum, true).commit();
							Intent intent = new Intent(context, TestingActivity2.class);
							intent.putExtra("mode", 2);
							intent.putExtra("title", title);
							startActivity(intent);
						}

						@Override
						public void onFileDownladFailed() {
							MyApp.myApp.showToast("网络开小差了，请稍后再试");
							if (dialog != null) {
								dialog.dismiss();
							}
						}

					});
					// Starts downloading the path from the response; success or failure comes back
					// through the listener set above.
					fu.download(context, object.path);
				} else {
					// A result other than "1" just closes the dialog without any message.
					dialog.dismiss();
				}
			}
		};

		categoryCallback = new DataCallBack<TestCategory>() {

			@Override
			public void processData(TestCategory object) {

				if ("1".equals(object.result)) {// 成功
					StringBuilder sb = new StringBuilder();

					// Joins each category as title~iconurl~cid and separates categories with #,
					// with none after the last; two categories give "A~u1~7#B~u2~9". A failed
					// result leaves the stored value untouched.
					for (int i = 0; i < object.list.size(); i++) {
						sb.append(object.list.get(i).title).append("~").append(object.list.get(i).iconurl).append("~")
								.append(object.list.get(i).cid);
						if (i != object.list.size() - 1) {
							sb.append("#");
						}
					}
					MyApp.myApp.sp.edit().putString("categoryinfo", sb.toString()).commit();
				}

			}
		};

		execNumCallback = new DataCallBack<ExecNum>() {

			@Override
			public void processData(ExecNum object) {
				if ("1".equals(object.result)) {// 成功
					// Positions 0, 1 and 2 fill the order, random and special counters, so this
					// branch needs at least three entries in the list.
					tv_order_num.setText(object.list.get(0).totalnum);
					tv_random_num.setText(object.list.get(1).totalnum);
					tv_special_num.setText(object.list.get(2).totalnum);
				}else{
					// On failure the three counters are hidden, not cleared.
					tv_order_num.setVisibility(View.GONE);
					tv_random_num.setVisibility(View.GONE);
					tv_special_num.setVisibility(View.GONE);
				}
			}
		};
	}

	@Override
	protected void initListener() {
		// A timed-out or failed request also closes the dialog that onClick shows.
		setOnloadComplete(new OnLoadComplete() {

			@Override
			public void onTimeOut() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void onConnectFailed() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void initData() {
		//获取题目数目
		cDao = new QuestionCollectionDao(context);
		eDao = new QuestionErrorDao(context);
		pDao = new QuestionExecDao(context);

		// 获取分类信息
		getDataServer(categoryVo, categoryCallback);
	}

	/**
	 * Counts the entries returned by pDao.getAll(0) whose answer state differs from the literal
	 * "bbbb".
	 */
	private int getDoneCount(int dbNum) {
		int count = 0;
		List<QuestionItem> orderList = pDao.getAll(0);
		for(int i=0;i<orderList.size();i++){
			if(!"bbbb".equals(orderList.get(i).getAnswerState())){
				count++;
			}
		}
		return count;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputed on every resume, so returning from another screen shows the current sizes.
		cList = cDao.getAll();
		tv_collection_count.setText(String.valueOf(cList.size()));
		eList = eDao.getAll();
		tv_error_count.setText(String.valueOf(eList.size()));
		// Overwrites the three practice counters with the DAO done counts for tables 0, 1 and 2,
		// replacing any totals set by execNumCallback.
		tv_order_num.setText(String.valueOf(pDao.getDoneCount(0)));
		tv_random_num.setText(String.valueOf(pDao.getDoneCount(1)));
		tv_special_num.setText(String.valueOf(pDao.getDoneCount(2)));
		MobclickAgent.onEvent(context, "z_3_39");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_order_practice:
		case R.id.ll_random_practice:
			// Both entries share this branch: dbNum 0 selects the order table and flag, and 1
			// selects the random ones.
			if(v.getId()==R.id.ll_order_practice){
				dbNum = 0;
			}else{
				dbNum =1;
			}
			boolean isExists = MyApp.myApp.sp.getBoolean("isExists"+dbNum, false);

			// The user cannot cancel this dialog. The cached path below, the paper-list callback,
			// the load-complete listener and the download listener dismiss it.
			dialog = new ProgressDialog(context, R.style.Progressdialog);
			dialog.setMessage("正在加载题库...");
			dialog.setCancelable(false);
			dialog.show();
			// Without the flag, the matching paper list is requested, and title is kept in the
			// field for onFileZipSuccess to pass on.
			if (!isExists) {
				if(v.getId()==R.id.ll_order_practice){
					//顺序
					pagerListVo = new RequestVo("https://learn.example/wkt/rest/odlist", context, ParamsMapUtil.getBaseMap(context, MyApp.myApp.userid, "ODLIST_API_KEY"),
							new PagerParser());
					title = "顺序练习";
					MobclickAgent.onEvent(context, "z_3_47");
				}else{
					//随机
					pagerListVo = new RequestVo("https://learn.example/wkt/rest/exclist", context, ParamsMapUtil.getBaseMap(context, MyApp.myApp.userid, "EXCLIST_API_KEY"),
							new PagerParser());
					title = "随机练习";
					MobclickAgent.onEvent(context, "z_3_48");
				}

				pagerListVo.setShowDialog(false);
				getDataServer(pagerListVo, callback);
			} else {
				// With the flag set, the questions come from the local table and the test screen
				// opens at once, with the same mode 2 as the download path.
				MyApp.myApp.qLists = pDao.getAll(dbNum);
				dialog.dismiss();

				if(v.getId()==R.id.ll_order_practice){
					//顺序
					title = "顺序练习";
				}else{
					//随机
					title = "随机练习";
				}
				intent = new Intent(context, TestingActivity2.class);
				intent.putExtra("mode", 2);
				intent.putExtra("title", title);
				startActivity(intent);
			}
			break;
			case R.id.ll_cate_practice:
				//分类练习
				intent = new Intent(context, TestCategoryActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_errors:
				//错题库
				intent = new Intent(context,TestCollectionActivity.class);
				// Errors and favourites open the same activity and are told apart by mode 3 and
				// mode 4.
				intent.putExtra("mode", 3);
				startActivity(intent);
				break;
			case R.id.ll_collections:
				//收藏夹
				intent = new Intent(context,TestCollectionActivity.class);
				intent.putExtra("mode", 4);
				startActivity(intent);
				break;

			default:
				break;
		}
	}

}
