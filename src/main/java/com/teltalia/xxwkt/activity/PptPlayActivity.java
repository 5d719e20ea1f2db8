/*
 * Shows a full-screen slide viewer that pages through pictures with a "current/total" counter.
 * Slides come either from a '#'-separated picurl extra, which is split locally with no request,
 * or, when that extra is absent, from a request for the aid extra parsed by PptParser. Both paths
 * fill the list field, which the page-change listener reads for the total. The optional priority
 * extra picks the starting page only for slides loaded from the server.
 */
package com.teltalia.xxwkt.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.adapter.PptAdapter;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseActivity;
import com.teltalia.xxwkt.domain.PPT;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.PptParser;
import com.teltalia.xxwkt.utils.ParamsMapUtil;

import java.util.ArrayList;
import java.util.List;

public class PptPlayActivity extends BaseActivity {

	private ViewPager pager;
	private TextView tv_page;
	private RequestVo vo;
	private DataCallBack<PPT> callback;
	private List<PPT.PptItem> list;
	private String aid,priority;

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
		// The full-screen flag is set before setContentView, so the layout is laid out without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_ppt_detail);
		pager = (ViewPager) findViewById(R.id.viewpager);
		tv_page = (TextView) findViewById(R.id.tv_page);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	protected void initRequestVo() {
		aid = getIntent().getStringExtra("aid");
		priority = getIntent().getStringExtra("priority");
		vo = new RequestVo("https://learning.example/rest/plist", context,
				ParamsMapUtil.getPpt(context,aid,"12"), new PptParser());
	}

	@Override
	protected void initDataCallBack() {
		callback = new DataCallBack<PPT>() {

			@Override
			public void processData(PPT object) {
				if(!"1".equals(object.result)) {
					MyApp.myApp.showToast("内容读取中...");
					return;
				}
				list = object.list;
				PptAdapter adapter = new PptAdapter(context, list);
				pager.setAdapter(adapter);
				// priority is a zero-based page index: for example, "2" with ten slides selects
				// the third slide and shows "3/10".
				if(priority != null) {
					pager.setCurrentItem(Integer.parseInt(priority));
					tv_page.setText(Integer.parseInt(priority)+1 + "/" + list.size());
				} else {
					tv_page.setText("1" + "/" + list.size());
				}
			}
		};
	}

	@Override
	protected void initListener() {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so it is shown plus one; for example, page 0 of 4 reads
				// "1/4".
				tv_page.setText(arg0+1 + "/" + list.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void initData() {
		String picurl = getIntent().getStringExtra("picurl");
		if(picurl != null) {
			// For example, "a.jpg#b.jpg" gives two items and a counter of "1/2"; priority is not
			// applied on this path.
			String[] arr = picurl.split("#");
			list = new ArrayList<PPT.PptItem>();
			for(int i=0;i<arr.length;i++) {
				// PptItem is an inner class, so each item needs an enclosing PPT instance.
				PPT.PptItem item = new PPT().new PptItem();
				item.picurl = arr[i];
				list.add(item);
			}
			PptAdapter adapter = new PptAdapter(context, list);
			pager.setAdapter(adapter);
			tv_page.setText("1" + "/" + list.size());
		} else {
			try {
				getDataServer(vo, callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
