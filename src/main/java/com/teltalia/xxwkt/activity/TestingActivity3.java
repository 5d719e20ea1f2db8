/*
 * Runs a paged quiz screen over the shared question list held in MyApp, with one ViewPager page
 * per question, a bottom grid for jumping between questions, and a favourite toggle backed by
 * QuestionCollectionDao. Each answer is stored on its QuestionItem as a bitmask in uAnswer, and
 * the pager pages, the grid and the submit dialog all read that shared state. The integer mode
 * from the launching Intent chooses the behaviour: modes 0 and 1 run a timer and end in a graded
 * submit, while modes 2 to 4 reveal right and wrong marks per question and keep running counts.
 * initView must find the views before load(mode) runs, and load must fill qList before either
 * adapter is attached.
 */
package com.teltalia.xxwkt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.widget.Scroller;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseActivity;
import com.teltalia.xxwkt.db.dao.QuestionCollectionDao;
import com.teltalia.xxwkt.domain.BaseBean;
import com.teltalia.xxwkt.domain.QuestionItem;
import com.teltalia.xxwkt.domain.TestResult;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.BaseBeanParser;
import com.teltalia.xxwkt.utils.CommonUtil;
import com.teltalia.xxwkt.utils.CustAlertDialog;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.teltalia.xxwkt.view.ButtomSlidingMenu;
import com.teltalia.xxwkt.view.FixedSpeedScroller;
import com.teltalia.xxwkt.view.TimeTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 练习，随机考试，对通考试界面
 */
public class TestingActivity3 extends BaseActivity {

	/**
	 * Mode extra from the Intent, default 0; modes 0 and 1 take the timed submit path, and modes
	 * 2, 3 and 4 take the reveal-and-count path.
	 */
	private int mode;
	private GVAdapter gv_adapter;
	private TextView tv_progress, tv_previous, tv_next, tv_submit, tv_title, tv_collection, tv_delete;
	private GridView gv_all_question;
	private ButtomSlidingMenu buttom_slidingmenu;
	private View view_dark;
	/**
	 * Slide distance in pixels for the panel animations, set in initView to the grid height of
	 * 0.67 times the display height (1280 gives 857).
	 */
	private int heightTrans;
	/**
	 * True while the bottom panel is shown; it is flipped only by upAndDownAnim, and nextpage
	 * reads it to refresh the grid.
	 */
	private boolean state;
	private ViewPager viewpager;
	/**
	 * Injected into the ViewPager by reflection, so button paging can use an 800 ms slide while
	 * onPageSelected sets it back to 200 ms.
	 */
	private FixedSpeedScroller mScroller;
	private TimeTextView tv_time;
	/**
	 * Index of the page on screen; onPageSelected sets it from the pager, and the buttons change
	 * it before asking the pager to move.
	 */
	private int currentPosition;
	/**
	 * Running counts of wrong and right answers shown in modes 2 to 4; nextpage increments them
	 * only the first time a question is finished.
	 */
	private int errorCount;
	/**
	 * Number of picks on the current multi-choice question, read when its commit button is
	 * pressed.
	 */
	private int valuedCount;

	/**
	 * Set before a programmatic page change and cleared in onPageSelected, so repeated taps during
	 * the slide can't move currentPosition twice.
	 */
	private boolean isPageScrolling = false;

	private Scroller scroller;
	private LinearLayout ll_count;
	private TextView tv_right_num, tv_wrong_num;
	/**
	 * Points at MyApp's shared list, or at a filtered copy when wrong answers are being reviewed,
	 * so answers written here are visible to other screens that hold the same list.
	 */
	private List<QuestionItem> qList;
	private QuestionCollectionDao cDao;
	/**
	 * Back asks for submission in modes 0 and 1 and otherwise stops the timer and closes. Previous
	 * and next clamp currentPosition to the list bounds, and the favourite toggle uses
	 * tv_collection's selected flag as its record of whether the question is stored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			if (mode == 0 || mode == 1) {
				submitPager();
			} else {
				tv_time.stopRun();
				finish();
			}
			break;
		case R.id.tv_preious:
			if (!isPageScrolling) {
				currentPosition--;
				if (currentPosition >= 0) {
					isPageScrolling = true;
					mScroller.setmDuration(800);
					viewpager.setCurrentItem(currentPosition);
				} else {
					currentPosition = 0;
				}
			}
			break;
		case R.id.tv_next:
			if (!isPageScrolling) {
				currentPosition++;
				if (currentPosition < qList.size()) {
					isPageScrolling = true;
					mScroller.setmDuration(800);
					viewpager.setCurrentItem(currentPosition);
				} else {
					currentPosition = qList.size() - 1;
				}
			}
			break;
		case R.id.rl_bottom:
		case R.id.tv_progress:
			if (buttom_slidingmenu.isShow()) {
				buttom_slidingmenu.dismiss();
			} else {
				gv_adapter.notifyDataSetChanged();
				buttom_slidingmenu.show();
			}
			break;
		case R.id.tv_submit:
			submitPager();
			break;
		case R.id.tv_collection:
			if (tv_collection.isSelected()) {
				cDao.delete(qList.get(currentPosition));
				tv_collection.setSelected(false);
				MyApp.myApp.showToast("取消收藏成功");
			} else {
				cDao.Add(qList.get(currentPosition));
				tv_collection.setSelected(true);
				MyApp.myApp.showToast("收藏成功");
			}
			break;

		}
	}

	/**
	 * Counts questions with a nonzero uAnswer as answered and asks for confirmation. On confirm it
	 * grades as the right count over the list size, truncated: 3 questions with 2 right gives
	 * (int)(33.33×2) = 66. The test passes when the grade is at least the integer level in
	 * testInfo.
	 */
	private void submitPager() {
		int valuedLen = 0;
		for (int i = 0; i < qList.size(); i++) {
			if (qList.get(i).uAnswer != 0) {
				valuedLen++;
			}
		}
		new CustAlertDialog(context).builder().setMsg("您已经回答了" + valuedLen + "题，还有" + (qList.size() - valuedLen) + "题未答，确定交卷么")
				.setNegativeButton("继续答题", new View.OnClickListener() {
					public void onClick(View v) {
					}
				}).setPositiveButton("交卷", new View.OnClickListener() {
					public void onClick(View v) {
						tv_time.stopRun();
						int time = tv_time.getTimeCost();
						final Intent intent = new Intent(context, TestResultActivity.class);
						intent.putExtra("mode", mode);
						int count = 0;
						for (int i = 0; i < qList.size(); i++) {
							if (qList.get(i).isRight()) {
								count++;
							}
						}
						final int grade = (int) (100f / qList.size() * count);
						final TestResult result = new TestResult();
						result.setcTime(time);
						result.setGrade(grade);
						if (grade >= Integer.parseInt(MyApp.myApp.testInfo.getLevel())) {
							result.setPass(true);
						}
						// Mode 0 goes straight to the result screen. In other modes the result
						// screen opens only if the server replies with result "1"; on any other
						// reply a toast is shown and the quiz stays open.
						if (mode == 0) {
							intent.putExtra("result", result);
							startActivity(intent);
							finish();
						} else {
							RequestVo submitVo = new RequestVo(
									"https://exam.example/wkt/rest/smresult", context,
									ParamsMapUtil.getTestSubmit(context, MyApp.myApp.userid, "YOUR_TEST_KEY", String.valueOf(grade), result.isPass()?"1":"0"), new BaseBeanParser());
							DataCallBack<BaseBean> submitCallback = new DataCallBack<BaseBean>() {
								@Override
								public void processData(BaseBean object) {
									if ("1".equals(object.result)) {
										MyApp.myApp.showToast("成绩提交成功");
										intent.putExtra("result", result);
										startActivity(intent);
										finish();
									} else {
										MyApp.myApp.showToast("成绩提交失败");
									}
								}
							};
							try {
								getDataServer(submitVo, submitCallback);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).show();
	}

	/**
	 * 上来和下去的动画
	 */
	private void upAndDownAnim() {
		// The up animation moves the panel from heightTrans below back to its place, and the down
		// animation does the reverse. The grid and dark overlay are hidden only when the down
		// animation ends, so they stay visible while it plays.
		TranslateAnimation ta_up = new TranslateAnimation(0, 0, heightTrans, 0);
		ta_up.setInterpolator(new DecelerateInterpolator());
		ta_up.setDuration(500);

		AlphaAnimation aa_dismis = new AlphaAnimation(1, 0);
		aa_dismis.setDuration(500);

		TranslateAnimation ta_down = new TranslateAnimation(0, 0, 0, heightTrans);
		ta_down.setInterpolator(new DecelerateInterpolator());
		ta_down.setDuration(500);
		ta_down.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				gv_all_question.setVisibility(View.GONE);
				view_dark.setVisibility(View.GONE);
			}
		});
		if (state) {
			buttom_slidingmenu.startAnimation(ta_down);
			view_dark.startAnimation(aa_dismis);
			state = !state;
		} else {
			gv_all_question.setVisibility(View.VISIBLE);
			buttom_slidingmenu.startAnimation(ta_up);
			view_dark.setVisibility(View.VISIBLE);
			state = !state;
			gv_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Page transformer that, for pages at position 0 or more, shifts each page back by its own
	 * scroll offset, pinning it in place. At position 0.5 the shift is minus half the width,
	 * cancelling the pager's half-width offset, so only pages at negative positions appear to
	 * slide.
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
	 * Builds one page per question from item_testview. Selection and right or wrong icons are set
	 * from the QuestionItem, so a page rebuilt after being destroyed shows the same answer.
	 */
	public class TestViewAdapter extends PagerAdapter {

		private Context context;

		public TestViewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return qList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View child = View.inflate(context, R.layout.item_testview, null);
			final ImageView optiona = (ImageView) child.findViewById(R.id.iv_option_a);
			final ImageView optionb = (ImageView) child.findViewById(R.id.iv_option_b);
			final ImageView optionc = (ImageView) child.findViewById(R.id.iv_option_c);
			final ImageView optiond = (ImageView) child.findViewById(R.id.iv_option_d);
			final TextView tv_optiona = (TextView) child.findViewById(R.id.tv_option_a);
			final TextView tv_optionb = (TextView) child.findViewById(R.id.tv_option_b);
			final TextView tv_optionc = (TextView) child.findViewById(R.id.tv_option_c);
			final TextView tv_optiond = (TextView) child.findViewById(R.id.tv_option_d);
			final TextView tv_title = (TextView) child.findViewById(R.id.tv_title);
			TextView tv_commit = (TextView) child.findViewById(R.id.tv_commit);

			// A question type of "P" shows only the first two "#"-separated options, and type "M"
			// adds the commit button for multiple answers.
			tv_title.setText(qList.get(position).getQid() + "、" + qList.get(position).getQtitle());

			String[] options = qList.get(position).getOptionString().split("#");
			tv_optiona.setText(options[0]);
			tv_optionb.setText(options[1]);
			final String type = qList.get(position).getQtype();
			if ("P".equals(type)) {
				tv_optionc.setVisibility(View.GONE);
				tv_optiond.setVisibility(View.GONE);
				optionc.setVisibility(View.GONE);
				optiond.setVisibility(View.GONE);
			} else {
				tv_optionc.setVisibility(View.VISIBLE);
				tv_optiond.setVisibility(View.VISIBLE);
				optionc.setVisibility(View.VISIBLE);
				optiond.setVisibility(View.VISIBLE);
				tv_optionc.setText(options[2]);
				tv_optiond.setText(options[3]);
			}
			if ("M".equals(type)) {
				tv_commit.setVisibility(View.VISIBLE);
			} else {
				tv_commit.setVisibility(View.GONE);
			}
			// Titles starting with "查看", or finished questions in modes 2 to 4, are painted from
			// getAnswerState, one character per option. Otherwise the saved bitmask is replayed,
			// so uAnswer 5 (binary 101) selects options A and C.
			if ((title != null && title.startsWith("查看"))
					|| ((mode == 2 || mode == 3 || mode == 4) && qList.get(position).isDone())) {
				tv_commit.setVisibility(View.GONE);
				for (int i = 0; i < options.length; i++) {
					String value = String.valueOf(qList.get(position).getAnswerState().charAt(i));
					checkState(value, i, optiona, optionb, optionc, optiond);
				}
			} else {
				if (qList.get(position).uAnswer != 0) {
					int choose = qList.get(position).uAnswer;
					for (int i = 0; i < options.length; i++) {
						if ((1 << i & choose) != 0) {
							checkOption(type, i, optiona, optionb, optionc, optiond);
						}
					}
				}
			}
			// The pager keeps neighbouring pages built, so taps on a page that isn't current are
			// ignored. A multi-choice answer needs at least two picks before it is revealed and
			// completed.
			tv_commit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position != currentPosition) {
						return;
					}
					valuedCount = qList.get(position).getValuedCount();
					if (valuedCount < 2) {
						MyApp.myApp.showToast("多选题答案至少2个");
					} else {
						if (mode == 2 || mode == 3 || mode == 4) {
							for (int i = 0; i < 4; i++) {
								String value = String.valueOf(qList.get(currentPosition).getAnswerState().charAt(i));
								checkState(value, i, optiona, optionb, optionc, optiond);
							}
						}
						nextpage();
					}
				}
			});
			tv_optiona.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionClicked(position, optiona, 0, optiona, optionb, optionc, optiond, type);
				}
			});

			optiona.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionClicked(position, optiona, 0, optiona, optionb, optionc, optiond, type);
				}
			});

			tv_optionb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionClicked(position, optionb, 1, optiona, optionb, optionc, optiond, type);
				}
			});
			optionb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionClicked(position, optionb, 1, optiona, optionb, optionc, optiond, type);
				}
			});

			tv_optionc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionClicked(position, optionc, 2, optiona, optionb, optionc, optiond, type);
				}
			});
			optionc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionClicked(position, optionc, 2, optiona, optionb, optionc, optiond, type);
				}
			});

			tv_optiond.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionClicked(position, optiond, 3, optiona, optionb, optionc, optiond, type);
				}
			});
			optiond.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionClicked(position, optiond, 3, optiona, optionb, optionc, optiond, type);
				}
			});
			((ViewPager) container).addView(child);
			return child;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Ignores taps from off-screen pages, and in modes 2 to 4 ignores taps on finished
		 * questions or on answered ones under a "查看" title. Multi-choice toggles one bit, so
		 * uAnswer 3 with B tapped again becomes 1. Single-choice replaces the whole mask when a
		 * new option is tapped, and nextpage runs even when the tapped option was already
		 * selected.
		 */
		private void optionClicked(int position, ImageView targetOption, int targetPositon, ImageView optiona, ImageView optionb, ImageView optionc, ImageView optiond,
				String type) {
			if (position != currentPosition || ((mode == 2 || mode == 3 || mode == 4) && ((title != null && title.startsWith("查看") && qList.get(position).uAnswer != 0) || qList.get(position).isDone()))) {
				return;
			}
			if ("M".equals(type)) {
				if (!targetOption.isSelected()) {
					qList.get(position).uAnswer = qList.get(position).uAnswer + (1 << targetPositon);
					targetOption.setSelected(true);
				} else {
					qList.get(position).uAnswer = qList.get(position).uAnswer - (1 << targetPositon);
					targetOption.setSelected(false);
				}
			} else {
				if (!targetOption.isSelected()) {
					qList.get(position).uAnswer = 0;
					qList.get(position).uAnswer = qList.get(position).uAnswer + (1 << targetPositon);
					targetOption.setSelected(true);
					checkOption(type, targetPositon, optiona, optionb, optionc, optiond);
					if (mode == 2 || mode == 3 || mode == 4) {
						for (int i = 0; i < 4; i++) {
							String value = String.valueOf(qList.get(currentPosition).getAnswerState().charAt(i));
							checkState(value, i, optiona, optionb, optionc, optiond);
						}
					}
				}
				nextpage();
			}
		}

		/**
		 * Maps one answer-state character onto option checkPosition: "m" marks it selected, "c"
		 * sets the right icon and "w" sets the wrong icon. Any other character leaves the option
		 * unchanged.
		 */
		private void checkState(String state, int checkPosition, ImageView optiona, ImageView optionb, ImageView optionc, ImageView optiond) {
			switch (checkPosition) {
			case 0:
				if ("m".equals(state)) {
					optiona.setSelected(true);
				} else if ("c".equals(state)) {
					optiona.setImageResource(R.drawable.btn_right);
				} else if ("w".equals(state)) {
					optiona.setImageResource(R.drawable.btn_wrong);
				}
				break;
			case 1:
				if ("m".equals(state)) {
					optionb.setSelected(true);
				} else if ("c".equals(state)) {
					optionb.setImageResource(R.drawable.btn_right);
				} else if ("w".equals(state)) {
					optionb.setImageResource(R.drawable.btn_wrong);
				}
				break;
			case 2:
				if ("m".equals(state)) {
					optionc.setSelected(true);
				} else if ("c".equals(state)) {
					optionc.setImageResource(R.drawable.btn_right);
				} else if ("w".equals(state)) {
					optionc.setImageResource(R.drawable.btn_wrong);
				}
				break;
			case 3:
				if ("m".equals(state)) {
					optiond.setSelected(true);
				} else if ("c".equals(state)) {
					optiond.setImageResource(R.drawable.btn_right);
				} else if ("w".equals(state)) {
					optiond.setImageResource(R.drawable.btn_wrong);
				}
				break;
			}
		}

		/**
		 * 选择选项
		 * 
		 * @param ptype
		 *            题型，单选或多选
		 * @param checkPosition
		 *            0~3
		 */
		public void checkOption(String ptype, int checkPosition, ImageView optiona, ImageView optionb, ImageView optionc, ImageView optiond) {
			// Multi-choice only adds the tapped option. Every other type behaves like a radio
			// group and clears the other three options.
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
	 * Marks the current question done and refreshes its state. In modes 2 to 4 it counts right or
	 * wrong before setting done, so a question finished again is not counted twice. Automatic
	 * advance to the next page happens only in modes 0 and 1.
	 */
	private void nextpage() {
		if (state) {// 如果答完上一题，导航面板是显示的，要刷新一下
			gv_adapter.notifyDataSetChanged();
		}
		if ((mode == 2 || mode == 3 || mode == 4) && !qList.get(currentPosition).isDone()) {
			if (qList.get(currentPosition).isRight()) {
				tv_right_num.setText(String.valueOf(++rightCount));
			} else {
				tv_wrong_num.setText(String.valueOf(++errorCount));
			}
		}
		qList.get(currentPosition).setDone(true);
		qList.get(currentPosition).refreshState();
		System.out.println("---------------------------nextpage--------------------------");
		if (!isPageScrolling && (mode == 0 || mode == 1)) {
			currentPosition++;
			if (currentPosition < qList.size()) {
				isPageScrolling = true;
				mScroller.setmDuration(800);
				viewpager.setCurrentItem(currentPosition);
			} else {
				currentPosition = qList.size() - 1;
			}
		}
	}

	/**
	 * Title extra from the Intent; a "查看" prefix switches the pages and grid to review rules.
	 */
	private String title;
	/**
	 * Count of correct answers, paired with errorCount above.
	 */
	private int rightCount;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_testing2);
		mode = getIntent().getIntExtra("mode", 0);
		title = getIntent().getStringExtra("title");
		cDao = new QuestionCollectionDao(context);
		tv_time = (TimeTextView) findViewById(R.id.tv_time);
		tv_previous = (TextView) findViewById(R.id.tv_preious);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		gv_all_question = (GridView) findViewById(R.id.gv_all_question);
		buttom_slidingmenu = (ButtomSlidingMenu) findViewById(R.id.buttom_slidingmenu);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_collection = (TextView) findViewById(R.id.tv_collection);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		ll_count = (LinearLayout) findViewById(R.id.ll_count);
		tv_right_num = (TextView) findViewById(R.id.tv_right_num);
		tv_wrong_num = (TextView) findViewById(R.id.tv_wrong_num);
		view_dark = findViewById(R.id.view_dark);
		scroller = new Scroller(context);
		load(mode);
		// Progress shows a 1-based index, so the first of 20 questions reads "1/20".
		tv_progress.setText(currentPosition + 1 + "/" + qList.size());
		findViewById(R.id.iv_back).setOnClickListener(this);
		ViewGroup.LayoutParams params = gv_all_question.getLayoutParams();
		params.height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.67);
		heightTrans = params.height;
		gv_all_question.setLayoutParams(params);
		gv_adapter = new GVAdapter();
		gv_all_question.setAdapter(gv_adapter);
		
		// Grid taps jump to the page without animation and close the panel; onPageSelected then
		// updates the position and progress.
		gv_all_question.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				viewpager.setCurrentItem(position, false);
				buttom_slidingmenu.dismiss();
			}
		});
		tv_previous.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		tv_collection.setOnClickListener(this);
		findViewById(R.id.rl_bottom).setOnClickListener(this);
		viewpager = (ViewPager) findViewById(R.id.test_viewpager);
		
		// Each arrival on a page resets the scroller speed, clears the scrolling guard and
		// refreshes the progress text and favourite state for that question.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				mScroller.setmDuration(200);
				currentPosition = index;
				isPageScrolling = false;
				tv_progress.setText(currentPosition + 1 + "/" + qList.size());
				tv_collection.setSelected(cDao.contains(qList.get(currentPosition)));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int scrollState) {

			}
		});
		view_dark.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (state) {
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
		viewpager.setPageTransformer(true, new ScrollOffsetTransformer());
		TestViewAdapter adapter = new TestViewAdapter(context);
		viewpager.setAdapter(adapter);
		// The ViewPager's private mScroller field is replaced so that setmDuration controls paging
		// speed. The button handlers and nextpage call mScroller, so they rely on this replacement
		// having run.
		try {
			// 初始化ViewPager对应的成员对象
			Field mField = ViewPager.class.getDeclaredField("mScroller");

			// 设定access异常提示
			mField.setAccessible(true);

			// 生成需要的myScroller对象
			mScroller = new FixedSpeedScroller(viewpager.getContext(), new AccelerateInterpolator());

			// 将自定义的myScroller对象设置给ViewPager
			mField.set(viewpager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Modes 0 and 1 parse the test's time value, put it in the middle of the three-value array
	 * given to tv_time and start the timer. Mode 2 shows the practice counters. With the title
	 * "查看错题" it narrows qList to a new list of the questions that aren't right, leaving MyApp's
	 * list unchanged.
	 */
	private void load(int mode) {
		qList = MyApp.myApp.qLists;
		tv_collection.setSelected(cDao.contains(qList.get(0)));
		switch (mode) {
		case 0:
		case 1:
			int	testMinute = Integer.valueOf(MyApp.myApp.testInfo.getEtime());
			tv_time.setTimes(new int[]{0,testMinute,0});
			tv_time.beginRun();
			break;
		case 2:
			tv_time.setVisibility(View.GONE);
			tv_submit.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText("练习");
			ll_count.setVisibility(View.VISIBLE);
			tv_collection.setVisibility(View.VISIBLE);
			if ("查看错题".equals(title)) {// 查看错题
				List<QuestionItem> temp = new ArrayList<QuestionItem>();
				for (QuestionItem item : qList) {
					if (!item.isRight()) {
						temp.add(item);
					}
				}
				qList = temp;
				tv_collection.setSelected(!qList.isEmpty() && cDao.contains(qList.get(0)));
			}
			break;
		case 3:
		case 4:
			tv_time.setVisibility(View.GONE);
			tv_submit.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
			ll_count.setVisibility(View.VISIBLE);
			tv_delete.setVisibility(View.VISIBLE);
			break;
		}
		// A non-null title overrides whatever heading the mode set.
		if (title != null) {
			tv_title.setText(title);
		}
	}

	/**
	 * The base class hooks below are empty; all setup runs in initView.
	 */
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
		
	}

	/**
	 * Grid of question numbers, one cell per item in qList, used by the bottom panel for
	 * navigation.
	 */
	private class GVAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return qList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated fresh each time without reusing convertView. For a 720 px wide
			// screen where 5 dp converts to 10 px, cell height is (720 − 120) / 6 = 100 px.
			View view = View.inflate(context, R.layout.item_test_page, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_test_page);
			ViewGroup.LayoutParams params = tv.getLayoutParams();
			params.height = (getWindowManager().getDefaultDisplay().getWidth() - CommonUtil.dip2px(context, 5) * 12) / 6;
			tv.setLayoutParams(params);
			tv.setText(String.valueOf(qList.get(position).getQid()));
			// Modes 2 to 4 colour the current cell first, then unfinished cells (unanswered ones
			// in review), then right or wrong. Other modes only mark answered cells as selected.
			if (mode == 2 || mode == 3 || mode == 4) {
				if (currentPosition == position) {
					tv.setBackgroundResource(R.drawable.num_bg_current);
				} else {
					boolean review = title != null && title.startsWith("查看");
					if((review && qList.get(position).uAnswer == 0) || (!review &&!qList.get(position).isDone())){
						tv.setBackgroundResource(R.drawable.num_bg_undone);
					}else if (qList.get(position).isRight()) {
						tv.setBackgroundResource(R.drawable.num_bg_right);
					} else {
						tv.setBackgroundResource(R.drawable.num_bg_wrong);
					}
				}
			} else {
				if (qList.get(position).uAnswer != 0) {
					tv.setSelected(true);
				}
			}
			return view;
		}
	}

}
