/*
 * Defines a loading layout that reports the height of its shown content, receives pull progress as
 * a scale, and holds one refresh state from the State enum, which setState() changes and
 * getState() reads.
 */
package com.teltalia.xxwkt.view.pullrefreshview;

public interface ILoadingLayout {

    public enum State {
        /** 初始状态 */
        NONE,
        /** 复位 */
        RESET,
        /** 下拉刷新 */
        PULL_TO_REFRESH,
        /** 释放刷新 */
        RELEASE_TO_REFRESH,
        /** 正在刷新中 */
        REFRESHING,
        /** 正在加载中 */
        @Deprecated
        LOADING,
        /** 没有更多数据的状态 */
        NO_MORE_DATA;
    }

    /**
     * 取得内容显示的大小，这里是内容显示部分的高度
     */
    public int getContentSize();

    /**
     * 下拉时回调
     */
    public void onPull(float scaleOfLayout);

    /**
     * 设置刷新状态
     */
    public void setState(State state);
    
    /**
     * 取得刷新状态
     */
    public State getState();

}
