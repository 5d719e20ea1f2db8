/*
 * Shows the result after a practice round: total, correct and wrong counts taken from a
 * PracticeResultInfo extra, with buttons to review wrong answers or start again. The title extra
 * chooses the local store number (0 for order, 1 for random, 2 for category) and the
 * shared-preferences key that holds the saved question position. An optional qClass narrows both
 * of these to one category. Both buttons load questions from QuestionExecDao into
 * MyApp.myApp.qLists before they start TestingActivity2 with a mode (5 to review, 2 to practise)
 * and a title.
 */
package com.teltalia.xxwkt.activity;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseActivity;
import com.teltalia.xxwkt.db.dao.QuestionExecDao;
import com.teltalia.xxwkt.domain.PracticeResultInfo;

/**
 * 答题结果页
 * 
 */
public class PracticeResultActivity extends BaseActivity {
	private int dbNum; // 存入本地的分类
	private String qClass;// 题目所属分类
	private QuestionExecDao eDao;
	/**
	 * The key that holds the saved position; for example, "category" plus qClass "A" gives
	 * "categoryA".
	 */
	private String positionField;
	private String title;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.check_error: {// 查看错题
			if (qClass == null) {
				MyApp.myApp.qLists = eDao.getErrorData(dbNum);
			} else {
				MyApp.myApp.qLists = eDao.getErrorData(dbNum, qClass);
			}
			// With no wrong answers, the user gets a toast and stays on this screen.
			if (MyApp.myApp.qLists.size() == 0){
				MyApp.myApp.showToast("太棒了，没有错题~");
			}else{
			Intent intent = new Intent(context, TestingActivity2.class);
			intent.putExtra("mode", 5);
			intent.putExtra("title", "查看错题");
			startActivity(intent);
			}
			break;
		}
		case R.id.again: {// 再来一次
			Intent intent = new Intent(context, TestingActivity2.class);
			// An empty qClass counts as no category here, so the whole store's answers are cleared
			// and every question is reloaded.
			if (TextUtils.isEmpty(qClass)) {
				eDao.clearUserData(dbNum);
				MyApp.myApp.qLists = eDao.getAll(dbNum);
			} else {
				eDao.clearUserData(dbNum, qClass);
				intent.putExtra("qClass", qClass);
				MyApp.myApp.qLists = eDao.getCategoryAll(dbNum, qClass);
			}
			// Resets the saved position to 0 so the new round starts at the first question; commit
			// writes it before the next screen starts.
			MyApp.myApp.sp.edit().putInt(positionField, 0).commit();
			intent.putExtra("mode", 2);
			intent.putExtra("title", title);
			startActivity(intent);
			// Finishing means Back from the new round does not return to this stale result.
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_practice_result);
		title = getIntent().getStringExtra("title");
		qClass = getIntent().getStringExtra("qClass"); // 题目分类
		PracticeResultInfo pri = (PracticeResultInfo) getIntent()
				.getSerializableExtra("result");
		eDao = new QuestionExecDao(context);
		if ("顺序练习".equals(title)) {
			positionField = "order";
			dbNum = 0;
		} else if ("随机练习".equals(title)) {
			positionField = "random";
			dbNum = 1;
		} else if (title.startsWith("专项练习")) {
			positionField = "category";
			dbNum = 2;
		}
		if (qClass != null) {
			// Appends the category so that each category keeps its own saved position.
			positionField = positionField.concat(qClass);
		}
		RelativeLayout result_banner = (RelativeLayout) findViewById(R.id.result_banner);
		result_banner.setVisibility(View.VISIBLE);
		TextView tv_great = (TextView) findViewById(R.id.tv_great);
		TextView tv_all_num = (TextView) findViewById(R.id.tv_all_num);
		TextView tv_correct_num = (TextView) findViewById(R.id.tv_correct_num);
		TextView tv_error_num = (TextView) findViewById(R.id.tv_error_num);

		// 好赞，已经全部做完一遍啦！
		String htmlStr = "好" + "<b>" + "<big>"
				+ "<font color='#006CB7'>"
				+ "赞" + "</font>" + "</big>"
				+ "</b>" + "，已经全部做完一遍啦！";
		tv_great.setText(Html.fromHtml(htmlStr));
		int rightCount = pri.correctNum;
		int errorCount = pri.errorNum;
		// The total is wrong plus right; for example, 3 wrong and 7 right shows 10.
		String allCount = String.valueOf(errorCount + rightCount);
		// The &#160; entities are non-breaking spaces, which keep the gap that HTML would collapse
		// from ordinary spaces.
		String html_all_num = "您做了" + "&#160;&#160;&#160;&#160;" + "<b>" + "<big>" + "<font size='18'>" + allCount + "</font>"
				+ "</big>" + "</b>" + "&#160;道题";
		String html_right_num = "您做对了" + "&#160;" + "<b>" + "<big>" + "<font color='#006CB7'>" + rightCount + "</font>" + "</big>"
				+ "</b>" + "&#160;道题";
		String html_error_num = "您做错了" + "&#160;" + "<b>" + "<big>" + "<font color='#006CB7'>" + errorCount + "</font>" + "</big>"
				+ "</b>" + "&#160;道题";
		tv_all_num.setText(Html.fromHtml(html_all_num));
		tv_correct_num.setText(Html.fromHtml(html_right_num));
		tv_error_num.setText(Html.fromHtml(html_error_num));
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
		findViewById(R.id.again).setOnClickListener(this);
		findViewById(R.id.check_error).setOnClickListener(this);

	}

	@Override
	protected void initData() {
	}
}
