/*
 * Home recommendation screen: one request fills a looping banner ViewPager, whose indicator dots
 * live in ll_container, and a grid whose taps open the video player. The banner appears endless
 * because it starts near page 50000 and maps positions back to banners with modulo size. A pool
 * task sleeps five seconds at a time and then posts to the handler, which advances the pager by
 * one page. The volatile isStop flag and the handler cleanup in onDestroy end that cycle.
 */
package com.teltalia.xxwkt.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.activity.VideoPlayActivity;
import com.teltalia.xxwkt.adapter.HAListAdapter;
import com.teltalia.xxwkt.adapter.HListAdapter;
import com.teltalia.xxwkt.base.BaseFragment;
import com.teltalia.xxwkt.domain.HList;
import com.teltalia.xxwkt.domain.MyArticle;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.net.ThreadPoolManager;
import com.teltalia.xxwkt.parser.HListParser;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.teltalia.xxwkt.utils.Utility;

public class RecoFragment extends BaseFragment {

    private ViewPager pager;
    private LinearLayout ll_container;
    private GridView gridview;
    private RequestVo vo;
    private DataCallBack<HList> callback;
    private int prePosition;
    private MyArticle myArticle;
    private HList hList;
    private ScrollView scrollview;
    private int size;
    /**
     * Written in onDestroy and read by the pool thread's loop, so it is volatile, which makes the
     * loop see the change.
     */
    private volatile boolean isStop = false;

    @Override
    @SuppressLint("InflateParams")
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.frag_reco, null);
        pager = (ViewPager) view.findViewById(R.id.viewpager);
        ll_container = (LinearLayout) view.findViewById(R.id.ll_container);
        gridview = (GridView) view.findViewById(R.id.gv_home_view);
        scrollview = (ScrollView) view.findViewById(R.id.scrollview1);
        scrollview.fullScroll(View.FOCUS_UP);// 自动滚动至顶部
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isStop = true;
        // Drops page advances that are already queued, so none reaches the pager after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initBanner() {

    }

    @Override
    protected void initRequestVo() {
        vo = new RequestVo("https://learn.example/wkt/rest/hlist?", context, ParamsMapUtil.getHList(context, "20150707", "12"),
                new HListParser());
        vo.isSaveLocal = true;
    }

    @Override
    protected void initDataCallBack() {
        callback = new DataCallBack<HList>() {
            @Override
            public void processData(HList object) {
                // size is the modulus here and in onPageSelected; an empty adlist gives no pages.
                size = object.adlist.size();
                // banner
                HAListAdapter aAdapter = new HAListAdapter(context, object, ll_container);
                pager.setAdapter(aAdapter);
                // The new dots start with the first one enabled.
                prePosition = 0;
                // 首页列表
                HListAdapter adapter = new HListAdapter(context, object);
                gridview.setAdapter(adapter);
                Utility.setGridViewHeightBasedOnChildren(gridview);// 用这种方式计算gridView的高度
                hList = object;
                // With size 3, 50000 % 3 is 2, so the pager starts at 49998, which maps to banner
                // 0. Math.max keeps the modulo defined when the list is empty.
                int halfValue = 5000 * 10;
                // 保证最开始的item是在第一个页面上，而且是可以循环的
                pager.setCurrentItem(halfValue - halfValue % Math.max(size, 1));// 无限循环

                // 每隔五秒钟自动切换图片
                ThreadPoolManager manager = ThreadPoolManager.getInstance();
                // Each response that reaches processData submits the loop task again.
                manager.addTask(runnable);
            }
        };
    }

    @Override
    protected void initListener() {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Maps the virtual page to a dot; for example, page 50000 with size 3 gives dot 2.
                // The previous dot is disabled, the new one enabled, and then it is remembered for
                // the next change.
                int newPosition = arg0 % size;
                ll_container.getChildAt(prePosition).setEnabled(false);
                ll_container.getChildAt(newPosition).setEnabled(true);
                prePosition = newPosition;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from the HList kept by processData and passes only its aid to the
                // player.
                String aid = hList.list.get(position).aid;
                Intent intent = new Intent(context, VideoPlayActivity.class);
                intent.putExtra("aid", aid);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        // Sends the single home request; all the filling happens in processData.
        getDataServer(vo, callback);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Loops until onDestroy sets isStop. The sleep runs on the pool thread so the UI is
            // not blocked, and the message hands the page change to the handler's thread.
            while (isStop == false) {
                SystemClock.sleep(5000);
                handler.sendEmptyMessage(0);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only moves on by one page; onPageSelected then updates the dots.
            pager.setCurrentItem(pager.getCurrentItem() + 1);// 跳到下一页面
        }
    };

}
