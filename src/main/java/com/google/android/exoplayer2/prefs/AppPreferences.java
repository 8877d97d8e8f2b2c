/*
 * Wraps one private SharedPreferences file with typed getters and setters for app settings: tokens
 * and ids, FTP connection details, video quality and subtitle choices, hint counters, one-time
 * flags and a daily word count. One Editor made in the constructor is shared by every setter, and
 * each setter commits right away, so a value is stored before the call returns. Getters return
 * fixed defaults for keys never written.
 */
package com.google.android.exoplayer2.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.Logger;

public final class AppPreferences {
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /** Address of the app's servers: the "api.server" setting. */
    public static String getApiServer() {
        // Read from the JVM system property "api.server" on every call, falling back to a local
        // address when the property is unset.
        return System.getProperty("api.server", "http://127.0.0.1:8090");
    }

    public AppPreferences(Context context) {
        this.context = context;

        // If opening the file fails, the error is only logged and prefs and editor stay null, so
        // every later getter or setter would throw a NullPointerException.
        try {
            prefs = context.getSharedPreferences("i_cfg", Context.MODE_PRIVATE);
            editor = prefs.edit();
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        }
    }

    public final void setAudioAccessToken(String value) {
        editor.putString("BDAudioAcessToken", value);
        editor.commit();
    }

    public final String getAudioAccessToken() {
        return prefs.getString("BDAudioAcessToken", null);
    }

    public final void setCuid(String value) {
        editor.putString("cuid", value);
        editor.commit();
    }

    public final String getCuid() {
        return prefs.getString("cuid", null);
    }

    public final String getShSid() {
        return prefs.getString("sh_sid", "");
    }

    public final void setShSid(String value) {
        editor.putString("sh_sid", value);
        editor.commit();
    }

    public final String getPreferredLang() {
        // Defaults to "eng" and has no setter in this class.
        return prefs.getString("PreferencedLang", "eng");
    }

    public final String getAppId() {
        // An empty stored value counts the same as a missing one, so a stored empty string also
        // triggers regeneration.
        String appId = prefs.getString("a_id", "");
        if (TextUtils.isEmpty(appId)) {
            // generated once, then cached
            appId = AppUtils.getDeviceFingerprint(context);
            editor.putString("a_id", appId);
            editor.commit();
        }
        return appId;
    }

    public final long getHttpAlbumCacheTime() {
        // Reads 0 until a time has been stored.
        return prefs.getLong("ca_ht_al_tm", 0L);
    }

    public final void setHttpAlbumCacheTime(long time) {
        editor.putLong("ca_ht_al_tm", time);
        editor.commit();
    }

    public final long getLastLookVideoTime() {
        return prefs.getLong("l_u_l_vd_t", 0L);
    }

    public final void setLastLookVideoTime(long time) {
        editor.putLong("l_u_l_vd_t", time);
        editor.commit();
    }

    public final int getAppExitTimes() {
        return prefs.getInt("app_exit_times", 0);
    }

    public final void setAppExitTimes(int times) {
        editor.putInt("app_exit_times", times);
        editor.commit();
    }

    public final int getAppExitCheckTimes() {
        // Defaults to 5 until resetAppExitCheckTimes runs, which stores 10 rather than the
        // default.
        return prefs.getInt("app_exit_check_times", 5);
    }

    public final void resetAppExitCheckTimes() {
        editor.putInt("app_exit_check_times", 10);
        editor.commit();
    }

    public final int getQingxiduType() {
        // Defaults to 1 when no quality type has been saved; the value is logged on every read and
        // write.
        int qxdType = prefs.getInt("qxd_type", 1);
        Logger.debug("QingxiduType=" + qxdType);

        return qxdType;
    }

    public final void setQingxiduType(int qxdType) {
        Logger.debug("QingxiduType=" + qxdType);

        editor.putInt("qxd_type", qxdType);
        editor.commit();
    }

    public final int getWordToAudioPerson() {
        int value = prefs.getInt("WordToAudioPerson", 0);
        Logger.debug("WordToAudioPerson=" + value);

        return value;
    }

    public final int getSubtitleHttpVideoChoose() {
        int qxdType = prefs.getInt("subtitleHttpVideoChoose", 0);
        Logger.debug("QingxiduType=" + qxdType);

        return qxdType;
    }

    public final void setSubtitleHttpVideoChoose(int choose) {
        editor.putInt("subtitleHttpVideoChoose", choose);
        editor.commit();
    }

    public final boolean isItDbOpened() {
        return prefs.getBoolean("it_db_oc", false);
    }

    public final void markItDbOpened() {
        // Once set, nothing in this class turns the flag back to false.
        editor.putBoolean("it_db_oc", true);
        editor.commit();
    }

    public final int getClickSubtitleHintShownCount() {
        return prefs.getInt("click_subtitle_hint_shown_count", 1);
    }

    /**
     * No lower bound is applied: from the unset default of 1 the first call stores 0, and a
     * further call stores -1.
     */
    public final void decrementClickSubtitleHintCount() {
        int value = getClickSubtitleHintShownCount();

        editor.putInt("click_subtitle_hint_shown_count", value - 1);
        editor.commit();
    }

    public final int getDoubleClickPauseHint() {
        return prefs.getInt("double_click_pause_hint", 1);
    }

    public final void clearDoubleClickPauseHint() {
        // Stores 0 where an unset key reads as 1; nothing in this class sets it back to 1.
        editor.putInt("double_click_pause_hint", 0);
        editor.commit();
    }

    public final boolean isRsDbOpened() {
        return prefs.getBoolean("is_rs_db_oc", false);
    }

    public final void markRsDbOpened() {
        editor.putBoolean("is_rs_db_oc", true);
        editor.commit();
    }

    public final String getFtpServerAddress() {
        return prefs.getString("ftp_server_i", "");
    }

    public final void setFtpServerAddress(String address) {
        editor.putString("ftp_server_i", address);
        editor.commit();
    }

    public final String getFtpPort() {
        return prefs.getString("ftp_port", "");
    }

    public final void setFtpPort(String port) {
        editor.putString("ftp_port", port);
        editor.commit();
    }

    public final boolean isFtpAnonymous() {
        return prefs.getBoolean("is_ftp_use_annymous", false);
    }

    public final void setFtpAnonymous(boolean anonymous) {
        editor.putBoolean("is_ftp_use_annymous", anonymous);
        editor.commit();
    }

    public final String getFtpUsername() {
        return prefs.getString("ftp_username", "");
    }

    public final void setFtpUsername(String username) {
        editor.putString("ftp_username", username);
        editor.commit();
    }

    public final String getFtpPassword() {
        return prefs.getString("ftp_password", "");
    }

    public final void setFtpPassword(String password) {
        editor.putString("ftp_password", password);
        editor.commit();
    }

    public final int getTodayDanciCount() {
        int count = 0;
        // stored as "<day>-<count>"
        String todayDanciCount = prefs.getString("TodayDanciCount", null);
        if (!TextUtils.isEmpty(todayDanciCount)) {
            // Only a value with exactly two hyphen-separated parts whose first part equals today's
            // AppUtils.formatDate text is counted; anything else yields 0. A non-numeric count
            // part makes Integer.parseInt throw out of this method.
            String[] arr = todayDanciCount.split("\\-");
            if (arr != null && arr.length == 2) {
                String nowDay = AppUtils.formatDate(System.currentTimeMillis());

                Logger.debug("todayDanciCount=" + todayDanciCount + ", nowDay=" + nowDay);

                if (arr[0].equals(nowDay)) {
                    count = Integer.parseInt(arr[1]);
                } else {
                    // new day, reset count
                    editor.putString("TodayDanciCount", "");
                    editor.commit();
                }
            }
        }

        return count;
    }

    public final void incrementTodayDanciCount() {
        // Reading first also clears a stale day, so the count restarts. Example: stored
        // "<today>-3" becomes "<today>-4"; a value from an earlier day reads as 0 and is replaced
        // by "<today>-1".
        int count = getTodayDanciCount();

        String dateNow = AppUtils.formatDate(System.currentTimeMillis());

        editor.putString("TodayDanciCount", dateNow + "-" + (count + 1));
        editor.commit();
    }

    public final void setJsFileId(int jsFileId) {
        editor.putInt("js_file_id", jsFileId);
        editor.commit();
    }

    public final void setJsKillTime(long jsKillTime) {
        editor.putLong("js_kill_ti", jsKillTime);
        editor.commit();
    }
}
