/*
 * Shows the signed-in user's name and ID code, and offers two exam entries and a sign-out. Each
 * exam button sets mode, builds a new GET request for its endpoint with the current user id, and
 * sends it through one shared callback built in initData(Bundle). When the reply arrives, that
 * callback reads mode. On success it passes mode to the exam entrance screen and puts the reply in
 * the app-wide object field; otherwise it shows a no-eligibility dialog. Sign-out clears the
 * stored identity fields in preferences and in the app object, opens login and finishes the host
 * activity.
 */
package com.teltalia.xxwkt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.activity.LoginActivity;
import com.teltalia.xxwkt.activity.TestEntranceActivity;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseFragment;
import com.teltalia.xxwkt.domain.TestSimulateInfo;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.TestSimulateInfoParser;
import com.teltalia.xxwkt.utils.CustAlertDialog;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.umeng.analytics.MobclickAgent;

public class TestFragment extends BaseFragment implements View.OnClickListener {
	private TextView tv_test_simulate;
	private TextView tv_test_formal;
	private TextView tv_exit;
	private TextView tv_id_code;
	/**
	 * 0 after the tv_test_simulate button, 1 after tv_test_formal; read later by simulateCallback,
	 * so a second tap before the first reply arrives changes the mode that the first reply passes
	 * on.
	 */
	private int mode;
	private DataCallBack<TestSimulateInfo> simulateCallback;
	private RequestVo testInfoVo;
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.frag_test,null);
		tv_test_simulate = (TextView) view.findViewById(R.id.tv_test_simulate);
		tv_test_formal = (TextView) view.findViewById(R.id.tv_test_formal);
		tv_exit = (TextView) view.findViewById(R.id.tv_exit);
		tv_id_code = (TextView) view.findViewById(R.id.tv_id_code);
		TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
		// The exit button's listener is set here and the exam buttons' listeners in initListener;
		// all three go to onClick.
		tv_exit.setOnClickListener(this);
		// Prefers the real name, and uses the username when the real name is null or empty.
		if(!TextUtils.isEmpty(MyApp.myApp.realname)) {
			tv_username.setText(MyApp.myApp.realname);
		}
		else {
			tv_username.setText(MyApp.myApp.username);
		}
		// The ID code text and the exit button are set to show only when an ID code is stored;
		// otherwise both keep their layout state.
		if(!TextUtils.isEmpty(MyApp.myApp.id_code)) {
			tv_id_code.setText(MyApp.myApp.id_code);
			tv_exit.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public void initBanner() {
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initRequestVo() {

	}

	@Override
	protected void initDataCallBack() {
		
	}

	@Override
	protected void initListener() {
		tv_test_formal.setOnClickListener(this);
		tv_test_simulate.setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		simulateCallback = new DataCallBack<TestSimulateInfo>() {

			@Override
			public void processData(TestSimulateInfo object) {
				// Any result other than "1", including null, shows the dialog instead.
				if("1".equals(object.result)) {
					Intent intent = new Intent(context, TestEntranceActivity.class);
					intent.putExtra("mode", mode);
					// The reply reaches the next screen through the app-wide object field, not the
					// intent; it is set before the activity starts.
					MyApp.myApp.object = object;
					context.startActivity(intent);
				}
				else {
					new CustAlertDialog(context).builder().setMsg("您没有考试资格!").setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		String userid;
		// Uses userid when it is set and otherwise person_id, which is passed on even if it is
		// null.
		if(TextUtils.isEmpty(MyApp.myApp.userid)) {
			userid = MyApp.myApp.person_id;
		}
		else {
			userid = MyApp.myApp.userid;
		}
		switch (v.getId()) {
		case R.id.tv_test_simulate:
			mode = 0;
			// Each tap builds a new request, so testInfoVo holds the most recent one.
			testInfoVo = new RequestVo("https://app.example/tpwkt/rest/mnexaminfo",context,ParamsMapUtil.getBaseMap(context, userid, "b29bff295be1cdfe589b"),new TestSimulateInfoParser());
			testInfoVo.isGet = true;
			getDataServer(testInfoVo, simulateCallback);
			MobclickAgent.onEvent(context, "z_3_41");
			break;
		case R.id.tv_test_formal:
			mode = 1;
			testInfoVo = new RequestVo("https://app.example/tpwkt/rest/examinfo",context,ParamsMapUtil.getBaseMap(context, userid, "b29bff295ex1amfe589b"),new TestSimulateInfoParser());
			testInfoVo.isGet = true;
			getDataServer(testInfoVo, simulateCallback);
			MobclickAgent.onEvent(context, "z_3_44");
			break;
		case R.id.tv_exit:
			// Each key is written and committed separately; putting null for a key removes it from
			// SharedPreferences.
			sp.edit().putString("id_code", null).commit();
			sp.edit().putString("realname", null).commit();
			sp.edit().putString("person_id", null).commit();
			MyApp.myApp.id_code = null;
			MyApp.myApp.realname = null;
			MyApp.myApp.person_id = null;
			Intent intent = new Intent(context,LoginActivity.class);
			intent.putExtra("first", false);
			startActivity(intent);
			// Finishes the host activity so that Back does not return to the signed-out screen.
			activity.finish();
			break;
		default:
			break;
		}
	}
}
