package com.teltalia.xxwkt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Reposts itself every second while run is true; nums for setTimes needs at least three entries.
 */
public class TimeTextView extends TextView implements Runnable
{
	
	private TimeListener timeListener;
	/**
	 * 倒计时的总时间，以秒为单位
	 */
	private int TotalSeconds;
	/**
	 * 花费的总时间，以秒为单位
	 */
	private int costSeconds=-1;
	/**
	 * costSeconds starts at -1 (setTimes sets it again) because beginRun ticks at once; for
	 * {0,1,30} the first tick shows 01:30 with cost 0.
	 */
	private int mhour;
	private int mmin;
	private int msecond;
	private boolean run = false;// 是否启动了

	public TimeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * 参数需要nums=3,nums[0],标识时间的小时
	 * @param nums[1],标识时间的分钟
	 * @param nums[2],标识时间的秒
	 */
	public void setTimes(int[]nums)
	{
		mhour = nums[0];
		mmin = nums[1];
		//由于对时间为00的时候显示要的单机表达和时间一致，因此将这里加1秒，运行的时候再减去
		msecond =  nums[2]+1;
		//计算总时间
		TotalSeconds=nums[0]*3600+nums[1]*60+nums[2];
		costSeconds=-1;
	}
	
	private void ComputeTime()
	{
		costSeconds++;
		// stopRun only clears the flag, so this tick still posts once more and the next run() ends
		// the loop.
		if(costSeconds==TotalSeconds){
			stopRun();
			if(timeListener!=null){
				timeListener.onTimeOver();
			}
		}
		msecond--;
		if (msecond < 0)
		{
			mmin--;
			msecond = 59;
			if (mmin < 0)
			{
				mmin = 59;
				mhour--;
			}
		}
	}
	/**
	 * 获得开始计数，到目前为止消耗的时间，用秒作为单位
	 */
	public int getTimeCost(){
		return costSeconds;
	}
	public int getTimeRemaining() {
		// Before the first tick this returns TotalSeconds + 1.
		return TotalSeconds- costSeconds;
	}
	public boolean isRun()
	{
		return run;
	}

	public void beginRun()
	{
		// Drops a tick already posted, so only one chain reposts itself.
		removeCallbacks(this);
		run = true;
		run();
	}

	public void stopRun()
	{
		run = false;
	}

	@Override
	public void run()
	{
		String strTime = "";
		if (run)
		{
			ComputeTime();
			if (mhour != 0)
				strTime = String.format("%02d:%02d:%02d", mhour, mmin, msecond);
			else
				strTime = String.format("%02d:%02d", mmin, msecond);
			this.setText("倒计时  "+strTime);
			postDelayed(this, 1000);
		} else
		{
			removeCallbacks(this);
		}
	}
	
	public interface TimeListener
	{
		public void onTimeOver();
	}
	
	public void setOnTimeListener(TimeListener timeListener)
	{
		this.timeListener = timeListener;
	}

}
