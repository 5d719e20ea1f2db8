/*
 * Runs a multiple-choice quiz on a ViewPager, one page per question, in a timed exam (modes 0 and
 * 1), practice or review (mode 2), wrong-question (3) or favourites (4) mode. Questions come from
 * JSON held on the shared MyApp object. Each question's correct options are packed into an int
 * bitmask in answer, and each choice is kept as a matching mask in MyApp.myApp.chooseOption, with
 * bit 0 for option A up to bit 3 for D. Option taps update that mask and call nextpage, which
 * scores, records a per-option state string and slides on. A grid of question numbers slides in to
 * jump anywhere, and submit compares masks to grade.
 */
package com.teltalia.xxwkt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseActivity;
import com.teltalia.xxwkt.domain.BaseBean;
import com.teltalia.xxwkt.domain.TestQuestion;
import com.teltalia.xxwkt.domain.TestResult;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.BaseBeanParser;
import com.teltalia.xxwkt.utils.ArrayUtils;
import com.teltalia.xxwkt.utils.CommonUtil;
import com.teltalia.xxwkt.utils.CustAlertDialog;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.teltalia.xxwkt.view.FixedSpeedScroller;
import com.teltalia.xxwkt.view.TimeTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 考试和答题界面
 */
public class TestingActivity extends BaseActivity {
    /**
     * Option area that upAndDownAnim slides to reveal or cover the question grid.
     */
    private LinearLayout ll_options ;
    /**
     * True while the question grid is shown; upAndDownAnim flips it and nextpage checks it to
     * refresh the grid.
     */
    private boolean state ;
    /**
     * Scroller swapped into the ViewPager by reflection in initView. Its duration is set to 800
     * before button-driven page changes and back to 200 whenever a page is selected.
     */
    private FixedSpeedScroller mScroller;
    private TimeTextView tv_time;
    private TextView tv_previous;
    private TextView tv_next;
    private TextView tv_submit;
    private ViewPager viewpager;
    private TextView tv_progress;
    private GridView gv_all_question; // 所有的题

    private GVAdapter gv_adapter;

    private List<TestQuestion.TestQuestionItem> questionList ;
    /**
     * Index of the page being answered; every option handler ignores taps from other pages that
     * the ViewPager keeps alive as neighbours.
     */
    private int currentPosition;
    private TestQuestion questions;

    /**
     * Recounted by the multiple-choice commit button; fewer than 2 set bits blocks moving on.
     */
    private int valuedCount; // 选中的项的数量
    /**
     * Correct-answer bitmask per question, built by initAnswer: option j adds 1 << j, so correct
     * options B and D give 2 + 8 = 10.
     */
    private int[]  answer ;

    /**
     * Modes 2 to 4 also tally right and wrong answers live and lock a question once it is done;
     * submit is hidden there.
     */
    private int mode ; // 0、1 计时答题 2 练习 3 错题 4 收藏
    private int rightCount;
    private int errorCount;
    private LinearLayout ll_count;
    private TextView tv_right_num;
    private TextView tv_wrong_num;

    /**
     * Set when a button starts a page change and cleared in onPageSelected, so repeated taps on
     * previous or next can't move currentPosition past the page actually shown.
     */
    private boolean isPageScrolling = false;

    /**
     * Equals the grid height, half the display height, and is the distance the option area travels
     * in upAndDownAnim.
     */
    private int heightTrans;

    private TextView tv_title,tv_collection, tv_delete;

    /**
     * A title starting with "查看" marks a review: stored answer states are shown and the shared
     * answer arrays are kept rather than reallocated.
     */
    private String title; // 作为是否是查看历史考卷的标志
    /**
     * Per-question state strings in the shape getState builds, read when reviewing; it is only
     * assigned in mode 2 and stays null otherwise.
     */
    private List<String> tempState ;

    /**
     * No request is prepared here; the only request is built in the submit handler.
     */
    @Override
    protected void initRequestVo() {

    }

    @Override
    protected void initDataCallBack() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_testing);

        // ArrayUtils.clear runs on the old choice array before load; outside a review, initAnswer
        // then replaces the shared arrays with new ones sized to this paper.
        ArrayUtils.clear(MyApp.myApp.chooseOption);
        mode = getIntent().getIntExtra("mode",0);
        title = getIntent().getStringExtra("title");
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


        // load must run before either adapter is attached, since both read questionList and
        // answer.
        load(mode);

        findViewById(R.id.iv_back).setOnClickListener(this);

        ViewGroup.LayoutParams params = gv_all_question.getLayoutParams();

        // The grid takes half the display height, and the same value becomes heightTrans so the
        // slide distance matches the grid.
        params.height = (int) (getWindowManager().getDefaultDisplay().getHeight() *0.5);
        heightTrans = params.height;
        gv_all_question.setLayoutParams(params);

        gv_adapter = new GVAdapter();
        gv_all_question.setAdapter(gv_adapter);
        gv_all_question.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Jumps without page animation, then slides the grid away.
                viewpager.setCurrentItem(position, false);
                upAndDownAnim();
            }
        });
        tv_previous.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_progress.setOnClickListener(this);

        viewpager = (ViewPager) findViewById(R.id.test_viewpager);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Back to the short duration so swipes settle quickly; the buttons raise it to 800
                // just before their own setCurrentItem calls.
                mScroller.setmDuration(200);
                // The only place currentPosition follows a swipe; clearing isPageScrolling here
                // unlocks button navigation.
                currentPosition = position;
                isPageScrolling = false;
                tv_progress.setText((currentPosition + 1) + "/"
                        + questionList.size());

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Reverse drawing order draws the left page over the right one, which the transformer
        // relies on.
        viewpager.setPageTransformer(true, new ScrollOffsetTransformer());
        TestViewAdapter adapter = new TestViewAdapter(context);
        viewpager.setAdapter(adapter);
        // Reflection replaces the private mScroller field of ViewPager; if it throws, the
        // exception is only printed and the ViewPager keeps its own scroller.
        try {
            // 替换 ViewPager 的滚动器以控制翻页速度
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);

            mScroller = new FixedSpeedScroller(viewpager.getContext(),
                    new AccelerateInterpolator());

            mField.set(viewpager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListener() {

    }

    /**
     * Parses the JSON shared on MyApp into questions, builds the answer masks, then sets up the
     * header for the mode. A non-null title finally replaces the mode's header text.
     */
    private void load(int mode) {
        Gson gson = new Gson() ;

        questions = gson.fromJson(MyApp.myApp.pagejson, TestQuestion.class);
        questionList =  questions.questions ;
        initAnswer();
        System.out.println("------------questions:" + MyApp.myApp.pagejson);

        switch (mode) {
            case 0:
            case 1:
                // etime must be a numeric string of minutes, or Integer.valueOf throws
                // NumberFormatException; the minutes go in the middle slot of the array handed to
                // the timer.
                int testMinute = Integer.valueOf(questions.etime);
                tv_time.setTimes(new int[] {0, testMinute, 0});// 设置时间
                tv_time.beginRun();
                break;

            case 2: // 查看试卷 顺序练习
                tv_time.setVisibility(View.GONE);
                tv_submit.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText("练习");
                ll_count.setVisibility(View.VISIBLE);
                tv_collection.setVisibility(View.VISIBLE);
                tempState = new ArrayList<String>() ;
                // Reviewing a whole paper copies every stored state string, so page i shows
                // answerState[i].
                if("查看试卷".equals(title)) {
                    for(int i= 0 ; i < MyApp.myApp.answerState.length ; i ++) {
                        tempState.add(MyApp.myApp.answerState[i]);
                    }
                }

                // 查看错题集
                if("查看错题".equals(title)) {
                    // Keeps only the questions listed in errorIndex, with their state strings in
                    // the same order; errorIndex {1, 4} leaves two pages holding the old questions
                    // 1 and 4.
                    List<TestQuestion.TestQuestionItem> temp = new ArrayList<>();
                    for(int i=0;i<MyApp.myApp.errorIndex.length;i++) {
                        temp.add(questionList.get(MyApp.myApp.errorIndex[i]));
                        tempState.add(MyApp.myApp.answerState[MyApp.myApp.errorIndex[i]]);
                    }
                    // questionList is cleared in place and refilled, so the filtered list replaces
                    // the parsed one. initAnswer then rebuilds answer in the new order, and
                    // because the title starts with "查看" the shared arrays are left alone.
                    questionList.clear();
                    questionList.addAll(temp);
                    initAnswer();
                }
                break;

            case 3: // 错题练习
                tv_time.setVisibility(View.GONE);
                tv_submit.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText("错题");
                ll_count.setVisibility(View.VISIBLE);
                tv_delete.setVisibility(View.VISIBLE);
                break;

            case 4: // 收藏习题
                tv_time.setVisibility(View.GONE);
                tv_submit.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText("收藏");
                ll_count.setVisibility(View.VISIBLE);
                tv_delete.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

        if(title!=null) {
            tv_title.setText(title);
        }
    }

    /**
     * Builds answer from the iscorrect flags: question i's mask has bit j set when option j is
     * marked "Y". Options A and C correct give 1 + 4 = 5.
     */
    private void initAnswer() {
        answer = new int[questionList.size()] ;
        for(int i=0;i<questionList.size();i++) {
            TestQuestion.TestQuestionItem item = questionList.get(i);
            for(int j=0;j<item.options.size();j++) {
                if("Y".equals(item.options.get(j).iscorrect)) {
                    answer[i] += 1 << j ;
                }
            }
        }
        // Outside a review the shared done flags, choices and states are reallocated to the
        // paper's length, filled with false, 0 and null. A review keeps them so earlier results
        // can be shown.
        if(title == null || !title.startsWith("查看")) {
            MyApp.myApp.isDone = new boolean[answer.length] ;
            MyApp.myApp.chooseOption = new int[questionList.size()];
            MyApp.myApp.answerState = new String[questionList.size()];
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The countdown is stopped before the screen closes.
                tv_time.stopRun();
                finish();
                break;
            case R.id.tv_preious:
                // Moves back one page unless a page change is running. On the first page the
                // decrement is undone, so currentPosition stays 0.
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
                nextpage();
                break;
            case R.id.tv_submit:
                // num is shown as the answered count, and the rest of the paper as unanswered.
                int num= ArrayUtils.getValuedLen(MyApp.myApp.chooseOption);
                new CustAlertDialog(context).builder().setMsg("您已经回答了" + num + "题，还有" + (questionList.size() - num)
                        + "题未答，确定交卷么").setNegativeButton("继续答题", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).setPositiveButton("交卷", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The timer stops first so getTimeCost measures time up to submission.
                        tv_time.stopRun();
                        int time = tv_time.getTimeCost();

                        final Intent intent = new Intent(context,
                                TestResultActivity.class);
                        intent.putExtra("mode", mode);
                        // count is taken as the number of correct answers. The grade truncates 100
                        // / size * count: 25 of 30 gives 83.33 and so 83, and 60 or more passes.
                        int count = ArrayUtils.getSameCount(answer, MyApp.myApp.chooseOption);
                        final int grade = (int) (100f / questionList.size() * count);
                        for(int i=0;i<MyApp.myApp.answerState.length;i++) {
                            System.out.println(MyApp.myApp.answerState[i] + ",");
                        }
                        final TestResult result = new TestResult() ;
                        result.setcTime(time);
                        result.setGrade(grade);
                        if(grade>=60) {
                            result.setPass(true);
                        }
                        if(mode==0) {
                            // Mode 0 grades locally: it stores the indexes of wrong questions in
                            // errorIndex, sized by the number of mismatches, for a later
                            // wrong-question review, and opens the result screen at once.
                            MyApp.myApp.errorIndex = ArrayUtils.getDifferentIntex(questionList.size()-count, answer, MyApp.myApp.chooseOption) ;
                            intent.putExtra("result", result);
                            startActivity(intent);
                            finish();
                        } else {
                            // Other modes (in practice mode 1, since submit is hidden in modes 2
                            // to 4) post the grade and a "1" or "0" pass flag to the server. The
                            // result screen opens only when the reply's result is "1"; otherwise a
                            // toast reports failure and the user stays on the paper.
                            RequestVo requestVo = new RequestVo("https://exam-server.example/wkt/rest/smresult",context, ParamsMapUtil.getTestSubmit(context,MyApp.myApp.userid,
                                    "b29bff295cl9ssfe589b",grade+"",result.isPass()?"1":"0"),new BaseBeanParser());
                            DataCallBack<BaseBean> back = new DataCallBack<BaseBean>() {

                                @Override
                                public void processData(BaseBean object) {
                                    if("1".equals(object.result)) {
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
                                // A request error is only printed; no toast or screen change
                                // follows.
                                getDataServer(requestVo, back);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).show();
                break;
            case R.id.tv_progress:
                upAndDownAnim();
                break;
        }
    }

    /**
     * Slides the option area by heightTrans to show or hide the question grid, with state picking
     * the direction. Showing makes the grid visible first and moves the options up into place;
     * hiding moves them down and sets the grid GONE only when the animation ends, so the grid
     * stays visible during the slide.
     */
    private void upAndDownAnim() {
        TranslateAnimation up = new TranslateAnimation(0, 0, heightTrans, 0);
        up.setInterpolator(new DecelerateInterpolator());
        up.setDuration(1000);

        TranslateAnimation down = new TranslateAnimation(0, 0, 0, heightTrans);
        down.setInterpolator(new DecelerateInterpolator());
        down.setDuration(1000);

        down.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gv_all_question.setVisibility(View.GONE);

            }
        });

        if (state) {

            ll_options.startAnimation(down);

            state = !state;
        } else {
            gv_all_question.setVisibility(View.VISIBLE);
            ll_options.startAnimation(up);
            state = !state;
            // Refresh so questions answered since the last opening show as selected cells.
            gv_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Completes the current question and moves on. In modes 2 to 4 the first completion is scored
     * against answer as right or wrong; later calls for the same question aren't counted again
     * because isDone is set.
     */
    private void nextpage() {
        valuedCount = 0; // 选中的项的数量
        if(state) {
            // Only needed while the grid is visible; upAndDownAnim refreshes it when it opens.
            gv_adapter.notifyDataSetChanged();
        }
        if((mode==2||mode==3||mode==4) && !MyApp.myApp.isDone[currentPosition]) {
            // Whole masks must match: choosing only B when B and D are right (2 against 10) counts
            // as wrong.
            if(answer[currentPosition]== MyApp.myApp.chooseOption[currentPosition]) {
                tv_right_num.setText(String.valueOf(++rightCount));
            } else {
                tv_wrong_num.setText(String.valueOf(++errorCount));
            }
        }

        MyApp.myApp.isDone[currentPosition] = true ;
        // A review (title "查看…") keeps the stored answer states of the paper it shows.
        if(title == null || !title.startsWith("查看")) {
            // The state string is written on each call, so in modes 0 and 1 a changed answer
            // overwrites the earlier state.
            String text = getState(answer[currentPosition],MyApp.myApp.chooseOption[currentPosition]) ;
            MyApp.myApp.answerState[currentPosition]= text ;
        }

        System.out.println("---------------------------nextpage--------------------------");

        // Advances unless a page change is running. Past the last question currentPosition is
        // clamped back, so the last page stays shown.
        if (!isPageScrolling) {
            currentPosition++;
            if (currentPosition < questionList.size()) {
                isPageScrolling = true;
                mScroller.setmDuration(800);
                viewpager.setCurrentItem(currentPosition);
            } else {
                currentPosition = questionList.size() - 1;
            }
        }
    }

    /**
     *
     * @param right  正确答案
     * @param choose  选择
     */
    private String getState(int right, int choose) {
        // Builds one character per option A to D from bit i of right and choose: b when neither is
        // set, c when both, w when only chosen, m when only correct. Right 10 and choose 6 give
        // "bcwm". Only the low four bits are read.
        StringBuilder sb=new StringBuilder();
        for(int i=0;i<4;i++) {
            int rightBit=right&(1<<i);
            int chooseBit=choose&(1<<i);
            if(rightBit==chooseBit) {
                if(rightBit==0) {
                    sb.append("b"); // 不选
                } else {
                    sb.append("c"); // 选对
                }
            } else {
                if(rightBit==0) {
                    sb.append("w"); // 选错
                } else {
                    sb.append("m"); // 漏选
                }
            }
        }

        return sb.toString();
    }

    /**
     * Grid of question numbers; a cell shows as selected when its question's choice mask is
     * nonzero.
     */
    private class GVAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return questionList.size();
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
            // A new view is inflated on every call, so a cell never carries the selected state of
            // another question.
            View view = View.inflate(context, R.layout.item_test_page, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_test_page);
            ViewGroup.LayoutParams params = textView.getLayoutParams();
            // Cell height is one sixth of the screen width after twelve 5dp margins; on a 1080 px
            // wide screen where 5dp is 15 px that gives (1080 - 180) / 6 = 150 px.
            params.height = (getWindowManager().getDefaultDisplay().getWidth() - CommonUtil.dip2px(context, 5) * 12) / 6;
            textView.setLayoutParams(params);
            textView.setText(String.valueOf(position + 1));
            if (MyApp.myApp.chooseOption[position]!=0) {
                textView.setSelected(true);
            }
            return view;
        }

    }

    /**
     * Cancels the horizontal travel of the current and incoming pages (position 0 and above), so
     * the next page stays fixed while the outgoing page, at negative positions and drawn on top,
     * slides off over it.
     */
    public class ScrollOffsetTransformer implements ViewPager.PageTransformer {
        @Override
        @SuppressLint("NewApi")
        public void transformPage(View page, float position) {
            if (position >= 0) {
                page.setTranslationX((-viewpager.getWidth()) * position);
            }
        }
    }

    /**
     * Builds one page per question and wires its option buttons to the shared choice mask.
     */
    public class TestViewAdapter extends PagerAdapter {

        private Context context;

        public TestViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return questionList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Options C and D read indexes 2 and 3, so non-"P" questions need at least four
            // options; "P" questions show only A and B.
            final View child = View.inflate(context, R.layout.item_testview,
                    null);
            final ImageView optiona = (ImageView) child.findViewById(R.id.iv_option_a) ;
            final ImageView optionb = (ImageView) child.findViewById(R.id.iv_option_b) ;
            final ImageView optionc = (ImageView) child.findViewById(R.id.iv_option_c) ;
            final ImageView optiond = (ImageView) child.findViewById(R.id.iv_option_d) ;
            TextView tv_optiona = (TextView) child.findViewById(R.id.tv_option_a);
            TextView tv_optionb = (TextView) child.findViewById(R.id.tv_option_b);
            TextView tv_optionc = (TextView) child.findViewById(R.id.tv_option_c);
            TextView tv_optiond  = (TextView) child.findViewById(R.id.tv_option_d);

            // This local holds the question text on the page, not the activity's header field of
            // the same name.
            TextView tv_title = (TextView) child.findViewById(R.id.tv_title);
            TextView tv_commit = (TextView) child.findViewById(R.id.tv_commit);
            tv_title.setText(questionList.get(position).qid + "、" + questionList.get(position).qtitle);
            tv_optiona.setText(questionList.get(position).options.get(0).answer);
            tv_optionb.setText(questionList.get(position).options.get(1).answer);
            final String type =  questionList.get(position).qtype;
            if("P".equals(type) ) {
                tv_optionc.setVisibility(View.GONE);
                tv_optiond.setVisibility(View.GONE);
                optionc.setVisibility(View.GONE);
                optiond.setVisibility(View.GONE);
            } else {
                tv_optionc.setVisibility(View.VISIBLE);
                tv_optiond.setVisibility(View.VISIBLE);
                optionc.setVisibility(View.VISIBLE);
                optiond.setVisibility(View.VISIBLE);
                tv_optionc.setText(questionList.get(position).options.get(2).answer);
                tv_optiond.setText(questionList.get(position).options.get(3).answer);
            }
            // Only multiple-choice ("M") pages get the commit button, since their option taps
            // toggle without advancing.
            if("M".equals(type) ) {
                tv_commit.setVisibility(View.VISIBLE);
            } else {
                tv_commit.setVisibility(View.GONE);
            }
            System.out.println("___________count:"+ ((ViewGroup)child).getChildCount() );

            // Review pages paint stored states: character i of the state string drives option i.
            // With no stored state, getState(answer, 0) marks every correct option m and the rest
            // b, so the correct answers show as selected.
            if(title!=null && title.startsWith("查看")) {
                for(int i=0;i<questionList.get(position).options.size();i++) {
                    String text = tempState.get(position);
                    if(text==null) {
                        text = getState(answer[position],0);
                    }
                    String s = String.valueOf(text.charAt(i));
                    checkState(s,i,optiona,optionb,optionc,optiond);
                }
            } else {
                // Otherwise the stored mask is replayed onto the buttons, restoring the selection
                // when the ViewPager rebuilds a page it had destroyed.
                if(MyApp.myApp.chooseOption[position]!=0) {
                    int choose= MyApp.myApp.chooseOption[position];
                    for(int i=0;i<questionList.get(position).options.size();i++) {
                        if((choose&(1<<i))!=0) {
                            checkOption(type,i+1,optiona,optionb,optionc,optiond);
                        }
                    }
                }
            }

            // Multiple choice advances only when at least two of the bits for A to D are set: mask
            // 9 (A and D) passes, mask 4 gets a toast.
            tv_commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    valuedCount = 0;
                    int choose= MyApp.myApp.chooseOption[position];
                    for(int i=0;i<4;i++) {
                        if((choose&(1<<i))!=0) {
                            valuedCount++;
                        }
                    }

                    if(valuedCount<2) {
                        MyApp.myApp.showToast("多选题答案至少2个");
                    } else {
                        nextpage();
                    }


                }
            });

            // Each option listener follows one scheme with its own bit (A 1, B 2, C 4, D 8). Taps
            // are ignored on non-current pages and, in modes 2 to 4, on questions already done.
            optiona.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    System.out.println("a___________________positon:" + position+ ","+type);
                    if (currentPosition != position) {
                        return;
                    } else if ((mode == 2 || mode == 3 || mode== 4) && MyApp.myApp.isDone[position]) {
                        return ;
                    }

                    // Single choice: an unselected option replaces the mask with its own bit and
                    // clears the other buttons. nextpage is then called even when the option was
                    // already selected.
                    if(!"M".equals(type)) {
                        if (!optiona.isSelected()) {
                            MyApp.myApp.chooseOption[position]=0;
                            MyApp.myApp.chooseOption[position] += 1;
                            optiona.setSelected(true);
                            checkOption(type, 1, optiona, optionb, optionc, optiond);
                        }
                        nextpage();
                    } else {
                        // Multiple choice toggles: the bit is added when the button wasn't
                        // selected and subtracted when it was, keeping the mask in step with the
                        // selected flags. No page change happens here.
                        if(!optiona.isSelected()) {
                            MyApp.myApp.chooseOption[position] += 1;
                            optiona.setSelected(true);
                        } else {
                            MyApp.myApp.chooseOption[position] -= 1 ;
                            optiona.setSelected(false);
                        }
                    }
                }
            });
            // Same scheme as option A with bit 2.
            optionb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    System.out.println("b___________________positon:" + position+ ","+type);
                    if (currentPosition != position) {
                        return;
                    }else if ((mode == 2 || mode == 3 || mode== 4) && MyApp.myApp.isDone[position]) {
                        return ;
                    }

                    if(!"M".equals(type)) {
                        if (!optionb.isSelected()) {
                            MyApp.myApp.chooseOption[position]=0;
                            MyApp.myApp.chooseOption[position] += 2;
                            optionb.setSelected(true);
                            checkOption(type, 2, optiona, optionb, optionc, optiond);
                        }
                        nextpage();
                    } else {
                        if(!optionb.isSelected()) {
                            MyApp.myApp.chooseOption[position] += 2;
                            optionb.setSelected(true);
                        } else {
                            MyApp.myApp.chooseOption[position] -= 2 ;
                            optionb.setSelected(false);
                        }


                    }
                }
            });
            // Same scheme as option A with bit 4.
            optionc.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    System.out.println("c___________________positon:" + position+ ","+type);
                    if (currentPosition != position) {
                        return;
                    }else if ((mode == 2 ||  mode == 3 || mode== 4) && MyApp.myApp.isDone[position]) {
                        return ;
                    }

                    if(!"M".equals(type)) {
                        if (!optionc.isSelected()) {
                            MyApp.myApp.chooseOption[position]=0;
                            MyApp.myApp.chooseOption[position] += 4;
                            optionc.setSelected(true);
                            checkOption(type, 3, optiona, optionb, optionc, optiond);
                        }
                        nextpage();
                    } else {
                        if(!optionc.isSelected()) {
                            MyApp.myApp.chooseOption[position] +=4;
                            optionc.setSelected(true);
                        } else {
                            MyApp.myApp.chooseOption[position] -= 4 ;
                            optionc.setSelected(false);
                        }
                    }
                }
            });
            // Same scheme as option A with bit 8.
            optiond.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    System.out.println("d___________________positon:" + position+ ","+type);
                    if (currentPosition != position) {
                        return;
                    }else if ((mode == 2 || mode == 3 || mode== 4) && MyApp.myApp.isDone[position]) {
                        return ;
                    }

                    if(!"M".equals(type)) {
                        if (!optiond.isSelected()) {
                            MyApp.myApp.chooseOption[position]=0;
                            MyApp.myApp.chooseOption[position] += 8;
                            optiond.setSelected(true);
                            checkOption(type, 4, optiona, optionb, optionc, optiond);
                        }
                        nextpage();
                    } else {
                        if(!optiond.isSelected()) {
                            MyApp.myApp.chooseOption[position] += 8 ;
                            optiond.setSelected(true);
                        } else {
                            MyApp.myApp.chooseOption[position] -=8 ;
                            optiond.setSelected(false);
                        }
                    }
                }
            });
            // The page is added to the container and returned as its own key for isViewFromObject.
            container.addView(child);
            return child;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Paints one review state onto option index 0 to 3: m selects the button, c and w swap in
         * the right or wrong image, and b leaves it as it is.
         */
        private void checkState(String s,int index,ImageView optiona, ImageView optionb, ImageView optionc, ImageView optiond) {
            switch (index) {
                case 0:
                    if("m".equals(s)) {
                        optiona.setSelected(true);
                    } else if("c".equals(s)) {
                        optiona.setImageResource(R.drawable.btn_right);
                    } else if("w".equals(s)) {
                        optiona.setImageResource(R.drawable.btn_wrong);
                    }
                    break;
                case 1:
                    if("m".equals(s)) {
                        optionb.setSelected(true);
                    } else if("c".equals(s)) {
                        optionb.setImageResource(R.drawable.btn_right);
                    } else if("w".equals(s)) {
                        optionb.setImageResource(R.drawable.btn_wrong);
                    }
                    break;
                case 2:
                    if("m".equals(s)) {
                        optionc.setSelected(true);
                    } else if("c".equals(s)) {
                        optionc.setImageResource(R.drawable.btn_right);
                    } else if("w".equals(s)) {
                        optionc.setImageResource(R.drawable.btn_wrong);
                    }
                    break;
                case 3:
                    if("m".equals(s)) {
                        optiond.setSelected(true);
                    } else if("c".equals(s)) {
                        optiond.setImageResource(R.drawable.btn_right);
                    } else if("w".equals(s)) {
                        optiond.setImageResource(R.drawable.btn_wrong);
                    }
                    break;
            }
        }

        /**
         * Marks option 1 to 4 as selected. For a non-"M" type the other three are cleared so only
         * one stays selected; "M" leaves the others untouched.
         */
        public void checkOption(String ptype,int index, ImageView optiona, ImageView optionb,
                                ImageView optionc, ImageView optiond) {

            switch (index) {
                case 1:
                    if("M".equals(ptype)) {
                        optiona.setSelected(true);
                    } else {
                        optiona.setSelected(true);
                        optionb.setSelected(false);
                        optionc.setSelected(false);
                        optiond.setSelected(false);
                    }
                    break;
                case 2:
                    if("M".equals(ptype)) {
                        optionb.setSelected(true);
                    } else {
                        optiona.setSelected(false);
                        optionb.setSelected(true);
                        optionc.setSelected(false);
                        optiond.setSelected(false);
                    }

                    break;
                case 3:
                    if("M".equals(ptype)) {
                        optionc.setSelected(true);
                    } else {
                        optiona.setSelected(false);
                        optionb.setSelected(false);
                        optionc.setSelected(true);
                        optiond.setSelected(false);
                    }

                    break;
                case 4:
                    if("M".equals(ptype)) {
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
}
