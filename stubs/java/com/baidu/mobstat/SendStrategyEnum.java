package com.baidu.mobstat;

/** Stand-in for Baidu Mobile Statistics (an analytics service, not available here). */
public enum SendStrategyEnum {
    APP_START, ONCE_A_DAY, SET_TIME_INTERVAL
}
