/*
 * Shows one exam's details and turns a button press into a downloaded question set that is opened
 * in TestingActivity2. A click shows a progress dialog and requests a paper list, using paperlist
 * for buttons A and B and mnpaperlist for the start button. simulatePagerCallback then picks a
 * paper id by the pager index and requests its question list, using mnqlist in mode 0 and qlist
 * otherwise. pagelistCallback downloads the returned path with FileUtil. On success it copies the
 * questions into MyApp.myApp.qLists and hands over. The dialog field is shared by all these steps,
 * and each failure branch dismisses it so the user can try again.
 */
package com.teltalia.xxwkt.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseActivity;
import com.teltalia.xxwkt.domain.Pager;
import com.teltalia.xxwkt.domain.QuestionItem;
import com.teltalia.xxwkt.domain.TestPaper;
import com.teltalia.xxwkt.domain.TestQuestion;
import com.teltalia.xxwkt.domain.TestSimulateInfo;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.PagerParser;
import com.teltalia.xxwkt.parser.TestPaperParser;
import com.teltalia.xxwkt.parser.TestSimulateInfoParser;
import com.teltalia.xxwkt.utils.FileUtil;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 考试入口
 */
public class TestEntranceActivity extends BaseActivity implements View.OnClickListener {

    private int mode;
    private RequestVo testInfoVo;
    private TextView tv_title;
    private TextView tv_longtime;
    private TextView tv_level;
    private TextView tv_date;
    private TextView tv_desc;
    private DataCallBack<TestSimulateInfo> simulateCallback;
    private String userid;
    private String eid;
    private Button bt_pager_a;
    private Button bt_pager_b;
    private RequestVo simulatePagerVo;
    private ProgressDialog dialog;
    private TextView tv_name;
    private LinearLayout ll_longtime;
    private Button bt_pager_start;
    private DataCallBack<TestPaper> simulatePagerCallback;
    /**
     * Index into the paper list returned by either paper request. Button A sets 0 and button B
     * sets 1; the start button leaves it unchanged.
     */
    private int pager = 0;
    private RequestVo examePagerVo;
    private String pid;
    private RequestVo pagelistVo;
    private DataCallBack<Pager> pagelistCallback;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_pager_a:
            case R.id.bt_pager_b:
                // A new dialog replaces the field on every click, so later callbacks dismiss the
                // most recent one.
                dialog = new ProgressDialog(this,R.style.Progressdialog);
                dialog.setMessage("正在初始化试题...");
                dialog.show();
                try {
                    // Buttons A and B send the same request and differ only in the pager value set
                    // below.
                    examePagerVo = new RequestVo("https://wkt.example/rest/paperlist", context, ParamsMapUtil.getTestPaper(context, userid, eid, "PAPERLIST_KEY"), new TestPaperParser());
                    examePagerVo.setShowDialog(false);
                    if(v.getId() == R.id.bt_pager_a){
                        pager = 0;
                    }else{
                        pager = 1;
                    }
                    // Both paper requests share simulatePagerCallback, which reads pager to choose
                    // which entry to use.
                    getDataServer(examePagerVo, simulatePagerCallback);
                    MobclickAgent.onEvent(context, "z_3_45");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.bt_pager_start:
                dialog = new ProgressDialog(this,R.style.Progressdialog);
                dialog.setMessage("正在初始化试题...");
                dialog.show();
                try {
                    // pager is not reset here, so it stays 0 unless button A or B was clicked
                    // earlier. For example, clicking B and then start makes the callback take list
                    // entry 1.
                    simulatePagerVo = new RequestVo("https://wkt.example/rest/mnpaperlist", context, ParamsMapUtil.getTestPaper(context, userid, eid, "MNPAPERLIST_KEY"), new TestPaperParser());
                    simulatePagerVo.setShowDialog(false);
                    getDataServer(simulatePagerVo, simulatePagerCallback);
                    MobclickAgent.onEvent(context, "z_3_42");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_test_entrance);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_longtime = (TextView) findViewById(R.id.tv_longtime);
        tv_level = (TextView) findViewById(R.id.tv_level);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_name = (TextView) findViewById(R.id.tv_name);
        ll_longtime = (LinearLayout) findViewById(R.id.ll_longtime);

        // Falls back to the user name when realname is null or empty.
        if(!TextUtils.isEmpty(MyApp.myApp.realname)){
            tv_name.setText(MyApp.myApp.realname);
        }else{
            tv_name.setText(MyApp.myApp.username);
        }
        
        bt_pager_a = (Button) findViewById(R.id.bt_pager_a);
        bt_pager_b = (Button) findViewById(R.id.bt_pager_b);
        bt_pager_start = (Button) findViewById(R.id.bt_pager_start);
        // A missing extra gives mode 0, which hides buttons A and B and shows only the start
        // button.
        mode = getIntent().getIntExtra("mode", 0);
        load(mode);
        
        // Requires MyApp.myApp.object to hold a TestSimulateInfo with at least one list entry,
        // otherwise the cast or get(0) throws here.
        TestSimulateInfo sInfo = (TestSimulateInfo) MyApp.myApp.object;
        TestSimulateInfo.SimulateInfoItem simulateInfoItem = sInfo.list.get(0);
        tv_title.setText(simulateInfoItem.title);
        // Units are appended to the raw numbers, for example longtime 90 shows "90分钟".
        tv_longtime.setText(simulateInfoItem.longtime+"分钟");
        tv_level.setText(simulateInfoItem.level+"分");
        tv_date.setText(simulateInfoItem.edate);
        tv_desc.setText(simulateInfoItem.intro);
        // eid is the exam id that both paper-list requests send.
        eid = simulateInfoItem.eid;
        
        // Level and duration are stored in the shared testInfo, where they are available after
        // this activity finishes.
        MyApp.myApp.testInfo.setLevel(simulateInfoItem.level);
        MyApp.myApp.testInfo.setEtime(simulateInfoItem.longtime);
        // A timeout or failed connection only closes the dialog, and no message is shown.
        setOnloadComplete(new OnLoadComplete() {
            
            @Override
            public void onTimeOut() {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
            
            @Override
            public void onConnectFailed() {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
        bt_pager_a.setOnClickListener(this);
        bt_pager_b.setOnClickListener(this);
        bt_pager_start.setOnClickListener(this);
    }

    /**
     * Only mode 0 changes visibility. Any other mode keeps the layout's own settings for the
     * buttons and the duration row.
     */
    private void load(int mode) {
        switch (mode) {
            case 0:
                bt_pager_a.setVisibility(View.GONE);
                bt_pager_b.setVisibility(View.GONE);
                bt_pager_start.setVisibility(View.VISIBLE);
                ll_longtime.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        
        
    }

    @Override
    protected void initRequestVo() {
        // person_id is used whenever userid is null or empty.
        userid = TextUtils.isEmpty(MyApp.myApp.userid) ? MyApp.myApp.person_id : MyApp.myApp.userid;
        // Mode 0 queries mnexaminfo and any other mode queries examinfo, both as GET requests
        // parsed into TestSimulateInfo.
        if(mode == 0){
            testInfoVo = new RequestVo("https://wkt.example/rest/mnexaminfo", context, ParamsMapUtil.getBaseMap(context, userid, "MNEXAMINFO_KEY"), new TestSimulateInfoParser());
            testInfoVo.isGet = true;
        }else{
            testInfoVo = new RequestVo("https://wkt.example/rest/examinfo", context, ParamsMapUtil.getBaseMap(context, userid, "EXAMINFO_KEY"), new TestSimulateInfoParser());
            testInfoVo.isGet = true;
        }
    }

    @Override
    protected void initDataCallBack() {
        simulateCallback = new DataCallBack<TestSimulateInfo>() {

            @Override
            public void processData(TestSimulateInfo object) {
                // Any result other than "1", including null, shows the no-eligibility toast and
                // closes the screen.
                if("1".equals(object.result)){
                    TestSimulateInfo.SimulateInfoItem simulateInfoItem = object.list.get(0);
                    // In mode 0 the title is a fixed string instead of the server's title.
                    if(mode == 0){
                        tv_title.setText("代理人资格考试");
                    }else{
                        tv_title.setText(simulateInfoItem.title);
                    }
                    tv_longtime.setText(simulateInfoItem.longtime+"分钟");
                    tv_level.setText(simulateInfoItem.level+"分");
                    tv_date.setText(simulateInfoItem.edate);
                    tv_desc.setText(simulateInfoItem.intro);
                    eid = simulateInfoItem.eid;
                    
                    MyApp.myApp.testInfo.setLevel(simulateInfoItem.level);
                    MyApp.myApp.testInfo.setEtime(simulateInfoItem.longtime);
                }else{
                    MyApp.myApp.showToast("您没有考试资格");
                    finish();
                }
                
            }
            
        };
        
        simulatePagerCallback = new DataCallBack<TestPaper>() {
            
            @Override
            public void processData(TestPaper object) {
                // pager 1 needs at least two papers in the list, otherwise get(1) throws inside
                // the callback.
                if("1".equals(object.result)){
                    if(pager == 0){
                        pid = object.list.get(0).pid;
                    }else{
                        pid = object.list.get(1).pid;
                    }
                    
                    try {
                        // The endpoint depends on mode, but both requests send the same pid and
                        // key name.
                        if(mode == 0){
                            pagelistVo = new RequestVo("https://wkt.example/rest/mnqlist", context, ParamsMapUtil.getTestSimulatePage(context, userid, pid, "QLIST_KEY"), new PagerParser());
                            pagelistVo.setShowDialog(false);
                            MobclickAgent.onEvent(context, "z_3_43");
                        }else{
                            pagelistVo = new RequestVo("https://wkt.example/rest/qlist", context, ParamsMapUtil.getTestSimulatePage(context, userid, pid, "QLIST_KEY"), new PagerParser());
                            pagelistVo.setShowDialog(false);
                            MobclickAgent.onEvent(context, "z_3_46");
                        }
                        getDataServer(pagelistVo, pagelistCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    // The dialog is closed so that the user can press a button again.
                    MyApp.myApp.showToast("网络开小差了，请稍后再试");
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            }
        };
        
      pagelistCallback = new DataCallBack<Pager>() {
            
            @Override
            public void processData(Pager object) {
                // A result other than "1" only closes the dialog and shows no toast.
                if("1".equals(object.result)){
                    System.out.println("______________path:"+object.path);
                    FileUtil fu= new FileUtil();
                    fu.SetOnFileListener(new FileUtil.FileListener() {
                        
                        @Override
                        public void onFileZipSuccess(TestQuestion question) {
                            // The paper id and title are recorded in testInfo next to the level
                            // and duration set earlier.
                            MyApp.myApp.testInfo.setPid(question.pid);
                            MyApp.myApp.testInfo.setTitle(question.title);
                            
                            // Clearing first keeps questions from an earlier paper out of the new
                            // list.
                            MyApp.myApp.qLists.clear();
                            for(TestQuestion.TestQuestionItem testQuestionItem : question.questions){
                                QuestionItem questionItem = new QuestionItem();
                                questionItem.setAnlyse(testQuestionItem.anlyse);
                                questionItem.setOpcount(testQuestionItem.opcount);
                                questionItem.setQclass(testQuestionItem.qclass);
                                questionItem.setQid(testQuestionItem.qid);
                                questionItem.setQtitle(testQuestionItem.qtitle);
                                questionItem.setQtype(testQuestionItem.qtype);
                                questionItem.setAnswerAndOptionsString(testQuestionItem.options);
                                MyApp.myApp.qLists.add(questionItem);
                            }
                            if(dialog != null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                            // The dialog is closed before leaving. mode is passed on, and finish()
                            // removes this screen from the back stack.
                            Intent intent = new Intent(context,TestingActivity2.class);
                            intent.putExtra("mode", mode);
                            startActivity(intent);
                            finish();
                            
                        }
                        
                        @Override
                        public void onFileDownladFailed() {
                            MyApp.myApp.showToast("网络开小差了，请稍后再试");
                            if(dialog != null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }
                    });

                    // The listener is registered before the download starts, so any callback from
                    // the download reaches it.
                    fu.download(context, object.path);
                }else if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                
            }

        };
    }

    @Override
    protected void initListener() {
        
    }

    @Override
    protected void initData() {
        
    }
}
