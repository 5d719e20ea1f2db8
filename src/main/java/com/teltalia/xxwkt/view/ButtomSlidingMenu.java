/*
 * Stacks a full-size content view with a menu view parked just below the bottom edge, and reveals
 * the menu by scrolling this group's content upward. Vertical drags past the touch slop are taken
 * from the children and move the scroll between 0 and the menu height. On release the scroll snaps
 * to shown or hidden. show(), dismiss() and release all run one Scroller animation, which
 * computeScroll() advances each frame. The content must be the first child and the menu the
 * second.
 */
package com.teltalia.xxwkt.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ButtomSlidingMenu extends ViewGroup {
    
    /**
     * Set by both touch handlers, so a drag taken over from a child mid-gesture still has its
     * starting Y from the intercepted down event.
     */
    private int downY;
    private Scroller scroller;
    private int touchSlop;
    private int wHeight;
    private static final int STATE_SHOW = 1;
    private static final int STATE_DISMISS = 0;
    /**
     * The target of the last snap, not the live scroll position; it starts as hidden.
     */
    private int currentState;

    public ButtomSlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public ButtomSlidingMenu(Context context) {
        super(context);
        init();
        
    }
    private void init() {
        scroller = new Scroller(getContext());
        //拿到系统默认的最小滑动距离
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        System.out.println("mode:"+(mode==MeasureSpec.EXACTLY?"1":"0"));
        View menuView = getChildAt(1);
        View contentView = getChildAt(0);
        //第一个View占满本View，第二个View用它自己的高度
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
        // The menu's layout height is used as an exact size, so it must be a fixed pixel height.
        menuView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(menuView.getLayoutParams().height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        System.out.println("____________________l:"+l+",t:"+t+",r:"+r+",b:"+b);
        // Children take this view's own coordinates; l, t, r and b are its place in the parent.
        //摆放第一个View，是可见的
        View view = getChildAt(0);
        view.layout(0, 0, r - l, b - t);
        //摆放第二个View
        view = getChildAt(1);
        // The top edge sits at this view's height, so the menu starts hidden and is fully revealed
        // when scrollY reaches its measured height.
        view.layout(0, b - t, r - l, b - t + view.getMeasuredHeight());
        wHeight=b - t;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = (int) ev.getY();
            //不处理，传给子View处理
            break;
        case MotionEvent.ACTION_MOVE:
            int moveY = (int) ev.getY();
            int deltaY = Math.abs(downY - moveY);
            // Only a vertical move beyond the slop is taken; smaller moves stay with the children,
            // so taps on them still work.
            if (deltaY > touchSlop) {
                return true;// 不倾向将事件传给子View，自己处理
            }
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("-------------------touch-----------------");
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = (int) event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            int moveY = (int) event.getY();
            // Incremental, because downY is reset after each move; it is positive when the finger
            // moves up, which scrolls toward the menu.
            int dy = downY - moveY;
            int targetScrollY = getScrollY() + dy;
            System.out.println(targetScrollY);
            // 正常情况下，不能滑动到可见控件的区域
           if (targetScrollY > getChildAt(1).getMeasuredHeight()) {
               scrollTo(0, getChildAt(1).getMeasuredHeight());
           } else if (targetScrollY < 0) {
               scrollTo(0, 0);
           } else {
           scrollBy(0, dy);
           }
           downY=moveY;
            break;
        case MotionEvent.ACTION_UP:
             int h=getChildAt(1).getMeasuredHeight()/2;
             int scy = getScrollY();
             // Snaps by the halfway point: a 300 menu gives h 150, so scrollY 160 shows the menu
             // and scrollY 150 hides it.
             if(scy>h){
                 currentState=STATE_SHOW;
                 System.out.println("弹出");
             }else{
                 System.out.println("收起");
                 currentState=STATE_DISMISS;
             }
            switchState();
            break;
        }
        return true;
    }
    /*
     * 切换菜单状态
     */
    private void switchState(){
        int dx=0;
        int startScrollY = getScrollY();
        int dy = 0;
        
        if (currentState == STATE_DISMISS) {
            dy = 0 - startScrollY;
        } else {
            dy = getChildAt(1).getMeasuredHeight()- startScrollY;
        }

        // 利用滚动距离，算出持续时间
        int duration = Math.abs(dy) * 5;
        // 5 ms per pixel, capped at 800 ms: dy 140 runs 700 ms, while dy -200 would be 1000 ms and
        // is cut to 800.
        if (duration > 800) {
            duration = 800;
        }
        // The scroller only computes positions, so invalidate() starts the redraws that make
        // computeScroll() apply them.
        scroller.startScroll(dx, startScrollY, dx, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // 如果动画未执行完
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            scrollTo(0, currY);
            invalidate();
        }
    }
    /**
     * During a drag or a running animation this can differ from what is on screen.
     */
    public boolean isShow() {
        return currentState == STATE_SHOW;
    }
    /*
     * 展示菜单
     */
    public void show() {
        currentState = STATE_SHOW;
        switchState();
    }
    
    /*
     * 收起菜单
     */
    public void dismiss(){
        currentState=STATE_DISMISS;
        switchState();
    }

  

}
