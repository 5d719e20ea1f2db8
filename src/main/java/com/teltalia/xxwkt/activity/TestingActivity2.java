/*
 * Runs a paged question session in which a ViewPager shows one question per page from the shared
 * question list, and the "mode" extra picks the behaviour. Modes 0 and 1 run a countdown and end
 * in a graded submission. Modes 2 to 4 score each answer at once and keep running right and wrong
 * totals, and mode 5 only shows stored marks. An option tap goes through optionClicked into a
 * bitmask answer; nextpage then updates the totals, writes the question through the mode's DAO
 * (and wrong ones to the error DAO) and advances. The click handlers, page listener, handler and
 * both adapters share currentPosition, the totals and the scroll and animation flags, and load
 * must run before the adapters are built.
 */
package com.teltalia.xxwkt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseActivity;
import com.teltalia.xxwkt.base.BaseDao;
import com.teltalia.xxwkt.db.dao.QuestionCollectionDao;
import com.teltalia.xxwkt.db.dao.QuestionErrorDao;
import com.teltalia.xxwkt.db.dao.QuestionExecDao;
import com.teltalia.xxwkt.domain.BaseBean;
import com.teltalia.xxwkt.domain.PracticeResultInfo;
import com.teltalia.xxwkt.domain.QuestionItem;
import com.teltalia.xxwkt.domain.TestResult;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.BaseBeanParser;
import com.teltalia.xxwkt.utils.CommonUtil;
import com.teltalia.xxwkt.utils.CustAlertDialog;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.teltalia.xxwkt.view.FixedSpeedScroller;
import com.teltalia.xxwkt.view.TimeTextView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TestingActivity2 extends BaseActivity {
	/**
	 * Taken by reference from the application object in load and read by both adapters; the delete
	 * button removes entries from it, and mode 5 may swap in a filtered copy.
	 */
	private List<QuestionItem> qList;
	private TimeTextView tv_time;
	private ViewPager viewpager;
	private TestViewAdapter adapter;
	private TextView tv_title, tv_previous, tv_next, tv_submit, tv_progress,tv_collection,tv_delete,tv_right_num,tv_wrong_num;
	private LinearLayout ll_options,ll_count;
	private GridView gv_all_question;
	private GVAdapter gv_adapter;
	private QuestionCollectionDao cDao;
	private QuestionErrorDao eDao;
	/**
	 * mode selects the behaviour described above; currentPosition mirrors the selected page;
	 * rightCount and errorCount are the totals shown in ll_count, and valuedCount holds the last
	 * multi-choice selection count.
	 */
	private int mode, currentPosition,rightCount,errorCount,valuedCount;
	/**
	 * positionField is the SharedPreferences key under which the last viewed page is saved and
	 * restored; load builds it from the title or mode, plus qClass.
	 */
	private String title, qClass, positionField;
	private FixedSpeedScroller mScroller;
	/**
	 * isPageScrolling blocks further previous/next steps until onPageSelected clears it; state is
	 * true while the question grid panel is slid up.
	 */
	private boolean isPageScrolling = false,state;
	/**
	 * A fully transparent 70 ms alpha animation that hides the pager while it jumps to another
	 * page without smooth scrolling.
	 */
	private AlphaAnimation animation;
	/**
	 * True only while a grid panel slide is running; taps on buttons, options and grid cells are
	 * ignored during it.
	 */
	private boolean isAnimationShowing;
	/**
	 * The DAO that nextpage writes each answered question through; load never sets it in modes 0
	 * and 1, so nothing is written per answer there.
	 */
	private BaseDao bDao;
	/**
	 * dbNum goes with every DAO lookup and update: 0, 1 or 2 chosen by the practice title in mode
	 * 2, otherwise 0. heightTrans is the grid panel height, reused as the slide distance.
	 */
	private int dbNum = 0,heightTrans;
	private View view_dark;
	
	@Override
	public void onClick(View v) {
		// Dropping taps during the slide keeps currentPosition from changing while the panel
		// moves.
		if (isAnimationShowing) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_collection:
			// The selected state read here is set from cDao.contains in load and onPageSelected,
			// so it tracks whether the visible question is stored.
			if(tv_collection.isSelected()){
				cDao.delete(qList.get(currentPosition));
				tv_collection.setSelected(false);
				tv_collection.setText("收藏");
				MyApp.myApp.showToast("取消收藏成功");
			}else{
				cDao.Add(qList.get(currentPosition));
				tv_collection.setSelected(true);
				tv_collection.setText("取消收藏");
				MyApp.myApp.showToast("收藏成功");
			}
			break;
		// Only modes 3 and 4 show this button. The question is removed from the DAO backing the
		// list, then its share of the totals is undone with the rule load used: "bbbb" counts in
		// neither, any "m" or "w" is wrong, anything else is right.
		case R.id.tv_delete:
			if(mode == 3){	
				eDao.delete(qList.get(currentPosition));
			}else if(mode == 4){
				cDao.delete(qList.get(currentPosition));
			}
			if(!"bbbb".equals(qList.get(currentPosition).getAnswerState())){
				if(qList.get(currentPosition).getAnswerState().contains("m") || qList.get(currentPosition).getAnswerState().contains("w")){
					tv_wrong_num.setText(String.valueOf(--errorCount));
				}else{
					tv_right_num.setText(String.valueOf(--rightCount));
				}
			}
			System.out.println("___________before:"+currentPosition);
			qList.remove(currentPosition);
			viewpager.startAnimation(animation);
			// A new adapter rebuilds every page; the PagerAdapter here keeps the library's default
			// item positions, so pages already built would not move after a removal.
			adapter = new TestViewAdapter(context);
			viewpager.setAdapter(adapter);
			// Removing the last remaining question ends the screen.
			if (qList.size() == 0) {
				finish();
				return;
			} else {
				Message msg = new Message();
				msg.what = 1;
				// The target page is picked after the removal: removing at position 1 goes to page
				// 0 and updates currentPosition; removing at position 4 goes to page 3, leaving
				// currentPosition for onPageSelected to update.
				if(currentPosition == 1){
					msg.obj = 0;
					currentPosition = 0;
				}else{
					msg.obj = currentPosition-1; 
				}		
				// The 70 ms delay matches the transparent animation, so the jump happens while the
				// pager is still invisible.
				handler.sendMessageDelayed(msg, 70);
				System.out.println("___________before:"+currentPosition);
				tv_progress.setText(currentPosition + 1 + "/"+ qList.size());
				new CustAlertDialog(context).builder().setMsg("题目已移除").setCancelable(false)
				.setPositiveButton("知道了", new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
					}
				}).show();
			}
			break;
		// In the timed modes, back asks for submission, the same as onBackPressed.
		case R.id.iv_back:
			if(mode == 0 || mode == 1){
				submitPager();
				break;
			}else{
				finish();
				break;
			}
		case R.id.tv_preious:
			System.out.println("previous__________");
			// currentPosition is changed before the range check and put back when out of range;
			// going back from page 0 sets it to -1 and then back to 0.
			if (!isPageScrolling) {
				currentPosition--;
				if (currentPosition >= 0) {
					isPageScrolling = true;
					mScroller.setmDuration(300);
					viewpager.setCurrentItem(currentPosition);
				} else {
					currentPosition = 0;
				}
			}
			break;
		case R.id.tv_next:
			System.out.println("next__________");
			// Next on the last of 10 questions raises currentPosition to 10, and the else branch
			// sets it back to 9; isPageScrolling stays true until onPageSelected runs.
			if (!isPageScrolling) {
				currentPosition++;
				if (currentPosition < qList.size()) {
					isPageScrolling = true;
					mScroller.setmDuration(300);
					viewpager.setCurrentItem(currentPosition);
				} else {
					currentPosition = qList.size() -1;
				}
			}
			break;
		// Both the bottom bar and the progress label open or close the grid panel.
		case R.id.rl_bottom:
		case R.id.tv_progress:
			upAndDownAnim();
			break;
		case R.id.tv_submit:
			submitPager();
			break;
		}
	}

	/**
	 * Counts answered questions (nonzero bitmask) for the confirmation text; only the positive
	 * button goes on to submitBtnPressed, and the other just closes the dialog.
	 */
	private void submitPager() {
		int valuedLen = 0;
		for(int i = 0;i<qList.size();i++){
			if(qList.get(i).uAnswer != 0){
				valuedLen++;
			}
		}
		new CustAlertDialog(context)
				.builder()
				.setMsg(
						"您已经回答了" + valuedLen + "题，还有" + (qList.size() - valuedLen) + "题未答，\n确定要交卷吗？")
				.setNegativeButton("继续答题", new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
					}
				})
				.setPositiveButton("交卷", new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						submitBtnPressed();
					}
				}).show();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_testing);
		// A missing extra gives mode 0.
		mode = getIntent().getIntExtra("mode", 0);
		title = getIntent().getStringExtra("title");
		qClass = getIntent().getStringExtra("qClass");
		cDao = new QuestionCollectionDao(context);
		eDao = new QuestionErrorDao(context);
		tv_time = (TimeTextView) findViewById(R.id.tv_time);
		tv_previous = (TextView) findViewById(R.id.tv_preious);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		gv_all_question = (GridView) findViewById(R.id.gv_all_question);
		ll_options = (LinearLayout) findViewById(R.id.ll_options);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_collection = (TextView) findViewById(R.id.tv_collection);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		ll_count = (LinearLayout) findViewById(R.id.ll_count);
		tv_right_num = (TextView) findViewById(R.id.tv_right_num);
		tv_wrong_num = (TextView) findViewById(R.id.tv_wrong_num);
		view_dark = findViewById(R.id.view_dark);
		
		// load must run after the views are found and before tv_progress is set, because it
		// assigns qList and hides or shows views per mode.
		load(mode);
		
		// One-based "current/total", e.g. "1/25" on a 25-question list at start.
		tv_progress.setText(currentPosition + 1 + "/"+ qList.size());
		findViewById(R.id.iv_back).setOnClickListener(this);
		// The grid takes 67% of the screen height, and the same value is the slide distance; a
		// 1920 px screen gives 1286.
		ViewGroup.LayoutParams params = gv_all_question.getLayoutParams();
		params.height = (int) (getWindowManager().getDefaultDisplay()
				.getHeight() * 0.67);
		heightTrans = params.height;
		gv_all_question.setLayoutParams(params);
		gv_adapter = new GVAdapter();
		gv_all_question.setAdapter(gv_adapter);
		gv_all_question.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isAnimationShowing) {
					return;
				}
				System.out.println("__________________________position:"+position);
				// A grid tap jumps straight to the question without smooth scrolling and then
				// closes the panel.
				viewpager.setCurrentItem(position, false);
				upAndDownAnim();
			}
		});
		tv_previous.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		tv_progress.setOnClickListener(this);
		tv_collection.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		findViewById(R.id.rl_bottom).setOnClickListener(this);

		viewpager = (ViewPager) findViewById(R.id.test_viewpager);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// In mode 2, once every question has been counted as right or wrong, selecting any
				// page opens the result screen with the totals instead of updating the page.
				if((mode == 2) && rightCount+errorCount==qList.size()){
					Intent intent = new Intent(context, PracticeResultActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("qClass", qClass);
					PracticeResultInfo result = new PracticeResultInfo();
					result.correctNum = rightCount;
					result.errorNum = errorCount;
					result.doneNum = rightCount + errorCount;
					intent.putExtra("result", result);
					startActivity(intent);
					finish();
				}else{
					// Puts the scroll duration back to 200 after the 300 ms steps and clears
					// isPageScrolling so previous/next work again; previous is hidden on the first
					// page and next on the last.
					mScroller.setmDuration(200);
					currentPosition = arg0;
					isPageScrolling = false;
					tv_progress.setText(currentPosition + 1 + "/"+ qList.size());
					if (currentPosition == 0) {
						tv_previous.setVisibility(View.GONE);
					} else {
						tv_previous.setVisibility(View.VISIBLE);
					}
					if (currentPosition == qList.size() - 1) {
						tv_next.setVisibility(View.GONE);
					} else {
						tv_next.setVisibility(View.VISIBLE);
					}
					// Re-reads the collection state for each newly shown question.
					boolean contains = cDao.contains(qList.get(currentPosition));
					tv_collection.setSelected(contains);
					tv_collection.setText(contains ? "取消收藏" :"收藏");
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		view_dark.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When the panel is open, touching the dim overlay closes it; returning false lets
				// the event carry on.
				if(state){
					upAndDownAnim();
				}
				return false;
			}
		});
		viewpager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Passing true draws pages in reverse order, so the page to the left is drawn on top of
		// the one that follows it.
		viewpager.setPageTransformer(true, new ScrollOffsetTransformer());
		adapter = new TestViewAdapter(context);
		viewpager.setAdapter(adapter);
		// From 0 to 0 alpha means the pager draws nothing for 70 ms; the delete branch reuses the
		// same animation.
		animation = new AlphaAnimation(0, 0);
		animation.setDuration(70);
		try {
			// swap in a scroller whose duration can be changed
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mScroller = new FixedSpeedScroller(viewpager.getContext(),
					new AccelerateInterpolator());
			mField.set(viewpager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// While the pager is hidden, message 0 restores the saved page after 70 ms in every mode
		// except 3 and 4.
		viewpager.startAnimation(animation);
		if((mode != 3) && (mode != 4))
			handler.sendEmptyMessageDelayed(0, 70);
	}

	private static final String REFRESH = null;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Reads the saved page index under positionField, defaulting to 0, and jumps to it
				// without smooth scrolling before setting the previous/next visibility from
				// currentPosition.
				int position = MyApp.myApp.sp.getInt(
						positionField, 0);
				viewpager.setCurrentItem(position, false);
				if (currentPosition == 0) {
					tv_previous.setVisibility(View.GONE);
				} else {
					tv_previous.setVisibility(View.VISIBLE);
				}
				if (currentPosition == qList.size() - 1) {
					tv_next.setVisibility(View.GONE);
				} else {
					tv_next.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				// The index sent by the delete branch.
				int targetPosition = (Integer) msg.obj;
				viewpager.setCurrentItem(targetPosition, false);
				break;
			}
		};
	};

	private void load(int mode) {
		// The same list object as the application's, so removals here also affect it.
		qList = MyApp.myApp.qLists;
		switch (mode) {
		case 0:
		case 1:
			// etime is parsed as a whole number of minutes and passed in the middle slot of the
			// timer's three-value array; a non-numeric value throws NumberFormatException.
			int testMinute = Integer.valueOf(MyApp.myApp.testInfo.getEtime());
			tv_time.setTimes(new int[] { 0, testMinute, 0 });
			tv_time.beginRun();
			tv_time.setOnTimeListener(new TimeTextView.TimeListener() {
				@Override
				public void onTimeOver() {
					new CustAlertDialog(context).builder().setMsg("考试时间已结束!\n请教卷")
							.setCancelable(false)
							.setPositiveButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View paramView) {
									submitBtnPressed();
								}
							}).show();
				}
			});
			break;
		case 2:
			// Practice mode: answers are written through the exec DAO, and prior answers count
			// toward the totals from the start.
			bDao = new QuestionExecDao(context);
			tv_time.setVisibility(View.GONE);
			tv_submit.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
			ll_count.setVisibility(View.VISIBLE);
			tv_collection.setVisibility(View.VISIBLE);
			for(QuestionItem item :qList){
				if(!"bbbb".equals(item.getAnswerState())){
					if(item.getAnswerState().contains("w") || item.getAnswerState().contains("m")){
						errorCount ++;
					}else{
						rightCount ++;
					}
				}
			}
			tv_right_num.setText(String.valueOf(rightCount));
			tv_wrong_num.setText(String.valueOf(errorCount));
			// If every question was already counted, the result screen opens straight away;
			// currentPosition is still 0 here because no page has been selected yet.
			if(rightCount+errorCount == qList.size()){
				if(currentPosition == 0){
					Intent intent = new Intent(context, PracticeResultActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("qClass", qClass);
					PracticeResultInfo result = new PracticeResultInfo();
					result.correctNum = rightCount;
					result.errorNum = errorCount;
					result.doneNum = rightCount + errorCount;
					intent.putExtra("result", result);
					startActivity(intent);
					finish();
				}
			}
			// The title chooses both the saved-position key and dbNum; the category title only has
			// to start with its prefix.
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
			// Sets the collection button from whether the first question is stored in cDao.
			boolean contains = cDao.contains(qList
					.get(currentPosition));
			tv_collection.setSelected(contains);
			tv_collection.setText(contains ? "取消收藏" :"收藏");
			break;
		case 3:
		case 4:
			tv_time.setVisibility(View.GONE);
			tv_submit.setVisibility(View.GONE);
			tv_collection.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
			ll_count.setVisibility(View.VISIBLE);
			tv_delete.setVisibility(View.VISIBLE);
			// Mode 3 writes answers through the error DAO and mode 4 through the collection DAO,
			// each with its own position key.
			if(mode == 3){
				bDao = new QuestionErrorDao(context);
				positionField = "error";
			}
			else {
				bDao = new QuestionCollectionDao(context);
				positionField = "collection";
			}
			// Same counting rule as mode 2, but equals is called on the state itself.
			for(QuestionItem item :qList){
				if(!item.getAnswerState().equals("bbbb")){
					if(item.getAnswerState().contains("w") || item.getAnswerState().contains("m")){
						errorCount ++;
					}else{
						rightCount++;
					}
				}
			}
			tv_right_num.setText(String.valueOf(rightCount));
			tv_wrong_num.setText(String.valueOf(errorCount));
			break;
		case 5:
			bDao = new QuestionExecDao(context);
			tv_time.setVisibility(View.GONE);
			tv_submit.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
			ll_count.setVisibility(View.VISIBLE);
			tv_collection.setVisibility(View.VISIBLE);
			// For titles starting with "查看", the right total is the list size minus the questions
			// not right, e.g. 20 with 6 not right shows 14 and 6. "查看错题" also replaces qList with
			// only those 6 and shows 0 right.
			if (title != null && title.startsWith("查看")) {
				List<QuestionItem> temp = new ArrayList<>();
				for (QuestionItem item : qList) {
					if (item.isRight())
						continue;
					temp.add(item);
				}
				tv_right_num.setText(String.valueOf(qList.size()-temp.size()));
				tv_wrong_num.setText(String.valueOf(temp.size()));
				if("查看错题".equals(title)){
					tv_right_num.setText("0");
					qList = temp;
				}
			}else if("我的错题".equals(title)){
				// This title counts the whole list as wrong.
				tv_wrong_num.setText(String.valueOf(qList.size()));
			}
			boolean contains_check = cDao.contains(qList
					.get(currentPosition));
			tv_collection.setSelected(contains_check);
			tv_collection.setText(contains_check?"取消收藏":"收藏");
			break;
		}
		if (title != null) {
			// A category title shows only the part after the first "#", so "专项练习#Name" shows
			// "Name".
			if (title.startsWith("专项练习")) {
				tv_title.setText(title.split("#")[1]);
			} else {
				tv_title.setText(title);
			}
		}
		if (qClass != null) {
			// Appending qClass gives each class its own saved position, e.g. "order" plus the
			// class value.
			positionField = positionField.concat(qClass);
		}
	}

	private void submitBtnPressed() {
		// The timer is stopped first so getTimeCost covers time up to submission.
		tv_time.stopRun();
		int time = tv_time.getTimeCost();
		Intent intent = new Intent(context, TestResultActivity.class);
		intent.putExtra("mode", mode);
		int count = 0;
		// Every question's state is refreshed, but only answered ones are marked done; right ones
		// are counted, and wrong ones are timestamped and added to or updated in the error DAO.
		for(int i = 0;i<qList.size();i++){
			qList.get(i).refreshState();
			if(qList.get(i).uAnswer != 0){
				qList.get(i).setDone(true);
				if(qList.get(i).isRight()){
					count ++;
				}else{
					qList.get(i).setUpdatetime(System.currentTimeMillis());
					if(!eDao.contains(qList.get(i)))
						eDao.Add(qList.get(i));
					else
						eDao.update(qList.get(i), dbNum);
				}
			}
		}
		// Each right answer is worth 100 / size points, truncated: 40 questions with 30 right
		// gives 75, and 3 questions with 2 right gives 66.66, stored as 66.
		int grade = (int) ((100f / qList.size()) * count);
		TestResult result = new TestResult();
		result.setcTime(time);
		result.setGrade(grade);
		// Passing means a grade at or above the level from testInfo, parsed as an integer.
		if (grade >= Integer.parseInt(MyApp.myApp.testInfo.getLevel())) {
			result.setPass(true);
		}
		// Mode 0 opens the result screen at once; other modes send the grade and a pass flag of
		// "1" or "2" and open the result only when the reply's result is "1".
		if (mode == 0) {
			intent.putExtra("result", result);
			startActivity(intent);
			finish();
		} else {
			String userid;
			// The user id is taken from userid, with person_id as the fallback when it is empty.
			if(!TextUtils.isEmpty(MyApp.myApp.userid)){
				userid =MyApp.myApp.userid;
			}else{
				userid =MyApp.myApp.person_id;
			}
			RequestVo submitVo = new RequestVo("https://exam.example/rest/smresult",context,ParamsMapUtil.getTestSubmit(context, userid,"b29bff295cl9ssfe589b",String.valueOf(grade),
					result.isPass()?"1":"2"),new BaseBeanParser());
 			DataCallBack<BaseBean> submitCallback = new DataCallBack<BaseBean>() {
				@Override
				public void processData(BaseBean object) {
					// On any other reply the screen closes without showing the result.
					if("1".equals(object.result)){
						MyApp.myApp.showToast("成绩提交成功");
						intent.putExtra("result", result);
						startActivity(intent);
						finish();
					}else{
						MyApp.myApp.showToast("成绩提交失败");
						finish();
					}
				}
			};
			try {
				getDataServer(submitVo, submitCallback);
				MobclickAgent.onEvent(context, "z_3_40");

			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}

	@Override
	protected void initRequestVo() {

	}

	@Override
	protected void initDataCallBack() {

	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onBackPressed() {
		// Same branching as the back icon in onClick.
		if(mode == 0 || mode == 1){
			submitPager();
		}else{
			finish();
		}
	}

	/**
	 * Builds one page per question; each page's listeners capture that page's position and option
	 * images, so taps always act on the question they were built for.
	 */
	public class TestViewAdapter extends PagerAdapter {
		private Context context;
		private TextView tv_all_num,tv_correct_num,tv_error_num;
		public TestViewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Read from qList at call time, so removals show only after the adapter is replaced.
			return qList.size(); 
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The inflated view itself is the key returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View child = null;
			if(position != qList.size()){
				child = View.inflate(context, R.layout.item_testview, null);
				final ImageView optiona = (ImageView) child
						.findViewById(R.id.iv_option_a);
				final ImageView optionb = (ImageView) child
						.findViewById(R.id.iv_option_b);
				final ImageView optionc = (ImageView) child
						.findViewById(R.id.iv_option_c);
				final ImageView optiond = (ImageView) child
						.findViewById(R.id.iv_option_d);

				TextView tv_optiona = (TextView) child
						.findViewById(R.id.tv_option_a);
				TextView tv_optionb = (TextView) child
						.findViewById(R.id.tv_option_b);
				TextView tv_optionc = (TextView) child
						.findViewById(R.id.tv_option_c);
				TextView tv_optiond = (TextView) child
						.findViewById(R.id.tv_option_d);
				TextView tv_title = (TextView) child
						.findViewById(R.id.tv_title);
				LinearLayout ll_optiona = (LinearLayout) child
						.findViewById(R.id.ll_optiona);
				LinearLayout ll_optionb = (LinearLayout) child
						.findViewById(R.id.ll_optionb);
				LinearLayout ll_optionc = (LinearLayout) child
						.findViewById(R.id.ll_optionc);
				LinearLayout ll_optiond = (LinearLayout) child
						.findViewById(R.id.ll_optiond);
				final TextView tv_commit = (TextView) child
						.findViewById(R.id.tv_commit);
				ScrollView scrollview = (ScrollView) child.findViewById(R.id.scroll);
				// Each new page starts scrolled to the top.
				scrollview.smoothScrollTo(0, 0);
				tv_title.setText((position + 1) + "、"
						+ qList.get(position).getQtitle());

				// The option text is split on "#"; type "P" uses the first two parts, and other
				// types read four, so their option string must hold at least four parts.
				String[] options = qList.get(position).getOptionString()
						.split("#");
				tv_optiona.setText(options[0]);
				tv_optionb.setText(options[1]);
				final String type = qList.get(position).getQtype();
				if ("P".equals(type)) {
					ll_optionc.setVisibility(View.GONE);
					ll_optiond.setVisibility(View.GONE);
				} else {
					ll_optionc.setVisibility(View.VISIBLE);
					ll_optiond.setVisibility(View.VISIBLE);
					tv_optionc.setText(options[2]);
					tv_optiond.setText(options[3]);
				}
				// Only type "M" shows the commit button, because multi-choice answers need an
				// explicit confirm.
				if ("M".equals(type)) {
					tv_commit.setVisibility(View.VISIBLE);
				} else {
					tv_commit.setVisibility(View.GONE);
				}
				// Mode 5, and modes 2 to 4 for answered questions, show marks from answerState:
				// character i drives option i, so "wcbb" puts the wrong icon on A and the right
				// icon on B.
				if (mode == 5 || ((mode == 2 || mode == 3 || mode == 4) && qList.get(position).isDone() && qList.get(position).uAnswer != 0)){
					tv_commit.setVisibility(View.GONE);
					for (int i = 0; i < options.length; i++) {
						String value = String.valueOf(qList.get(position).getAnswerState().charAt(i));
						checkState(value, i, optiona, optionb, optionc, optiond);
					}
				}else if(qList.get(position).uAnswer != 0){
					// Otherwise earlier selections are rebuilt from the bitmask: uAnswer 5 (binary
					// 101) selects A and C.
					int choose = qList.get(position).uAnswer;
					for(int i = 0; i < options.length ; i ++){
						if((choose & (1 << i))!=0){
							checkOption(type, i, optiona,
									optionb, optionc, optiond);
						}
					}
				}
				tv_commit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Commit acts only on the visible page and needs at least two selected
						// options, counted from the images rather than the bitmask.
						if (position == currentPosition) {
							valuedCount = getSelectedCount(optiona,optionb,optionc,optiond);
							if(valuedCount < 2){
								MyApp.myApp.showToast("多选题答案至少2个");
								return;
							}
							// In the scored modes, marks appear at once and the commit button is
							// hidden so the answer can't be committed twice.
							if (mode == 2 || mode == 3 || mode == 4) {
								qList.get(position).refreshState();
								for (int i = 0; i < 4; i++) {
									String value = String.valueOf(qList.get(position).getAnswerState().charAt(i));
									checkState(value, i, optiona, optionb, optionc,optiond);
								}
								tv_commit.setVisibility(View.GONE);
							}
							// In the timed modes, the last question gets a notice saying how many
							// questions are still unanswered; nextpage runs afterwards in every
							// case.
							if ((mode == 0 || mode == 1) && currentPosition == qList.size() - 1) {
								int valuedLen = 0;
								for (int i = 0; i < qList.size(); i++) {
									if (qList.get(i).uAnswer != 0) {
										valuedLen++;
									}
								}
								String message = "已经是最后一题了，交卷后可立即查看成绩";
								if (qList.size() != valuedLen) {
									message = "已经是最后一题了，但你当前还有"+ (qList.size() - valuedLen) + "题没有做";
								}
								new CustAlertDialog(context)
										.builder()
										.setMsg(message)
										.setPositiveButton("我知道了", new View.OnClickListener() {
													@Override
													public void onClick(View paramView) {
													}
												}).show();
							}
							nextpage();
						}
					}
				});
				// Each row passes its own index (0 to 3) and image into the shared handler.
				ll_optiona.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						optionClicked(position, optiona, 0, optiona, optionb,
								optionc, optiond, type);
					}
				});
				ll_optionb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						optionClicked(position, optionb, 1, optiona, optionb,
								optionc, optiond, type);
					}
				});
				ll_optionc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						optionClicked(position, optionc, 2, optiona, optionb,
								optionc, optiond, type);
					}
				});
				ll_optiond.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						optionClicked(position, optiond, 3, optiona, optionb,
								optionc, optiond, type);
					}
				});
			}
			((ViewPager) container).addView(child);
			return child;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Counts selected option images; used only by the commit check.
		 */
		protected int getSelectedCount(ImageView optiona, ImageView optionb, ImageView optionc,ImageView optiond) {
			int count = 0;
			if(optiona.isSelected())count++;
			if(optionb.isSelected())count++;
			if(optionc.isSelected())count++;
			if(optiond.isSelected())count++;
			return count;
		}

		private void optionClicked(final int position,
				final ImageView targetOption, final int targetPositon,
				final ImageView optiona, final ImageView optionb,	
				final ImageView optionc, final ImageView optiond, String type) {
			if (isAnimationShowing) {
				return;
			}
			System.out.println("_______________"+currentPosition);
			// Acts only on the visible page and never in mode 5; in modes 2 to 4 a question
			// already done ignores further taps.
			if (currentPosition == position && ((mode != 2 && mode != 3 && mode != 4)
							|| !qList.get(position).isDone()) && mode != 5) {
				// Single choice: a new option replaces the bitmask with its own bit (tapping C
				// sets uAnswer to 4), and the scored modes show marks at once.
				if (!"M".equals(type)) {
					if (!targetOption.isSelected()) {
						qList.get(position).uAnswer = 0;
						qList.get(position).uAnswer += (1 << targetPositon);
						targetOption.setSelected(true);
						checkOption(type, targetPositon, optiona,
								optionb, optionc, optiond);
						if (mode == 2
								|| mode == 3
								|| mode == 4) {
							qList.get(position)
									.refreshState();
							for (int i = 0; i < 4; i++) {
								String value = String.valueOf(qList.get(
										currentPosition).getAnswerState().charAt(i));
								checkState(value, i, optiona,
										optionb, optionc, optiond);
							}
						}
					}
					// nextpage runs even when the tapped option was already selected, so in the
					// timed modes a repeat tap just moves on.
					nextpage();
				} else {
					// Multi-choice toggles one bit without advancing: A then C gives 1 + 4 = 5,
					// and tapping A again leaves 4.
					if (!targetOption.isSelected()) {
						qList.get(position).uAnswer += (1 << targetPositon);
						targetOption.setSelected(true);
					} else {
						qList.get(position).uAnswer -= (1 << targetPositon);
						targetOption.setSelected(false);
					}
				}
			}
		}
		/**
		 * Maps one character of answerState to one option's icon: "m" or "c" shows the right icon
		 * and "w" the wrong icon; other characters, and positions outside 0 to 3, leave the image
		 * as it is.
		 */
		private void checkState(String state, int checkPosition,
				ImageView optiona, ImageView optionb, ImageView optionc,
				ImageView optiond) {
			switch (checkPosition) {
			case 0:
				if ("m".equals(state) || "c".equals(state)) {
					optiona.setImageResource(R.drawable.btn_right);
				} else if ("w".equals(state)) {
					optiona.setImageResource(R.drawable.btn_wrong);
				}
				break;
			case 1:
				if ("m".equals(state) || "c".equals(state)) {
					optionb.setImageResource(R.drawable.btn_right);
				} else if ("w".equals(state)) {
					optionb.setImageResource(R.drawable.btn_wrong);
				}
				break;
			case 2:
				if ("m".equals(state) || "c".equals(state)) {
					optionc.setImageResource(R.drawable.btn_right);
				} else if ("w".equals(state)) {
					optionc.setImageResource(R.drawable.btn_wrong);
				}
				break;
			case 3:
				if ("m".equals(state) || "c".equals(state)) {
					optiond.setImageResource(R.drawable.btn_right);
				} else if ("w".equals(state)) {
					optiond.setImageResource(R.drawable.btn_wrong);
				}
				break;
			}
		}
		/**
		 * For type "M", only the target option is selected; for any other type, selecting the
		 * target clears the other three, so a single choice shows one mark.
		 */
		public void checkOption(String ptype, int checkPosition,
				ImageView optiona, ImageView optionb, ImageView optionc,
				ImageView optiond) {
			switch (checkPosition) {
			case 0:
				if ("M".equals(ptype)) {
					optiona.setSelected(true);
				} else {
					optiona.setSelected(true);
					optionb.setSelected(false);
					optionc.setSelected(false);
					optiond.setSelected(false);
				}
				break;
			case 1:
				if ("M".equals(ptype)) {
					optionb.setSelected(true);
				} else {
					optiona.setSelected(false);
					optionb.setSelected(true);
					optionc.setSelected(false);
					optiond.setSelected(false);
				}
				break;
			case 2:
				if ("M".equals(ptype)) {
					optionc.setSelected(true);
				} else {
					optiona.setSelected(false);
					optionb.setSelected(false);
					optionc.setSelected(true);
					optiond.setSelected(false);
				}
				break;
			case 3:
				if ("M".equals(ptype)) {
					optiond.setSelected(true);
				} else {
					optiona.setSelected(false);
					optionb.setSelected(false);
					optionc.setSelected(false);
					optiond.setSelected(true);
				}
				break;
			}
		}
	}

	/**
	 * Pages at or to the right of the current one are shifted left by width × offset, so they stay
	 * in place (a page at 0.4 moves left by 0.4 widths); only the page on top, which is leaving,
	 * slides away and uncovers the next.
	 */
	public class ScrollOffsetTransformer implements ViewPager.PageTransformer {
		@SuppressLint("NewApi")
		@Override
		public void transformPage(View page, float position) {
			if (position >= 0) {
				page.setTranslationX(-viewpager.getWidth() * position);
			}
		}
	}

	/**
	 * Runs once an answer is final: it updates the totals, saves the question, records wrong
	 * answers and moves on when allowed.
	 */
	private void nextpage() {
		// Keeps an open grid panel in step with the new answer.
		if(state){
			gv_adapter.notifyDataSetChanged();		
		}
		// Compares with the stored copy so a re-answer moves at most one count: stored unanswered
		// adds one right or wrong; stored right now wrong moves one from right to wrong; stored
		// wrong now right does the reverse; the same outcome changes nothing.
		if(mode == 2 || mode == 3 || mode == 4){
			QuestionItem item = bDao.getByQId(qList.get(currentPosition).getQid(), dbNum);
			if(item.uAnswer == 0){
				if(qList.get(currentPosition).isRight()){
					tv_right_num.setText(String.valueOf(++rightCount));
				}else{
					tv_wrong_num.setText(String.valueOf(++errorCount));
				}
			}else{
				if(item.isRight()){
					if(!qList.get(currentPosition).isRight()){
						tv_right_num.setText(String.valueOf(--rightCount));
						tv_wrong_num.setText(String.valueOf(++errorCount));
					}
				}else{
					if(qList.get(currentPosition).isRight()){
						tv_right_num.setText(String.valueOf(++rightCount));
						tv_wrong_num.setText(String.valueOf(--errorCount));
					}
				}
			}
		}
		// The question is marked done and its state refreshed before bDao saves it with dbNum.
		qList.get(currentPosition).setDone(true);		
		qList.get(currentPosition).refreshState();	
		if (bDao != null){
			bDao.update(qList.get(currentPosition), dbNum);
		}
		// Wrong answers in the scored modes are timestamped and then added to or updated in the
		// error DAO.
		if (!qList.get(currentPosition).isRight() && ((mode == 2) || (mode == 3) || (mode == 4))) {
			qList.get(currentPosition).setUpdatetime(System.currentTimeMillis());
			if (!eDao.contains(qList.get(currentPosition)))
				eDao.Add(qList.get(currentPosition));
			else
				eDao.update(qList.get(currentPosition), dbNum);
		}
		// Practice ends once all questions are counted and the final answer is right.
		if((mode == 2) && rightCount+errorCount==qList.size()&& qList.get(currentPosition).isRight()){
			Intent intent = new Intent(context, PracticeResultActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("qClass", qClass);
			PracticeResultInfo result = new PracticeResultInfo();
			result.correctNum = rightCount;
			result.errorNum = errorCount;
			result.doneNum = rightCount + errorCount;
			intent.putExtra("result", result);
			startActivity(intent);
			finish();
			return;
		}
		System.out.println("---------------------------nextpage--------------------------");
		// Advances only when no scroll is running and, in the scored modes, the answer is right; a
		// wrong answer stays on screen with its marks. Moving past the end puts currentPosition
		// back to the last index.
		if (!isPageScrolling && ((mode != 2 && mode != 3 && mode != 4) || qList.get(currentPosition).isRight())) {
			currentPosition++;
			if (currentPosition < qList.size()) {
				isPageScrolling = true;
				mScroller.setmDuration(300);
				viewpager.setCurrentItem(currentPosition);
			} else {
				currentPosition = qList.size() - 1;
			}
		}
	}

	/**
	 * Fills the numbered grid panel, one cell per question, coloured by answer status with a
	 * separate look for the current question.
	 */
	private class GVAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_test_page,
						null);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView
						.findViewById(R.id.tv_test_page);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ViewGroup.LayoutParams params = holder.tv.getLayoutParams();
			// Cell height is (screen width − 14 × dip2px(5)) / 6; a 1080 px wide screen with 5 dp
			// at 15 px gives (1080 − 210) / 6 = 145.
			params.height = (getWindowManager().getDefaultDisplay().getWidth() - CommonUtil.dip2px(
					context, 5.0F) * 14) / 6;
			holder.tv.setLayoutParams(params);
			holder.tv.setText(String.valueOf(position + 1));
			// The timed modes only tell answered from unanswered, using the bitmask.
			if (mode == 0 || mode == 1) {
				if (currentPosition == position) {
					if (qList.get(position).uAnswer != 0) {
						holder.tv.setTextColor(getResources().getColor(
								R.color.done));
						holder.tv.setBackgroundResource(R.drawable.icon_done_present);
					} else {
						holder.tv
								.setBackgroundResource(R.drawable.icon_undone_present);
						holder.tv.setTextColor(getResources().getColor(
								R.color.undone));
					}
				} else {
					if (qList.get(position).uAnswer != 0) {
						holder.tv.setTextColor(getResources().getColor(
								R.color.done));
						holder.tv.setBackgroundResource(R.drawable.icon_done_unpresent);
					} else {
						holder.tv.setTextColor(getResources().getColor(
								R.color.undone));
						holder.tv.setBackgroundResource(R.drawable.icon_undone);
					}
				}
			} else {
				// Other modes read answerState: "bbbb" is unanswered, any "m" or "w" is wrong, and
				// anything else is right.
				if (currentPosition == position) {
					if ("bbbb".equals(qList.get(position).getAnswerState())) {
						holder.tv
								.setBackgroundResource(R.drawable.icon_undone_present);
						holder.tv.setTextColor(getResources().getColor(
								R.color.undone));
					} else {
						if (qList.get(position).getAnswerState()
								.contains("m")
								|| qList.get(position).getAnswerState()
										.contains("w")) {
							holder.tv
									.setBackgroundResource(R.drawable.icon_done_wrong_present);
							holder.tv.setTextColor(getResources().getColor(
									R.color.wrong));
						} else {
							holder.tv
									.setBackgroundResource(R.drawable.icon_done_right_present);
							holder.tv.setTextColor(getResources().getColor(
									R.color.right));
						}
					}
				} else {
					// Cells other than the current one also treat "bb" as unanswered.
					if (qList.get(position).getAnswerState().equals("bbbb")
							|| qList.get(position).getAnswerState().equals("bb")) {
						holder.tv.setBackgroundResource(R.drawable.icon_undone);
						holder.tv.setTextColor(getResources().getColor(
								R.color.undone));
					} else {
						if (qList.get(position).getAnswerState()
								.contains("m")
								|| qList.get(position).getAnswerState()
										.contains("w")) {
							holder.tv
									.setBackgroundResource(R.drawable.icon_done_wrong);
							holder.tv.setTextColor(getResources().getColor(
									R.color.wrong));
						} else {
							holder.tv
									.setBackgroundResource(R.drawable.icon_done_right);
							holder.tv.setTextColor(getResources().getColor(
									R.color.right));
						}
					}
				}
			}
			return convertView;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public int getCount() {
			return qList.size();
		}
		class ViewHolder {
			TextView tv;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Saves the current page under positionField so message 0 can restore it next time;
		// nothing is saved when no key was set.
		if(positionField!=null)
		MyApp.myApp.sp.edit().putInt(positionField, currentPosition).commit();
		 super.onDestroy();
	}

	/**
	 * Toggles the grid panel from state. Opening shows the grid and overlay, slides ll_options up
	 * from heightTrans below, refreshes the cells and scrolls to the current one. Closing slides
	 * it down while fading the overlay. state flips at once, while isAnimationShowing covers the
	 * slide itself.
	 */
	private void upAndDownAnim() {
		// 向上动画
		TranslateAnimation ta_up = new TranslateAnimation(0, 0, heightTrans, 0);
		ta_up.setInterpolator(new DecelerateInterpolator());
		ta_up.setDuration(500);
		ta_up.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				isAnimationShowing = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimationShowing = false;
			}
		});

		// 遮罩层慢慢消失动画
		AlphaAnimation aa_dismis = new AlphaAnimation(1f, 0f);
		aa_dismis.setDuration(500);

		// 向下动画
		TranslateAnimation ta_down = new TranslateAnimation(0, 0, 0, heightTrans);
		ta_down.setInterpolator(new DecelerateInterpolator());
		ta_down.setDuration(500);
		ta_down.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				isAnimationShowing = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimationShowing = false;
				// Both views are hidden only after the slide ends, so the grid stays visible as it
				// moves down.
				gv_all_question.setVisibility(View.GONE);
				view_dark.setVisibility(View.GONE);
			}
		});

		if (state) {
			ll_options.startAnimation(ta_down);
			view_dark.startAnimation(aa_dismis);
			state = !state;
		} else {
			gv_all_question.setVisibility(View.VISIBLE);
			ll_options.startAnimation(ta_up);
			view_dark.setVisibility(View.VISIBLE);
			state = !state;
			// Refreshes the cells so the highlight matches currentPosition before the grid scrolls
			// to it.
			gv_adapter.notifyDataSetChanged();
			gv_all_question.setSelection(currentPosition);
		}
	}
	
}
