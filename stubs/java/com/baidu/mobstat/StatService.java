/*
 * Every method has an empty body, so unlike Baidu's SDK nothing is recorded or sent.
 */
package com.baidu.mobstat;

import android.content.Context;

import java.util.Map;

/** Stand-in for Baidu Mobile Statistics (an analytics service, not available here): records nothing. */
public final class StatService {
    public static void setAppKey(String appKey) {
    }

    public static void setAppChannel(Context context, String channel, boolean withManifest) {
    }

    public static void setDebugOn(boolean debug) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean onlyWifi) {
    }

    public static void start(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, int count, Map<String, String> attributes) {
    }
}
