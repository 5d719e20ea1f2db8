/*
 * Shows a single ViewPagerFragment for the "aid" intent extra inside R.id.framelayout, puts the
 * "title" extra in the banner, and closes the screen when the banner back button is pressed.
 */
package com.teltalia.xxwkt.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.fragment.ViewPagerFragment;

/**
 * 发现页面
 * 
 */
public class FindActivity3 extends FragmentActivity implements View.OnClickListener {

	private TextView banner_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find3);
		String bid = getIntent().getStringExtra("aid");
		String title = getIntent().getStringExtra("title");
		banner_title = (TextView) findViewById(R.id.banner_title);
		findViewById(R.id.banner_back).setOnClickListener(this);
		banner_title.setText(title);
		ViewPagerFragment fragment = new ViewPagerFragment(bid);
		// replace swaps this fragment in for any fragment already in the frame; commit schedules
		// the transaction to run later, not at once.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.framelayout, fragment).commit();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.banner_back:
			finish();
			break;
		default:
			break;
		}
	}

}
