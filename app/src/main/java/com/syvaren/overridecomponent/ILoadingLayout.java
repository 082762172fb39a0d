/*
 * Contract for a layout driven by pull gestures: it reports its content size, stores and returns a
 * State, and receives pull progress as a scale value through onPull.
 */
package com.syvaren.overridecomponent;

public interface ILoadingLayout {

    enum State {

        /**
         * 初始
         */
        NONE,

        /**
         * 重置
         */
        RESET,

        /**
         * 下拉
         */
        PULL_TO_REFRESH,

        /**
         * 松开刷新
         */
        RELEASE_TO_REFRESH,

        /**
         * 加载中
         */
        REFRESHING,

        @Deprecated
        LOADING,

        NO_MORE_DATA
    }

    int getContentSize();

    void setState(State state);

    State getState();

    void onPull(float scale);

}
