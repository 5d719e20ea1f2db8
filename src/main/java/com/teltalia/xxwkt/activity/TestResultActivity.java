/*
 * Shows the outcome of one test. The TestResult and an int mode arrive as Intent extras, onCreate
 * fills the name, grade, time and pass labels, and load decides whether the follow-up actions
 * appear. onClick then opens TestingActivity2 to review the paper or the wrong answers, or returns
 * to TestEntranceActivity for a retake.
 */
package com.teltalia.xxwkt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.domain.TestResult;

/**
 * 测试结果
 */
public class TestResultActivity extends Activity implements View.OnClickListener {
	private TestResult result;
	private TextView tv_name, tv_result_grade,tv_result, tv_result_time, tv_check_pager,
	tv_check_error, tv_try_again;
	private int mode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		// Both extras are read before load() and the label setup, which use mode and result; the
		// code below assumes the "result" extra is present.
		this.result = (TestResult) getIntent().getSerializableExtra("result");
		this.mode = getIntent().getIntExtra("mode", 0);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_result_grade = (TextView) findViewById(R.id.tv_result_grade);
		tv_result_time = (TextView) findViewById(R.id.tv_result_time);
		tv_result = (TextView) findViewById(R.id.tv_result);
		// Falls back to the login username when realname is null or empty.
		tv_name.setText(TextUtils.isEmpty(MyApp.myApp.realname)?MyApp.myApp.username:MyApp.myApp.realname);
		tv_check_pager = (TextView) findViewById(R.id.tv_check_pager);
		tv_check_error = (TextView) findViewById(R.id.tv_check_error);
		tv_try_again = (TextView) findViewById(R.id.tv_try_again);
		load();
		//显示考试结果详情: 分数, 用时, 是否通过
		tv_result_grade.setText(String.valueOf( result.getGrade()));
		tv_result_time.setText(toTime(result.getcTime()));
		tv_result.setText(result.isPass()?"通过":"未通过");
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_check_pager.setOnClickListener(this);
		tv_check_error.setOnClickListener(this);
		tv_try_again.setOnClickListener(this);
	}
	
	/**
	 * Only mode 0, which is also the value when no "mode" extra is passed, makes the three action
	 * labels visible; any other mode leaves them as the layout declares them.
	 */
	private void load(){
		switch (mode) {
		case 0://从考试界面传递过来的
			tv_check_pager.setVisibility(View.VISIBLE);//查看试卷
			tv_check_error.setVisibility(View.VISIBLE);//查看错题
			tv_try_again.setVisibility(View.VISIBLE);//重新考试
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_check_pager://查看试卷 
			intent = new Intent(this,TestingActivity2.class);
			intent.putExtra("mode", 5);
			intent.putExtra("title", "查看试卷");
			startActivity(intent);
			break;
		case R.id.tv_check_error://查看错题
			// A perfect score of 100 means there are no wrong answers to list, so a toast replaces
			// the navigation.
			if(result.getGrade()==100){
				MyApp.myApp.showToast("太棒了，没有错题~");
			}else{
				intent = new Intent(this,TestingActivity2.class);
				intent.putExtra("title", "查看错题");
				intent.putExtra("mode", 5);
				startActivity(intent);
			}
			break;
		case R.id.tv_try_again://再考一次
			intent = new Intent(this,TestEntranceActivity.class);
			startActivity(intent);
			// finish() removes this result screen so the user does not come back to it after the
			// retake.
			finish();
			break;
		}
	}
	
	// 秒数转换为 mm:ss，满一小时为 hh:mm:ss
	public String toTime(int times) {
		int minutes = times / 60;
		int hour = minutes / 60;
		int seconds = times % 60;
		minutes %= 60;
		if (hour < 1)
			return String.format("%02d:%02d", minutes, seconds);
		else
			return String.format("%02d:%02d:%02d", hour, minutes, seconds);
	}


}
