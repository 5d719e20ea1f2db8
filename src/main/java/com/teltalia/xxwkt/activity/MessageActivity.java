/*
 * Shows a screen with two tabs, messages and push notices, that swap their fragment in one
 * container. onCreate creates both fragments once and picks the first tab from the intent's "push"
 * extra; tab taps then go through switchFrag. Back in the banner closes the screen.
 */
package com.teltalia.xxwkt.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.fragment.MessageFragment;
import com.teltalia.xxwkt.fragment.PushFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class MessageActivity extends FragmentActivity implements View.OnClickListener {
	private TextView message, push;
	private ImageView banner_back;
	private MessageFragment messageFragment;
	private PushFragment pushFragment;
	private View view_message, view_push;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		PushAgent.getInstance(this).onAppStart();
		message = (TextView) findViewById(R.id.message);
		push = (TextView) findViewById(R.id.push);
		view_message = findViewById(R.id.view_message);
		view_push = findViewById(R.id.view_push);
		banner_back = (ImageView) findViewById(R.id.banner_back);
		banner_back.setOnClickListener(MessageActivity.this);
		message.setOnClickListener(MessageActivity.this);
		push.setOnClickListener(MessageActivity.this);
		messageFragment = new MessageFragment();
		pushFragment = new PushFragment();
		boolean flag = getIntent().getBooleanExtra("push", false);
		if (flag) {
			switchFrag(R.id.push);
		} else {
			// The message tab is shown only by replacing the fragment here, so its text colour and
			// underline come from the layout rather than switchFrag.
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.frag_message, messageFragment, "message").commit();	
		}
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.banner_back: // 点击返回
			finish();
			break;
		case R.id.message:
			switchFrag(R.id.message);
			break;
		case R.id.push:
			switchFrag(R.id.push);
			break;
		default:
			break;
		}
	}

	/**
	 * Any id other than R.id.message selects the push tab. Both fragments use the tag "message",
	 * so finding a fragment by that tag returns whichever tab is showing. Replacing removes the
	 * other fragment's view each time, and the selected title and underline are set to match.
	 */
	private void switchFrag(int RId) {
		if (RId == R.id.message) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frag_message, messageFragment, "message")
					.commit();
			message.setTextColor(getResources()
					.getColor(R.color.tv_message_color));
			push.setTextColor(getResources()
					.getColor(R.color.item_title_color));
			view_message.setVisibility(View.VISIBLE);
			view_push.setVisibility(View.INVISIBLE);
		} else {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frag_message, pushFragment, "message")
					.commit();
			push.setTextColor(getResources()
					.getColor(R.color.tv_message_color));
			message.setTextColor(getResources()
					.getColor(R.color.item_title_color));
			view_push.setVisibility(View.VISIBLE);
			view_message.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


}
