/*
 * Sets up app-wide services when the process starts, and builds the OkHttp-backed data source
 * factories the player uses. onCreate does several things: it picks a player type from a fixed
 * string prefix, stores a new session id, captures the user agent, and initialises Baidu
 * statistics, Bugly and the feedback SDK. buildHttpDataSourceFactory reads the userAgent field, so
 * it must run after onCreate. Its transfer listener reports play events through VideoApi, using
 * static fields on PlayerActivity as shared session state.
 */
package com.google.android.exoplayer2.demo;

import android.app.Application;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.google.android.exoplayer2.bean.HttpVideo;
import com.google.android.exoplayer2.demo.http.VideoApi;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.Logger;
import com.google.android.exoplayer2.demo.activity.PlayerActivity;
import com.google.android.exoplayer2.prefs.AppPreferences;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.learn.languages.x.R;
import com.tencent.bugly.Bugly;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    public static boolean isDebug = false;
    protected String userAgent;
    /**
     * Holds one of the PlayerType constants; it stays 0 until onCreate assigns it.
     */
    public static int playerType = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.debug("----------------------MyApplication ----------onCreate--------------------");
        isDebug = false;
        System.out.print("isDebug=" + isDebug);
        // The prefixes are tested in order, and "T_mi" matches only the last test, "T", so
        // playerType always ends as FULL (1).
        if ("T_mi".startsWith("Player")) {
            playerType = PlayerType.LOCAL_AND_PC;
        } else if ("T_mi".startsWith("B")) {
            playerType = PlayerType.LOCAL_AND_WORDS;
        } else if ("T_mi".startsWith("T")) {
            playerType = PlayerType.FULL;
        }
        AppPreferences sp = new AppPreferences(getApplicationContext());
        // The session id is the current epoch milliseconds as a decimal string, so each process
        // start stores a new value.
        sp.setShSid("" + System.currentTimeMillis());
        // buildHttpDataSourceFactory passes this field to OkHttp; if it were called before
        // onCreate, the user agent would be null.
        userAgent = AppUtils.getUserAgent();

        //主要设置组件AppKey和渠道ID是必需的
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setAppChannel(getApplicationContext(), getString(R.string.channel), true);
        //调试时建议打开
        StatService.setDebugOn(Logger.debugEnabled);
        StatService.setSendLogStrategy(getApplicationContext(), SendStrategyEnum.SET_TIME_INTERVAL, 1, false);
        Logger.debug("channel=" + getString(R.string.channel) + ", getVersionName=" + AppUtils.getAppVersionName(getApplicationContext()));

        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", Logger.debugEnabled);
        FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY", "YOUR_FEEDBACK_APP_SECRET");


    }

    /**
     * Wraps the HTTP factory in ExoPlayer's DefaultDataSourceFactory, so non-HTTP URIs such as
     * local files are also handled, and the bandwidth meter receives transfer events.
     */
    public final DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter, this.buildHttpDataSourceFactory());
    }

    public final HttpDataSource.Factory buildHttpDataSourceFactory() {
        // Each call creates a new OkHttpClient and a new listener; only onTransferStart carries
        // reporting logic.
        return new OkHttpDataSourceFactory(new OkHttpClient(), this.userAgent, new TransferListener<DataSource>() {


            @Override
            public final void onTransferEnd() {
                Logger.debug("onTransferEnd");
            }


            @Override
            public final void onTransferStart() {
                Logger.debug("onTransferStart");
                // Reporting happens only while PlayerActivity has a non-empty video list, and it
                // always describes the first entry.
                if (PlayerActivity.httpVideos != null && PlayerActivity.httpVideos.size() > 0) {
                    // The first transfer fixes the session start time, and later transfers keep
                    // it.
                    if (PlayerActivity.sessionPlayTime == 0) {
                        PlayerActivity.sessionPlayTime = System.currentTimeMillis();
                    }
                    // The count picks the event. The first start sends "playCount" with type 1
                    // plus an action event, the second sends "videoStart", and every later one
                    // sends "caltime".
                    PlayerActivity.bufferStartCount += 1;
                    HttpVideo v = PlayerActivity.httpVideos.get(0);
                    switch (PlayerActivity.bufferStartCount) {
                        case 1:
                            //开始播放事件
                            new VideoApi(getApplicationContext()).reportPlayEvent(PlayerActivity.sessionPlayTime, 0, v.categoryID, v.categoryCode, v.videoID, v.playlistID, v.tvOttIsFee, v.tvSetIsFee, v.needFee, v.duration, 1, "playCount");
                            new VideoApi(getApplicationContext()).reportActionEvent(v.videoID, v.playlistID);
                            break;
                        case 2:
                            new VideoApi(getApplicationContext()).reportPlayEvent(PlayerActivity.sessionPlayTime, 0, v.categoryID, v.categoryCode, v.videoID, v.playlistID, v.tvOttIsFee, v.tvSetIsFee, v.needFee, v.duration, 3, "videoStart");
                            break;
                        default:
                            // Integer division turns the millisecond position into whole seconds,
                            // for example 12500 ms becomes 12. This needs PlayerActivity.player to
                            // be non-null.
                            new VideoApi(getApplicationContext()).reportPlayEvent(PlayerActivity.sessionPlayTime, (int) (PlayerActivity.player.getCurrentPosition() / 1000), v.categoryID, v.categoryCode, v.videoID, v.playlistID, v.tvOttIsFee, v.tvSetIsFee, v.needFee, v.duration, 3, "caltime");
                            break;
                    }
                }


            }

            @Override
            public final void onBytesTransferred(int bytes) {

            }
        });
    }

    /**
     * The int constants 1 to 3 are the values that onCreate can store in playerType, and the
     * values array lists all three.
     */
    public static final class PlayerType {
        public static final int FULL = 1;
        public static final int LOCAL_AND_WORDS = 2;
        public static final int LOCAL_AND_PC = 3;
        private static final int[] values = new int[]{FULL, LOCAL_AND_WORDS, LOCAL_AND_PC};

        protected PlayerType() {
        }
    }
}
