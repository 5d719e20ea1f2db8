/*
 * A ViewPager adapter for a fixed ten-page quiz, where each page shows a question title and four
 * image options, A to D. Each page reads and writes its answer in the shared
 * MyApp.myApp.chooseOption array, using the page position as the index: 0 means unanswered, and 1
 * to 4 mean A to D. Because of this, a page that is destroyed and built again shows its earlier
 * choice. checkOption leaves at most one option selected. MyApp.onCreate must already have
 * allocated the array.
 */
package com.teltalia.xxwkt.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.application.MyApp;

/**
 * 考试的适配器
 * 
 */
public class TestViewAdapter extends PagerAdapter {
	private Context context;// 上下文环境
	/**
	 * Overwritten with the position of each page as it is instantiated, so it holds the most
	 * recently built page.
	 */
	private int pageNum;

	public TestViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count stays at ten whatever the question list holds. Positions 0 to 9 fit inside
		// chooseOption's 200 slots.
		return 10;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are matched by their root view, because instantiateItem returns that same view as
		// the key.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated with no parent. The view joins the pager only through the addView call at the
		// end.
		View item = View.inflate(context, R.layout.item_testview, null);
		System.out.println("________________________--position:" + position);
		pageNum = position;
		final ImageView optiona = (ImageView) item
				.findViewById(R.id.iv_option_a);
		final ImageView optionb = (ImageView) item
				.findViewById(R.id.iv_option_b);
		final ImageView optionc = (ImageView) item
				.findViewById(R.id.iv_option_c);
		final ImageView optiond = (ImageView) item
				.findViewById(R.id.iv_option_d);
		TextView tv_title = (TextView) item.findViewById(R.id.tv_title);
		// 填充数据
		tv_title.setText(position + 1 + "、我国的政体是什么?");
		// 恢复已记录的选项
		if (MyApp.myApp.chooseOption[position] != 0) {
			// A stored 0 skips restoring. For example, chooseOption[3] == 2 selects B on the
			// fourth page.
			checkOption(MyApp.myApp.chooseOption[position], optiona, optionb,
					optionc, optiond);
		}

		// 添加监听器
		optiona.setOnClickListener(new OnClickListener() {
			// The listener captures this page's position. Clicking A stores 1 for that page, then
			// checkOption clears the other three options.
			@Override
			public void onClick(View v) {
				// 设置选择的选项
				optiona.setSelected(true);
				// 记录操作的结果
				MyApp.myApp.chooseOption[position] = 1;
				// 设置图片选中
				checkOption(1, optiona, optionb, optionc,
						optiond);
			}
		});
		// Same as A, but stores 2.
		optionb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置选择的选项
				optionb.setSelected(true);
				// 记录操作的结果
				MyApp.myApp.chooseOption[position] = 2;
				// 设置图片选中
				checkOption(2, optiona, optionb, optionc,
						optiond);
			}
		});
		// Same as A, but stores 3.
		optionc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置选择的选项
				optionc.setSelected(true);
				// 记录操作的结果
				MyApp.myApp.chooseOption[position] = 3;
				// 设置图片选中
				checkOption(3, optiona, optionb, optionc,
						optiond);
			}
		});
		// Same as A, but stores 4.
		optiond.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置选择的选项
				optiond.setSelected(true);
				// 记录操作的结果
				MyApp.myApp.chooseOption[position] = 4;
				// 设置图片选中
				checkOption(4, optiona, optionb, optionc,
						optiond);
			}
		});

		((ViewPager) container).addView(item);
		// destroyItem later receives this view as its object and removes it.
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * 设置选中的图片
	 * 
	 * @param checkPosition
	 *            要选中图片的位置
	 */
	public void checkOption(int checkPosition, ImageView optiona,
			ImageView optionb, ImageView optionc, ImageView optiond) {
		System.out.println("_______________________checkPosition:"
				+ checkPosition);
		// A value outside 1 to 4 matches no case and leaves all four options as they were.
		switch (checkPosition) {
		case 1:
			optiona.setSelected(true);
			optionb.setSelected(false);
			optionc.setSelected(false);
			optiond.setSelected(false);
			break;
		case 2:
			optiona.setSelected(false);
			optionb.setSelected(true);
			optionc.setSelected(false);
			optiond.setSelected(false);
			break;
		case 3:
			optiona.setSelected(false);
			optionb.setSelected(false);
			optionc.setSelected(true);
			optiond.setSelected(false);
			break;
		case 4:
			optiona.setSelected(false);
			optionb.setSelected(false);
			optionc.setSelected(false);
			optiond.setSelected(true);
			break;
		}

	}

}
