/*
 * Decides at launch whether to show the swipeable guide or go straight to login. The "first" flag
 * in the app's shared preferences defaults to true, so a missing key counts as a first launch.
 * Later launches jump to LoginActivity. The first launch clears the flag and shows a ViewPager fed
 * by SplashAdapter. Selecting the page at index 2 posts handler message 0 with a 2-second delay,
 * and that message opens LoginActivity. Swiping off that page, destroying the activity or clicking
 * tv_experience removes the pending message. JPush is told of every resume and pause.
 */
package com.teltalia.xxwkt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.adapter.SplashAdapter;
import com.teltalia.xxwkt.application.MyApp;

public class SplashActivity extends Activity implements View.OnClickListener{
    
    /**
     * True only while a delayed message 0 scheduled from page 2 may still be pending, so
     * onPageSelected cancels only after such a scheduling.
     */
    private boolean flag;
    private ViewPager pager_splash;
    private LinearLayout ll_container;
    private TextView tv_exprience;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!MyApp.myApp.sp.getBoolean("first", true)){
			Intent intent=new Intent(SplashActivity.this,LoginActivity.class);
			intent.putExtra("first", true);
			startActivity(intent);
			finish();
			
		}else{
			// The flag is cleared before the guide is even shown, so the guide appears once even
			// if the user leaves it early; commit() writes it synchronously.
			MyApp.myApp.sp.edit().putBoolean("first", false).commit();
			setContentView(R.layout.activity_splash);
			initView();
		}
		
	}
    private void initView() {
        // The window goes fullscreen before the pager is attached, so the guide pages cover the
        // status bar area.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        pager_splash=(ViewPager) findViewById(R.id.pager_splash);
        ll_container=(LinearLayout) findViewById(R.id.ll_container);
        SplashAdapter adapter = new SplashAdapter(this,ll_container);
        pager_splash.setAdapter(adapter);
        pager_splash.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // on the last page, go on to login after a short delay unless the user swipes back
                if(position ==2){
                    // Example: if index 2 is selected at time t, the handler opens login at t +
                    // 2000 ms unless the message is removed first.
                    handler.sendEmptyMessageDelayed(0, 2000);
                    flag=true;
                }else if(flag&&(position!=2)){
                    flag=false;
                    handler.removeMessages(0);
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a pending move on to login must not open it after the guide was left
        handler.removeMessages(0);
    }
    /**
     * Built with no Looper argument, this Handler binds to the thread creating the activity, so
     * its message runs on that thread; only what == 0 has an action.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
				intent.putExtra("first", true);
				startActivity(intent);
				finish();
                break;

            default:
                break;
            }
        }
    };
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The experience view skips login and opens MainActivity directly.
        case R.id.tv_experience:
            // The pending move to login is dropped first, so it cannot open LoginActivity on top
            // of MainActivity.
            handler.removeMessages(0);
            Intent intent=new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
            break;

        default:
            break;
        }
    }

}
