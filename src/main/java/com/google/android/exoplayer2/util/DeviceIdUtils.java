package com.google.android.exoplayer2.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identifiers: the Android id and the telephony device id.
 */
public final class DeviceIdUtils {

    public static String getAndroidId(Context context) {
        // Null when the setting is absent, so callers must check.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Passes AppUtils' result through as is.
     */
    public static String getDeviceId(Context context) {
        return AppUtils.getDeviceId(context);
    }
}
