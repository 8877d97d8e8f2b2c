/*
 * Builds a device key from the device id and the reversed Android id, joined by a vertical bar.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Provide client's device identity.
 *
 */
public final class DeviceIdentity {
    /**
     * @return a key of the device.
     */
    public static String getDeviceKey(Context context) {
        StringBuilder key = new StringBuilder();
        String str = DeviceIdUtils.getDeviceId(context);
        key.append(str);
        key.append("|");
        str = DeviceIdUtils.getAndroidId(context);
        // A null or empty Android id becomes "0", and an id of "ab12" is appended as "21ba".
        String androidId = TextUtils.isEmpty(str) ? "0" : str;
        key.append(new StringBuffer(androidId).reverse().toString());
        return key.toString();
    }

}
