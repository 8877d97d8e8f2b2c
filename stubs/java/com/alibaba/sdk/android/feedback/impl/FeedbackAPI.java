package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.widget.Toast;

/** Stand-in for Alibaba's feedback service (not available here): says that it cannot be reached. */
public final class FeedbackAPI {
    private static Application application;

    public static void init(Application app, String key, String secret) {
        application = app;
    }

    public static void openFeedbackActivity() {
        if (application != null) {
            Toast.makeText(application, "Feedback service unavailable", Toast.LENGTH_SHORT).show();
        }
    }
}
