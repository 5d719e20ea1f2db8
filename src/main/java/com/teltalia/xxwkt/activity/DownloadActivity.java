/*
 * Hosts the download screen: two tab labels swap a DownloadingFragment or DownloadedFragment into
 * frag_download, and a bar above them shows used against free internal storage. initView draws the
 * storage bar and shows the downloading tab first; initListener then routes the back button and
 * both tabs to onClick. No network request is made, so the request, callback and data hooks stay
 * empty. onResume and onPause report the screen to the analytics library in pairs.
 */
package com.teltalia.xxwkt.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.base.BaseActivity;
import com.teltalia.xxwkt.fragment.DownloadedFragment;
import com.teltalia.xxwkt.fragment.DownloadingFragment;
import com.teltalia.xxwkt.utils.SystemInfoUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;

public class DownloadActivity extends BaseActivity {

	private ImageView banner_back;
	private TextView tv_downloading;
	private TextView tv_downloaded;
	private TextView tv_space;
	private FrameLayout frame;
	private View space_used;
	private View space_avail;
	private View view_downloading;
	private View view_downloaded;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.banner_back:
			this.finish();
			break;
		// Each tab press highlights its label and commits a new fragment instance, replacing
		// whatever was shown, even when the same tab is pressed again.
		case R.id.tv_downloading:
			switchFrag(R.id.tv_downloading);
			DownloadingFragment downloadingFragment = new DownloadingFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frag_download, downloadingFragment).commit();
			break;
		case R.id.tv_downloaded:
			switchFrag(R.id.tv_downloaded);
			DownloadedFragment downloadedFragment = new DownloadedFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frag_download, downloadedFragment).commit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_download);
		PushAgent.getInstance(this).onAppStart();

		banner_back = (ImageView) findViewById(R.id.banner_back);
		tv_downloading = (TextView) findViewById(R.id.tv_downloading);
		tv_downloaded = (TextView) findViewById(R.id.tv_downloaded);

		view_downloading = findViewById(R.id.view_downloading);
		view_downloaded = findViewById(R.id.view_downloaded);

		tv_space = (TextView) findViewById(R.id.tv_space);
		frame = (FrameLayout) findViewById(R.id.frag_download);
		space_used = findViewById(R.id.space_used);
		space_avail = findViewById(R.id.space_avail);
		initSpaceInfo();

		// The first fragment is added with the tag "downloading"; fragments added by tab presses
		// carry no tag.
		DownloadingFragment downloadingFragment = new DownloadingFragment();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.frag_download, downloadingFragment,
						"downloading").commit();
	}

	@SuppressWarnings("deprecation")
	private void initSpaceInfo() {
		// Any exception, such as a parent that is not a LinearLayout making the casts fail, leaves
		// the bar weights and text as the layout defined them.
		try {
			long total = SystemInfoUtil.getTotalInternalMemorySize();
			long avail = SystemInfoUtil.getAvailableInternalMemorySize();
			LinearLayout.LayoutParams used_params = (LinearLayout.LayoutParams) space_used
					.getLayoutParams();
			LinearLayout.LayoutParams avail_params = (LinearLayout.LayoutParams) space_avail
					.getLayoutParams();
			// Weights are byte counts divided by 1024 with long division, then widened to float:
			// for 8589934592 total and 2147483648 free bytes, used gets 6291456 and free 2097152,
			// a 3:1 split of the bar.
			used_params.weight = (total - avail) / 1024;
			avail_params.weight = avail / 1024;
			System.out.println(total - avail);
			System.out.println(avail);

			String totalText = Formatter.formatFileSize(this, total);
			String availText = Formatter.formatFileSize(this, avail);
			// Both sizes are formatted for display with the platform's size formatter, which picks
			// units such as KB, MB or GB.
			tv_space.setText("总空间" + totalText + "/剩余" + availText);
		} catch (Exception e) {
			// do nothing;
		}
	}

	private String format(long size) {
		return Formatter.formatFileSize(this, size);

	}

	@Override
	protected void initRequestVo() {

	}

	@Override
	protected void initDataCallBack() {

	}

	@Override
	protected void initListener() {
		banner_back.setOnClickListener(this);
		tv_downloading.setOnClickListener(this);
		tv_downloaded.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	private void switchFrag(int RId) {
		// Only tv_downloading selects the first style; any other id highlights the downloaded
		// side.
		if (RId == R.id.tv_downloading) {
			tv_downloading.setTextColor(getResources().getColor(
					R.color.tv_message_color));
			tv_downloaded.setTextColor(getResources().getColor(
					R.color.item_title_color));

			// The underline view under the active tab stays visible; INVISIBLE keeps the other
			// one's space so the labels do not shift.
			view_downloading.setVisibility(View.VISIBLE);
			view_downloaded.setVisibility(View.INVISIBLE);
		} else {
			tv_downloaded.setTextColor(getResources().getColor(
					R.color.tv_message_color));
			tv_downloading.setTextColor(getResources().getColor(
					R.color.item_title_color));
			view_downloaded.setVisibility(View.VISIBLE);
			view_downloading.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// Paired with onPause below so the analytics library can time the visit to this screen.
		MobclickAgent.onResume(this);
		
		
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void printSdCardSpace() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize;
		long totalBlocks;
		long availableBlocks;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = stat.getBlockSizeLong();
			totalBlocks = stat.getBlockCountLong();
			availableBlocks = stat.getAvailableBlocksLong();
		} else {
			// 获取SDCard上每个block的SIZE
			blockSize = stat.getBlockSize();
			// 获取Block的总数量
			totalBlocks = stat.getBlockCount();
			// 获取可供程序使用的Block的数量
			availableBlocks = stat.getAvailableBlocks();
		}

		System.out.println("2222sd卡总:"
				+ format(totalBlocks * blockSize));
		System.out.println("2222sd卡可用:" + format(blockSize
				* availableBlocks));
	}
}
