package com.tencent.bugly;

import android.content.Context;

/** Stand-in for Tencent Bugly (a crash-report service, not available here): reports nothing. */
public final class Bugly {
    public static void init(Context context, String appId, boolean debug) {
    }
}
