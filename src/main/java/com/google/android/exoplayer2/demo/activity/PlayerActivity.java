/*
 * Runs a full-screen video player activity on ExoPlayer. It plays one of four kinds of source,
 * chosen by the video_type extra, and can merge a SubRip subtitle file into the media. It also
 * stores resume positions, track choices and quality per video. Lifecycle callbacks call
 * initializePlayer and releasePlayer at points that depend on the SDK level, and releasePlayer
 * saves the window, position and play state that the next initializePlayer restores. For album
 * videos (type 2), an AsyncTask refreshes stream URLs, fetches and converts the subtitle and picks
 * a quality before preparing the player. The menus, quality dialog and episode grid all apply
 * their changes through the same release-then-initialize cycle.
 */
package com.google.android.exoplayer2.demo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.prefs.AlbumHistoryStore;
import com.google.android.exoplayer2.prefs.FanyiResultStore;
import com.google.android.exoplayer2.bean.HttpVideo;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.demo.MyApplication;
import com.google.android.exoplayer2.demo.http.VideoApi;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.Logger;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.BaseActivity;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.TranslateDetailActivity;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.bean.HttpAlbumProgress;
import com.google.android.exoplayer2.bean.SubtitleSegment;
import com.google.android.exoplayer2.demo.b.SubtitleDownloader;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.j.a.FtpDataSourceFactory;
import com.google.android.exoplayer2.prefs.AppPreferences;
import com.google.android.exoplayer2.prefs.ClipRecordStore;
import com.google.android.exoplayer2.prefs.MediaFileDao;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.WordHint;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.learn.languages.x.R;
import com.learn.languages.x.jcplayer.JcPlayerService;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayerActivity extends BaseActivity implements View.OnClickListener,
        ExoPlayer.EventListener, PlaybackControlView.ControlListener {

    /**
     * Intent actions read by HttpVideoLoadTask for album playback. VIEW plays one URL picked by
     * quality. VIEW_LIST plays every URI in URI_LIST_EXTRA as a concatenated source. Any other
     * action finishes the activity before anything is prepared.
     */
    public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";
    public static final String ACTION_VIEW_LIST = "com.google.android.exoplayer.demo.action.VIEW_LIST";
    public static final String URI_LIST_EXTRA = "uri_list";
    public static final String EXTENSION_LIST_EXTRA = "extension_list";
    public static final String EXTENSION_EXTRA = "extension";
    public static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    public static final String DRM_LICENSE_URL = "drm_license_url";
    public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";

    /**
     * Shared by all instances. It is passed to the adaptive video track selection factory and to
     * data source factories built with useBandwidthMeter set to true.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Becomes the process-wide default cookie handler in onCreate whenever a different handler is
     * installed. Its policy accepts cookies only from the server that sent the response.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Static, so a single player reference is shared at class level and outlives any one activity
     * instance. releasePlayer sets it to null, and buildMediaSource and onPostExecute return early
     * while it is null.
     */
    public static SimpleExoPlayer player;
    public static long sessionPlayTime; // 本次播放开始时间
    /**
     * Reset to zero together with sessionPlayTime each time buildMediaSource starts building a new
     * source.
     */
    public static int bufferStartCount;

    private MediaFileDao playedFileDB;
    private FanyiResultStore fanyiDB;
    private ClipRecordStore audioRecordDB;
    private AlbumHistoryStore httpAlbumCacheDB;

    private DataSource.Factory mediaDataSourceFactory;
    private Handler mainHandler;
    private EventLogger eventLogger;

    /**
     * 菜单
     */
    private LayoutInflater inflater;
    private View menuLayout;
    private View menuItemLayout;
    private GridView gridView;
    private Button menuAudioTrack;
    private Button menuSubtitle;
    private Button menuLoadSubtitle;
    private Button menuSearchSubtitle;

    private SimpleExoPlayerView simpleExoPlayerView;
    private boolean shouldAutoPlay;
    /**
     * Set in onTimelineChanged when the last window of the timeline is not dynamic. It decides
     * whether initializePlayer restores the saved window and position. Inverted, it also feeds the
     * reset flags passed to prepare.
     */
    private boolean isTimelineStatic;
    /**
     * Window index saved by releasePlayer. playerPosition holds the position saved with it, or
     * C.TIME_UNSET when that window could not be seeked. nextEpisode and the episode grid set the
     * position to 0.
     */
    private int playerWindow;
    private long playerPosition;
    private Timeline.Window window;

    /**
     * The track selector that is used to select tracks for playback.
     */
    private DefaultTrackSelector trackSelector;

    /**
     * Manages the tracks exposed by a {@link DefaultTrackSelector}.
     */
    private TrackSelectionHelper trackSelectionHelper;

    String subtitleFilePath;
    /**
     * Set whenever a new player is created and cleared only after prepare is called. If source
     * building stops early, a later initializePlayer call on the existing player tries again.
     */
    private boolean playerNeedsSource;
    private FtpDataSourceFactory ftpDataSourceFactory;
    /**
     * Index of the text renderer and of the audio renderer, found by updateButtonVisibilities. A
     * value of -1 means no such renderer has been seen, and the matching menu button stays
     * disabled.
     */
    private int subtitleRenderIndex = -1;
    private int audioTrackRenderIndex = -1;
    /**
     * Time of the last back press that showed the exit hint. It is zero until the first press.
     */
    long firstBackTime;
    /**
     * Length from the ftp_file_length extra. It goes to the view's download offer and to
     * FtpDataSourceFactory for ftp: URIs.
     */
    long ftpFileLength;
    /**
     * Stored record of the current video, looked up by type and id or created and inserted by
     * buildMediaSource. It carries the database id, the resume position, the subtitle path,
     * preferred audio and subtitle tracks, and the chosen quality.
     */
    SubtitleSegment defaultPlayedInfo;
    private AppPreferences preferences;
    String videoID;
    String videoName;
    /**
     * Selects the loading path in initializePlayer. Types 1, 3 and 4 build a source from the
     * intent data at once; type 2 loads an album episode through HttpVideoLoadTask. Type 2 also
     * changes the menus, position saving and end-of-playback handling.
     */
    int videoType;
    int albumID;
    /**
     * When non-empty, playback reviews a recording. The view receives the path and end time, and
     * the player seeks to the start time when it is positive. No saved resume position is applied
     * and releasePlayer stores none.
     */
    String reviewPeiyinPath;
    long reviewPeiyinStart;
    long reviewPeiyinEnd;
    /**
     * Cached album loaded in onCreate. onCreate finishes the activity when it is missing, so album
     * code paths rely on it being non-null. It supplies the album id, the current video id and a
     * one-time resume position.
     */
    HttpAlbumProgress httpAlbumBean;
    AlertDialog listDialog;
    /* 画质度
     *  0 普清 normal
     *  1 高清 high
     *  2 超清 super
     *  3 原画
     */
    int qingxiduType;

    /**
     * Episode list for album playback, read from the httpvideos extra and indexed by videoOrder.
     * HttpVideoLoadTask refreshes its URL fields in place from a server fetch.
     */
    public static ArrayList<HttpVideo> httpVideos;
    /**
     * The value -1 means the episode is not yet known. HttpVideoLoadTask then finds it by looking
     * up the album's current video id in httpVideos.
     */
    int videoOrder = -1;
    Uri[] uris;
    String[] extensions;
    /**
     * Set in onDestroy, or when the episode cannot be located. Once it is true, buildMediaSource
     * returns null and onPostExecute does nothing.
     */
    boolean isCancel = false;

    AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };
    /**
     * While true, album playback off Wi-Fi first asks the user. Choosing to continue clears it for
     * the rest of this activity's life.
     */
    private boolean onlyWIFIPlay = true;
    /**
     * Lets the resumed-at-last-position toast appear at most once. The first preparation clears it
     * whether or not a resume seek happens.
     */
    private boolean firstIn = true;
    /**
     * Stream URLs are refreshed from the server at most once per activity instance, even across
     * episode switches.
     */
    private boolean isNSUrlUpdated = false;
    private boolean showOnce = false;

    /**
     * Sets up the window, stores and views, then reads the video extras. Creating the player is
     * left to onStart or onResume. For album playback it finishes at once unless album_id is
     * positive and a cached album exists for that id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Gives the control view a reference to this activity's window.
        PlaybackControlView.hostWindow = getWindow();
        // Sends JcPlayerService the stop-casting action before local playback begins.
        startService(new Intent(getApplicationContext(), JcPlayerService.class).setAction("action_stop_casting"));

        playedFileDB = new MediaFileDao(getApplicationContext());
        fanyiDB = new FanyiResultStore(getApplicationContext());
        audioRecordDB = new ClipRecordStore(getApplicationContext());
        httpAlbumCacheDB = new AlbumHistoryStore(getApplicationContext());

        shouldAutoPlay = true;
        // Built with the bandwidth meter. It is reused as the chunk source for DASH and
        // SmoothStreaming and as the data source for HLS and non-ftp progressive media.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        window = new Timeline.Window();
        // Replaces the default handler only when it differs, so recreating the activity does not
        // reinstall the same manager.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        setContentView(R.layout.player_activity);

        View rootView = findViewById(R.id.root);
        rootView.setOnClickListener(this);


        preferences = new AppPreferences(getApplicationContext());
        inflater = LayoutInflater.from(getApplicationContext());
        menuItemLayout = findViewById(R.id.menu_items);
        gridView = (GridView) findViewById(R.id.menu_gridview);
        menuLayout = findViewById(R.id.menu_layout);
        menuAudioTrack = (Button) findViewById(R.id.menu_audio_track);
        menuSubtitle = (Button) findViewById(R.id.menu_subtitle);
        menuSearchSubtitle = (Button) findViewById(R.id.menu_search_subtitle);
        menuSearchSubtitle.setOnClickListener(this);
        menuLoadSubtitle = (Button) findViewById(R.id.menu_load_subtitle);
        menuLoadSubtitle.setOnClickListener(this);
        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        simpleExoPlayerView.setControlListener((PlaybackControlView.ControlListener) this);
        simpleExoPlayerView.setActivity((Activity) this);
        simpleExoPlayerView.requestFocus();
        // Quality index from 0 to 3, as listed above. HttpVideoLoadTask may replace it with
        // whichever quality the episode actually offers.
        qingxiduType = preferences.getQingxiduType();

        /**
         * 初始化视频确定视频名字等
         */
        Intent intent = getIntent();

        videoID = intent.getStringExtra("video_id");
        videoName = intent.getStringExtra("video_name");
        videoType = intent.getIntExtra("video_type", 0);

        reviewPeiyinPath = intent.getStringExtra("review_peiyin_path");
        reviewPeiyinStart = intent.getLongExtra("review_peiyin_start", 0L);
        reviewPeiyinEnd = intent.getLongExtra("review_peiyin_end", 0L);

        if (videoType == 2) {
            albumID = getIntent().getIntExtra("album_id", 0);

            if (albumID <= 0) {
                finish();
                return;
            }

            httpAlbumBean = httpAlbumCacheDB.getAlbumByAid(albumID);

            if (httpAlbumBean == null) {
                finish();
                return;
            }

            // video_order defaults to -1. In that case the episode is resolved later from the
            // album's current video id.
            httpVideos = intent.getParcelableArrayListExtra("httpvideos");
            videoOrder = intent.getIntExtra("video_order", -1);
            Logger.debug("httpVideos.size()=" + httpVideos.size());
        }

    }

    /**
     * With shouldShow true, offers only the qualities whose refreshed URL is non-empty for the
     * current episode; with false, it closes a dialog that is already open. Both the option list
     * and getURLByQingxiduType index httpVideos by videoOrder, so videoOrder must already point at
     * a valid episode.
     */
    public void onQingxiduClick(boolean shouldShow) {

        if (shouldShow) {

            final List<Integer> qualities = new ArrayList<>();

            if (!TextUtils.isEmpty(httpVideos.get(videoOrder).urlNorNSFianl)) {
                qualities.add(0);
            }

            if (!TextUtils.isEmpty(httpVideos.get(videoOrder).urlHighNSFianl)) {
                qualities.add(1);
            }

            if (!TextUtils.isEmpty(httpVideos.get(videoOrder).urlSuperNSFianl)) {
                qualities.add(2);
            }

            if (!TextUtils.isEmpty(httpVideos.get(videoOrder).urlOrigNSFianl)) {
                qualities.add(3);
            }

            // Labels are picked by quality index from the string array. For example, if only the
            // high and original URLs exist, qualities is [1, 3] and the dialog shows array entries
            // 1 and 3.
            CharSequence[] availableQingxidus = new CharSequence[qualities.size()];

            String[] qingxiduTypes = getResources().getStringArray(R.array.qingxidu);

            for (int i = 0; i < qualities.size(); i++) {
                availableQingxidus[i] = qingxiduTypes[qualities.get(i)];
            }

            // The checked item is the current quality's position in the list. If the current
            // quality is not offered, indexOf gives -1.
            listDialog = AppUtils.showSingleChoiceDialog(PlayerActivity.this, availableQingxidus, qualities.indexOf(qingxiduType), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // Maps the dialog position back to a quality index: in the example above, the
                    // second row gives 3. The new value is saved to preferences and the player is
                    // rebuilt, so onPostExecute can pick the URL again.
                    qingxiduType = qualities.get(which);

                    if (defaultPlayedInfo != null) {
                        defaultPlayedInfo.qingxiduType = qingxiduType;
                    }

                    preferences.setQingxiduType(qingxiduType);
                    releasePlayer();
                    initializePlayer();
                }
            });

        } else {
            if (listDialog != null) {
                listDialog.dismiss();
            }
        }
    }

    /**
     * Only album playback shows this choice. Picking a different entry logs an analytics event,
     * saves the choice, clears the displayed subtitle and rebuilds the player. HttpVideoLoadTask
     * then downloads a subtitle for values below 3 and plays without one otherwise.
     */
    public void onSubtitleMenuClick() {

        if (videoType == 2) {


            final int currentType = preferences.getSubtitleHttpVideoChoose();
            AppUtils.showSingleChoiceDialog(this, getResources().getStringArray(R.array.subtitle_http_video), currentType, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which != currentType) {
                        Map<String, String> map = new HashMap<String, String>();

                        map.put("from", String.valueOf(videoType));
                        map.put("type", String.valueOf(which));

                        StatService.onEvent(getApplicationContext(), "subtitle_menu", "subtitle_menu", 1, map);
                        preferences.setSubtitleHttpVideoChoose(which);
                        if (simpleExoPlayerView != null) {
                            simpleExoPlayerView.clearSubtitle();
                        }
                        releasePlayer();
                        initializePlayer();

                    }
                }
            });

        }

    }


    /**
     * With isShowMenu false, hides the whole menu and tells the controller it is gone. With
     * isShowMenu true, shows either the episode grid (album playback with episodes only) or the
     * options panel. The local-file section of the panel is hidden for album playback.
     */
    public void onMenuClick(boolean isShowMenu, boolean isShowVideoList) {

        Logger.debug("isShowMenu=" + isShowMenu + ", showEpisode=" + isShowVideoList);

        if (isShowMenu) {
            if (isShowVideoList) {
                if (videoType == 2) {
                    if (httpVideos != null && httpVideos.size() > 0) {
                        menuLayout.setVisibility(View.VISIBLE);
                        menuItemLayout.setVisibility(View.GONE);

                        gridView.setVisibility(View.VISIBLE);
                        gridView.setAdapter(new EpisodeGridAdapter());
                    }
                }
            } else {
                StatService.onEvent(getApplicationContext(), "playback_menu", "playback_menu");
                gridView.setVisibility(View.GONE);
                menuLayout.setVisibility(View.VISIBLE);
                menuItemLayout.setVisibility(View.VISIBLE);
                View menuLocalLayout = findViewById(R.id.menu_local_layout);

                if (videoType == 2) {
                    menuLocalLayout.setVisibility(View.GONE);
                } else {
                    menuLocalLayout.setVisibility(View.VISIBLE);
                }

                if (defaultPlayedInfo != null) {
                    // Looked up each time the panel opens. The saved-words and recordings entries
                    // are enabled and clickable only when this video has at least one of each;
                    // otherwise their click listener is removed.
                    int wordCount = fanyiDB.countWordsInHost("en", "zh", defaultPlayedInfo.id);
                    boolean hasPeiyin = audioRecordDB.countByVideoId(defaultPlayedInfo.id) > 0;
                    View peiyinView = findViewById(R.id.menu_view_peiyin);
                    peiyinView.setEnabled(hasPeiyin);
                    peiyinView.setOnClickListener(hasPeiyin ? this : null);

                    View danciView = findViewById(R.id.menu_view_danci);

                    if (wordCount > 0) {
                        danciView.setEnabled(true);
                        danciView.setOnClickListener(this);
                    } else {
                        danciView.setEnabled(false);
                        danciView.setOnClickListener(null);
                    }

                }
            }
        } else {
            menuLayout.setVisibility(View.GONE);
            simpleExoPlayerView.getController().menuHidden();
        }
    }

    /**
     * Releases the current player and clears isTimelineStatic, so the next initializePlayer does
     * not restore the old window or position into the new video. setIntent makes later getIntent
     * calls return the new intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        isTimelineStatic = false;
        setIntent(intent);
    }

    AudioManager mAudioMgr;

    /**
     * Gets the AudioManager lazily and asks for permanent music focus. A denied request is only
     * logged, and playback still goes ahead.
     */
    private void requestAudioFocus() {
        if (mAudioMgr == null) {
            mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            Logger.debug("Request audio focus");
        }

        int ret = mAudioMgr.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Logger.debug("requestAudioFocus result=" + ret);
        if (ret != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.debug("request audio focus fail. " + ret);
        }
    }

    /**
     * Paired with requestAudioFocus through releasePlayer. Clearing mAudioMgr makes the next
     * request fetch the manager again.
     */
    private void abandonAudioFocus() {
        if (mAudioMgr != null) {
            Logger.debug("Abandon audio focus");
            mAudioMgr.abandonAudioFocus(mAudioFocusChangeListener);
            mAudioMgr = null;
        }
    }

    /**
     * Set just before the subtitle file chooser opens. Whichever of onStart or onResume runs next
     * clears it and skips its own initialization pass. onActivityResult rebuilds the player itself
     * when a file was chosen.
     */
    boolean isChooseSubtitle;

    /**
     * Above SDK 23 the player is created here and released in onStop, so it keeps running while
     * the activity is visible but paused. Any open menu is hidden first.
     */
    @Override
    public void onStart() {
        super.onStart();

        onMenuClick(false, false);

        isVisible = true;

        if (isChooseSubtitle) {
            isChooseSubtitle = false;
        } else {
            if (Util.SDK_INT > 23) {
                initializePlayer();
            }
        }
    }

    /**
     * At SDK 23 and below, the player is created here and released in onPause. On newer SDKs it is
     * also created here if onStart did not leave one.
     */
    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        Logger.debug("onResume");
        onMenuClick(false, false);

        if (isChooseSubtitle) {
            isChooseSubtitle = false;
        } else {
            if ((Util.SDK_INT <= 23 || player == null)) {
                initializePlayer();
            }
        }
    }

    boolean isVisible;

    /**
     * Marks the activity hidden so the delayed pause hint is not shown. Older SDKs release the
     * player here.
     */
    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
        Logger.debug("onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        isVisible = false;
        Logger.debug("onStop");
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    /**
     * isCancel stops a pending HttpVideoLoadTask from building or preparing a source after the
     * activity is gone.
     */
    @Override
    public void onDestroy() {
        isCancel = true;
        this.isVisible = false;
        super.onDestroy();
        Logger.debug("onDestroy");
    }

    /**
     * Answers the storage request made in onPostExecute. If it is granted, initializePlayer runs
     * again; since no source was prepared, playerNeedsSource is still set. If it is refused, the
     * activity shows a toast and closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            showToast(R.string.storage_permission_denied);
            finish();
        }
    }

    // User controls

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        simpleExoPlayerView.showController();
        return super.dispatchKeyEvent(event) || simpleExoPlayerView.dispatchMediaKeyEvent(event);
    }

    // PlaybackControlView.VisibilityListener implementation

    @Override
    public void onVisibilityChange(int visibility) {

    }

    /**
     * Creates the player only if none exists, restores the saved window and position, then
     * prepares a source while playerNeedsSource is set. For album playback off Wi-Fi, it first
     * asks the user. Continue clears onlyWIFIPlay and calls this method again, so the check
     * passes; stop finishes the activity.
     */
    private void initializePlayer() {
        requestAudioFocus();
        if (videoType == 2 && !AppUtils.isWifiConnected(getApplicationContext()) && onlyWIFIPlay) {
            AppUtils.showTwoButtonDialog(PlayerActivity.this, 0, R.string.network_not_wifi, R.string.contine_play, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onlyWIFIPlay = false;
                    initializePlayer();
                }
            }, R.string.stop_play, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).setCancelable(false);
        } else {
            // The track selector, helper and event logger are recreated with each player because
            // releasePlayer nulls them. updateButtonVisibilities and onClick check trackSelector
            // for null.
            if (player == null) {
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                        new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
                trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
                trackSelectionHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);
                player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl());
                player.addListener(this);
                eventLogger = new EventLogger(trackSelector);
                player.addListener(eventLogger);
                player.setAudioDebugListener(eventLogger);
                player.setVideoDebugListener(eventLogger);
                player.setMetadataOutput(eventLogger);

                simpleExoPlayerView.setPlayer(player);
                if (isTimelineStatic) {
                    // releasePlayer leaves C.TIME_UNSET when the window was not seekable. In that
                    // case only the window index is restored, not a position.
                    if (playerPosition == C.TIME_UNSET) {
                        player.seekToDefaultPosition(playerWindow);
                    } else {
                        player.seekTo(playerWindow, playerPosition);
                    }
                }
                // Restores the play-when-ready state that releasePlayer saved. It starts as true
                // from onCreate.
                player.setPlayWhenReady(shouldAutoPlay);
                playerNeedsSource = true;

            }
            if (playerNeedsSource) {
                // Review mode: the start position overwrites playerPosition and is applied as a
                // seek before any source is prepared.
                if (!TextUtils.isEmpty(reviewPeiyinPath)) {
                    simpleExoPlayerView.reviewDub(reviewPeiyinPath, reviewPeiyinEnd);
                    if (reviewPeiyinStart > 0) {
                        playerPosition = reviewPeiyinStart;
                        player.seekTo(playerWindow, playerPosition);
                    }
                }


                Logger.debug("videoType=" + videoType);

                // Type 1: the record is looked up by type and id before buildMediaSource, which
                // reuses its stored subtitle path and tracks or creates a new record.
                if (videoType == 1) {
                    defaultPlayedInfo = playedFileDB.findByFileId(videoType, videoID);
                    Logger.debug("videoID=" + videoID + ", videoName=" + videoName + ", videoType=" + videoType + ", defaultPlayedInfo=" + defaultPlayedInfo);

                    MediaSource mediaSource = buildMediaSource(getIntent().getData(), null);

                    // No resume seek in review mode, when there is no record, when the stored
                    // position is not positive, or when buildMediaSource left no player. firstIn
                    // is still cleared, so no later toast appears.
                    if (!TextUtils.isEmpty(reviewPeiyinPath) || (defaultPlayedInfo == null) || defaultPlayedInfo.lastViewPosition <= 0 || player == null) {
                        firstIn = false;
                    } else {
                        // The seek is issued before the source is prepared. It holds because the
                        // prepare call below resets the position only when none was set.
                        player.seekTo(defaultPlayedInfo.lastViewPosition);
                        Logger.debug("firstIn=" + firstIn);
                        if (firstIn) {
                            firstIn = false;
                            Toast.makeText(getApplicationContext(), R.string.location_last_play_pos, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Both flags are true when the timeline was not static. The player then resets
                    // state for the new source, and the position too unless a seek above set one.
                    player.prepare(mediaSource, !isTimelineStatic && player.getCurrentPosition() == 0, !isTimelineStatic);

                    playerNeedsSource = false;


                    updateButtonVisibilities();

                } else if (videoType == 2) {
                    new HttpVideoLoadTask().execute();
                } else if (videoType == 3) {
                    defaultPlayedInfo = playedFileDB.findByFileId(videoType, videoID);
                    Logger.debug("videoID=" + videoID + ", videoName=" + videoName + ", videoType=" + videoType + ", defaultPlayedInfo=" + defaultPlayedInfo);

                    ftpFileLength = getIntent().getLongExtra("ftp_file_length", 0L);
                    simpleExoPlayerView.offerFtpDownload(ftpFileLength);

                    MediaSource mediaSource = buildMediaSource(getIntent().getData(), null);
                    player.prepare(mediaSource, !isTimelineStatic && player.getCurrentPosition() == 0, !isTimelineStatic);
                    playerNeedsSource = false;

                    updateButtonVisibilities();
                } else if (videoType == 4) {
                    defaultPlayedInfo = playedFileDB.findByFileId(videoType, videoID);
                    Logger.debug("defaultPlayedInfo=" + defaultPlayedInfo + ", videoID=" + videoID + ", videoType=" + videoType);

                    // Type 4 takes its subtitle path from the srt extra, so buildMediaSource
                    // merges that file in and stores it on the record.
                    subtitleFilePath = getIntent().getStringExtra("srt");

                    MediaSource mediaSource = buildMediaSource(getIntent().getData(), null);
                    player.prepare(mediaSource, !isTimelineStatic && player.getCurrentPosition() == 0, !isTimelineStatic);
                    playerNeedsSource = false;
                    updateButtonVisibilities();
                }
            }

            Logger.debug("player=" + player);

        }
    }

    /**
     * Returns the refreshed URL of the current episode for quality 0 to 3. Any other value yields
     * "". The returned field itself may also be empty, so callers check it with TextUtils.isEmpty.
     */
    private String getURLByQingxiduType(int qingxiduType) {
        String currentVideoUrl = "";
        switch (qingxiduType) {
            case 0:
                currentVideoUrl = httpVideos.get(videoOrder).urlNorNSFianl;
                break;
            case 1:
                currentVideoUrl = httpVideos.get(videoOrder).urlHighNSFianl;
                break;
            case 2:
                currentVideoUrl = httpVideos.get(videoOrder).urlSuperNSFianl;
                break;
            case 3:
                currentVideoUrl = httpVideos.get(videoOrder).urlOrigNSFianl;
                break;
        }
        return currentVideoUrl;
    }

    /**
     * File suffix of the last URL passed to buildMediaSource. It is sent with the playback-failure
     * analytics events.
     */
    private String uriSuffix = "";

    /**
     * Returns a new DataSource factory.
     *
     * @param useBandwidthMeter Whether to set {@link #BANDWIDTH_METER} as a listener to the new
     *                          DataSource factory.
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // The application builds the factory. The bandwidth meter is attached only when asked, so
        // the manifest loaders for DASH and SmoothStreaming are built without it.
        return ((MyApplication) getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Returns a new HttpDataSource factory.
     *
     * @param useBandwidthMeter Not used.
     * @return A new HttpDataSource factory.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return ((MyApplication) getApplication())
                .buildHttpDataSourceFactory();
    }

    /**
     * Builds the source for one URI and returns null whenever anything fails, since every
     * Throwable is caught. Along the way it records the session start time, creates or updates the
     * stored record, sets the preferred language and tracks, and merges the pending subtitle file
     * if there is one.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        try {

            Logger.debug("uri=" + uri);
            if (isCancel || player == null) {
                return null;
            }
            String url = uri.toString();
            int suffixPos = url.lastIndexOf(".");
            if (suffixPos > 0) {
                uriSuffix = url.substring(suffixPos);
            }
            sessionPlayTime = System.currentTimeMillis();
            bufferStartCount = 0;


            // Manual track overrides are dropped before a new subtitle track is merged in.
            if (!TextUtils.isEmpty(subtitleFilePath)) {
                this.trackSelector.clearSelectionOverrides();
            }

            // A new record is inserted with the current id, type, URL, name, subtitle path and
            // quality. For an existing record, an empty path is filled from the stored subtitle
            // path, and a non-empty path is written back to the database.
            if (defaultPlayedInfo == null) {
                Logger.debug("defaultPlayedInfo == null videoName=" + videoName);
                defaultPlayedInfo = new SubtitleSegment(videoID, videoType, url, videoName, subtitleFilePath, qingxiduType);
                playedFileDB.insert(defaultPlayedInfo);
            } else {
                if (TextUtils.isEmpty(subtitleFilePath)) {
                    subtitleFilePath = defaultPlayedInfo.subtitlePath;
                } else {
                    playedFileDB.updateSubtitle(defaultPlayedInfo.id, subtitleFilePath);
                }
            }

            Logger.debug("defaultPlayedInfo.videoID" + defaultPlayedInfo.fileId + ", dbID=" + defaultPlayedInfo.id);

            // The preferred language comes from preferences. The audio and subtitle choices come
            // from what onTracksChanged last saved for this video.
            String selectedLang = preferences.getPreferredLang();

            if (defaultPlayedInfo != null) {
                trackSelector.setPreferredTracks(selectedLang, defaultPlayedInfo.audioTrack, defaultPlayedInfo.subtitleTrack);
            } else {
                trackSelector.setPreferredTracks(selectedLang, null, null);
            }


            defaultPlayedInfo.name = videoName;

            simpleExoPlayerView.setPlayedRecord(defaultPlayedInfo);


            // With no override, the type is inferred from the URI's last path segment. With an
            // override, a dot is prepended, so "m3u8" is checked as ".m3u8".
            int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri.getLastPathSegment())
                    : Util.inferContentType("." + overrideExtension);


            SingleSampleMediaSource subtitleSource = null;

            Logger.debug("SubtitleFilePath=" + subtitleFilePath);

            if (!TextUtils.isEmpty(subtitleFilePath)) {
                Map<String, String> map = new HashMap<String, String>();

                map.put("from", String.valueOf(videoType));
                map.put("alb_id", String.valueOf(albumID));
                StatService.onEvent(getApplicationContext(), "v_attach_subtitle_n", "v_attach_subtitle_n", 1, map);
                // The subtitle is read from a local file as SubRip text tagged with language
                // "eng". The path is then cleared, so the next build takes the path stored on the
                // record rather than merging the file twice.
                subtitleSource = new SingleSampleMediaSource(
                        Uri.fromFile(new File(subtitleFilePath)),
                        new FileDataSource(),
                        Format.createTextSampleFormat(null, "application/x-subrip",
                                null, -1, 1, "eng", null, 0L));
                subtitleFilePath = "";
            } else {
                Map<String, String> map = new HashMap<String, String>();

                map.put("from", String.valueOf(videoType));
                map.put("alb_id", String.valueOf(albumID));

                StatService.onEvent(getApplicationContext(), "v_no_subtitle_n", "v_no_subtitle_n", 1, map);
            }

            Logger.debug("type=" + type + ", subtitleSource=" + subtitleSource);

            // The inferred type picks the source class: 0 builds DASH, 1 SmoothStreaming, 2 HLS
            // and 3 progressive extraction. When a subtitle source exists it is merged alongside
            // the media source.
            switch (type) {

                case 0:

                    DashMediaSource dashSource;
                    dashSource = new DashMediaSource(uri, buildDataSourceFactory(false),
                            new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
                    return null == subtitleSource ? dashSource : new MergingMediaSource(dashSource, subtitleSource);
                case 1:

                    SsMediaSource smoothSource;
                    smoothSource = new SsMediaSource(uri, buildDataSourceFactory(false),
                            new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
                    return null == subtitleSource ? smoothSource : new MergingMediaSource(smoothSource, subtitleSource);
                case 2:
                    HlsMediaSource hlsSource;

                    hlsSource = new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, eventLogger);
                    return null == subtitleSource ? hlsSource : new MergingMediaSource(hlsSource, subtitleSource);
                case 3:
                    ExtractorMediaSource extSource;
                    // ftp: URIs read through FtpDataSourceFactory, which is given the file length
                    // from the intent. All other progressive URIs use the shared media data source
                    // factory.
                    if (uri.toString().startsWith("ftp:")) {
                        ftpDataSourceFactory = new FtpDataSourceFactory(uri, ftpFileLength);
                        extSource = new ExtractorMediaSource(uri, ftpDataSourceFactory,
                                new DefaultExtractorsFactory(), mainHandler, eventLogger);
                    } else {
                        extSource = new ExtractorMediaSource(uri, mediaDataSourceFactory,
                                new DefaultExtractorsFactory(), mainHandler, eventLogger);
                    }

                    return null == subtitleSource ? extSource : new MergingMediaSource(extSource, subtitleSource);

                // This exception is caught below, so an unrecognized type becomes a null source
                // and the caller skips prepare.
                default: {
                    throw new IllegalStateException("Unsupported type: " + type);
                }
            }
        } catch (Throwable e) {
            Logger.debug(e.getMessage(), e);
            return null;
        }
    }


    /**
     * Below SDK 18 there is no DRM support and the method returns null. Otherwise license requests
     * go over HTTP to licenseUrl with the given extra request properties.
     */
    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(
            UUID uuid, String licenseUrl, Map<String, String> keyRequestPropertiesArray) throws UnsupportedDrmException {
        if (Util.SDK_INT < 18) {
            return null;
        }
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl,
                buildHttpDataSourceFactory(false), keyRequestPropertiesArray);

        return new StreamingDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback,
                mainHandler, eventLogger);
    }

    /**
     * Abandons audio focus, then saves the resume position unless in review mode. It captures the
     * play state, window and position for initializePlayer and releases the player. Collaborators
     * tied to the player are nulled. The method does nothing beyond abandoning focus when no
     * player exists.
     */
    private void releasePlayer() {
        abandonAudioFocus();

        Logger.debug("releaePlayer in");
        if (player != null) {
            if (TextUtils.isEmpty(reviewPeiyinPath)) {
                if (videoType == 2) {
                    if (httpAlbumBean != null && !TextUtils.isEmpty(videoID)) {//保存视频历史记录
                        // videoID has the form albumId-videoId, as built by HttpVideoLoadTask; the
                        // second part is stored as the last video. For "12-345" that stores 345. A
                        // parse failure is caught and only logged.
                        String[] videoStrings = videoID.split("-");
                        if (videoStrings != null) {

                            try {
                                // Within 10 seconds of the end, or in the first 3 seconds, the
                                // stored position is 0. Otherwise it is rewound by 3 seconds. For
                                // example, position 125000 ms in a 600000 ms video stores 122000.
                                if (player.getDuration() - player.getCurrentPosition() <= 10000) {
                                    httpAlbumCacheDB.updateLastVideo(httpAlbumBean.albumId, Integer.parseInt(videoStrings[1]), 0L);
                                } else {
                                    if (player.getCurrentPosition() <= 3000) {
                                        httpAlbumCacheDB.updateLastVideo(httpAlbumBean.albumId, Integer.parseInt(videoStrings[1]), 0L);
                                    } else {
                                        httpAlbumCacheDB.updateLastVideo(httpAlbumBean.albumId, Integer.parseInt(videoStrings[1]), player.getCurrentPosition() - 3000L);
                                    }
                                }
                            } catch (Throwable e) {
                                Logger.debug(e.getMessage(), e);
                            }
                        }
                    }
                } else if (defaultPlayedInfo != null) {
                    Logger.debug("player.getDuration() - player.getCurrentPosition()" + (player.getDuration() - player.getCurrentPosition()));
                    // Same rule for non-album videos: positions near the start or end store 0, and
                    // anything else stores the position minus 3000 ms.
                    if (player.getDuration() - player.getCurrentPosition() <= 10000) {
                        playedFileDB.updateLastViewPos(defaultPlayedInfo.id, 0L);
                    } else {
                        if (player.getCurrentPosition() <= 3000) {
                            playedFileDB.updateLastViewPos(defaultPlayedInfo.id, 0L);
                        } else {
                            playedFileDB.updateLastViewPos(defaultPlayedInfo.id, player.getCurrentPosition() - 3000L);
                        }
                    }
                }
            }

            // The position is kept only when the window can be seeked. Otherwise it stays
            // C.TIME_UNSET, and initializePlayer seeks only to the window's default position.
            shouldAutoPlay = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
            playerWindow = player.getCurrentWindowIndex();
            playerPosition = C.TIME_UNSET;
            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty() && timeline.getWindow(playerWindow, window).isSeekable) {
                playerPosition = player.getCurrentPosition();
            }
            player.release();
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;

            eventLogger = null;
        }
    }

    /**
     * Moves to the next episode if one exists, and does nothing on the last one. Setting the
     * position to 0 means that, when the old timeline was static, initializePlayer seeks the new
     * episode to its start instead of the old position.
     */
    public void nextEpisode() {
        Logger.debug("nextEpisode");
        if (videoType == 2 && httpVideos != null && (videoOrder + 1) < httpVideos.size()) {
            videoOrder++;

            releasePlayer();
            playerPosition = 0;
            initializePlayer();
        }
    }

    /**
     * Time of the last end-of-playback handled. A second end within 5000 ms of it is ignored.
     */
    long lastFinishTime = 0; // 避免短时间内重复处理播放结束

    /**
     * Debounces end events: an end at 2000 ms after the last one is skipped, while one at 6000 ms
     * is handled. Album playback moves to the next episode, or finishes after the last one or when
     * there is no list. Other types finish straight away.
     */
    private void handlePlayFinish() {
        long now = System.currentTimeMillis();
        if ((now - lastFinishTime) > 5000) {
            lastFinishTime = now;
            if (videoType == 2) {
                if (httpVideos == null) {
                    finish();
                    return;
                }

                if ((videoOrder + 1) < httpVideos.size()) {
                    videoOrder++;
                    Logger.debug("videoOrder=" + videoOrder);
                    releasePlayer();
                    playerPosition = 0;
                    initializePlayer();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    // Player.EventListener implementation

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * State 4, which the log names as ended, triggers end handling. State 3 with play requested
     * schedules the one-time pause hint. Every change refreshes the track buttons.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Logger.debug("playbackState=" + playbackState + ", playWhenReady=" + playWhenReady);
        if (playbackState == 4) {
            Logger.debug("playbackState == ExoPlayer.STATE_ENDED");
            showControls();

            handlePlayFinish();
        } else if (playbackState == 3) {
            if (preferences.getDoubleClickPauseHint() > 0 && playWhenReady) {
                // After 10 seconds the hint is shown only if the activity is still visible and the
                // hint has not yet been cleared; showing it clears the preference, so it appears
                // once.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isVisible) {
                            return;
                        }
                        if (preferences.getDoubleClickPauseHint() > 0) {
                            preferences.clearDoubleClickPauseHint();
                            Toast toast = Toast.makeText(getApplicationContext(), R.string.double_click_screen_pause, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }, 10000);
            }
        } else if (playbackState == 1) {
            Logger.debug("playbackState == ExoPlayer.STATE_IDLE");
        }
        updateButtonVisibilities();
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    /**
     * Only the last window's dynamic flag is checked. An empty timeline counts as not static.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        isTimelineStatic = !timeline.isEmpty()
                && !timeline.getWindow(timeline.getWindowCount() - 1, window).isDynamic;
    }

    /**
     * Any playback error sends an analytics event with the video type, URL suffix and album id,
     * shows the unsupported-format toast and closes the activity.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("from", String.valueOf(videoType));
        map.put("suffix", uriSuffix);
        map.put("alb_id", String.valueOf(albumID));
        StatService.onEvent(getApplicationContext(), "v_play_fail_n", "v_play_fail_n", 1, map);

        showToast(R.string.unsupported_video_format);
        finish();
    }

    /**
     * Refreshes the menu buttons, then inspects renderer support. A video support value of 1 ends
     * playback with a failure event and toast; an audio value of 1 does the same. Otherwise the
     * selected group and track of the text and audio renderers are stored for this video, with the
     * last argument marking audio.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        updateButtonVisibilities();

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            Logger.debug("TrackTypeRendererSupport TRACK_TYPE_VIDEO=" + mappedTrackInfo.getTrackTypeRendererSupport(2));
            Logger.debug("TrackTypeRendererSupport TRACK_TYPE_AUDIO=" + mappedTrackInfo.getTrackTypeRendererSupport(1));

            if (mappedTrackInfo.getTrackTypeRendererSupport(2) == 1) {
                Map<String, String> map = new HashMap<String, String>();

                map.put("from", String.valueOf(videoType));
                map.put("suffix", uriSuffix);
                map.put("alb_id", String.valueOf(albumID));
                StatService.onEvent(getApplicationContext(), "v_play_fail_v_n", "v_play_fail_v_n", 1, map);


                showToast(R.string.unsupported_video_format);
                finish();

            } else {
                if (mappedTrackInfo.getTrackTypeRendererSupport(1) == 1) {
                    Map<String, String> map = new HashMap<String, String>();

                    map.put("from", String.valueOf(videoType));
                    map.put("suffix", uriSuffix);
                    map.put("alb_id", String.valueOf(albumID));
                    StatService.onEvent(getApplicationContext(), "v_play_fail_a_n", "v_play_fail_a_n", 1, map);

                    showToast(R.string.unsupported_video_format);
                    finish();
                }

                // The group is found by its position among the renderer's groups. Nothing is
                // stored when either index is -1. buildMediaSource passes the stored pairs back as
                // preferred tracks on the next build.
                if (subtitleRenderIndex >= 0) {
                    TrackGroupArray renderGroups = mappedTrackInfo.getTrackGroups(subtitleRenderIndex);
                    TrackSelection selection = trackSelections.get(subtitleRenderIndex);
                    if (renderGroups != null && selection != null) {
                        int i = renderGroups.indexOf(selection.getTrackGroup());
                        int j;
                        if (i != -1) {
                            j = selection.getSelectedIndexInTrackGroup();
                            if (j != -1) {
                                playedFileDB.updateTrack(videoType, videoID, new Pair<Integer, Integer>(i, j), false);
                            }
                        }
                    }
                }

                if (audioTrackRenderIndex >= 0) {
                    TrackGroupArray renderGroups = mappedTrackInfo.getTrackGroups(audioTrackRenderIndex);
                    TrackSelection selection = trackSelections.get(audioTrackRenderIndex);
                    if (renderGroups != null && selection != null) {
                        int i = renderGroups.indexOf(selection.getTrackGroup());
                        int j;
                        if (i != -1) {
                            j = selection.getSelectedIndexInTrackGroup();
                            if (j != -1) {
                                playedFileDB.updateTrack(videoType, videoID, new Pair<Integer, Integer>(i, j), true);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * The audio and subtitle buttons cycle tracks through the helper, using the renderer indexes
     * from updateButtonVisibilities. The other entries open the file chooser, saved words (English
     * to Chinese, matching the count in onMenuClick) or the list of recordings for this video's
     * record id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.menu_audio_track:
                if (trackSelector != null) {
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                    if (mappedTrackInfo != null) {
                        trackSelectionHelper.cycleTrack(getString(R.string.audio_track), (Button) v, mappedTrackInfo, audioTrackRenderIndex);
                    }
                }
                break;
            case R.id.menu_subtitle:
                if (trackSelector != null) {
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                    if (mappedTrackInfo != null) {
                        trackSelectionHelper.cycleTrack(getString(R.string.subtitle), (Button) v, mappedTrackInfo, subtitleRenderIndex);
                    }
                }
                break;
            case R.id.menu_load_subtitle:
                StatService.onEvent(getApplicationContext(), "load_subtitle", "load_subtitle");
                isChooseSubtitle = true;
                // Request code 1 is the one onActivityResult checks for a chosen subtitle file.
                startActivityForResult(new Intent(this, ChooseAllFilesActivity.class), 1);
                break;
            case R.id.menu_view_danci:
                startActivity(new Intent(getApplicationContext(), TranslateDetailActivity.class).putExtra("view_all", true).putExtra("host_file_type", 1).putExtra("host_file_id", defaultPlayedInfo.id).putExtra("from", "en").putExtra("to", "zh").putExtra("query", defaultPlayedInfo.lastDanci));
                break;
            case R.id.menu_view_peiyin:
                startActivity(new Intent(getApplicationContext(), PeiyinListActivity.class).putExtra("video_id", defaultPlayedInfo.id).putExtra("video_name", defaultPlayedInfo.name));
                break;
            default:
                break;
        }
    }

    /**
     * The chosen file path comes back as the result intent's action. A .ass file is converted to a
     * new .srt file under the external storage sub folder, named by the current time. A failed or
     * empty conversion deletes the output and changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) { // 再次选择字幕显示档案对话框
            if (resultCode == Activity.RESULT_OK) {  // 完成选择字幕档案
                subtitleFilePath = data.getAction();
                Logger.debug("subtitleFilePath=" + subtitleFilePath);
                if (!TextUtils.isEmpty(subtitleFilePath)) {
                    // Clearing the subtitle button's text and tag lets updateButtonVisibilities
                    // and getCurrentTrackInfo rebuild its label and stored selection for the new
                    // track layout.
                    menuSubtitle.setText("");
                    menuSubtitle.setTag(null);

                    File subtitleDir = new File(AppUtils.getExternalStoragePath(), "sub");
                    if (!subtitleDir.exists()) {
                        subtitleDir.mkdirs();
                    }
                    File subtitleFile = new File(subtitleDir, System.currentTimeMillis() + ".srt");
                    if (subtitleFilePath.endsWith(".ass")) {
                        Logger.debug("before convert subtitleFilePath=" + subtitleFilePath);
                        boolean suc = AppUtils.convertSubtitleFile("ass", subtitleFilePath, "srt", subtitleFile.getAbsolutePath());
                        Logger.debug("convertSubtitle suc=" + suc);

                        if (!suc || subtitleFile.length() <= 0) {
                            subtitleFile.delete();
                            return;
                        }

                        subtitleFilePath = subtitleFile.getAbsolutePath();
                        Logger.debug("after convert subtitleFilePath=" + subtitleFilePath + ", subtitleFile.length=" + subtitleFile.length());
                    }
                    StatService.onEvent(getApplicationContext(), "load_subtitle_suc", "load_subtitle_suc");
                    // Rebuilding the player makes buildMediaSource merge the new file and store
                    // its path on the record.
                    releasePlayer();
                    initializePlayer();
                }
            }
        }
    }


    /**
     * Scans renderers that have at least one track group and records the audio (type 1) and text
     * (type 3) renderer indexes. It then enables or disables the two menu buttons. Nothing happens
     * until a track selector with mapped track info exists.
     */
    private void updateButtonVisibilities() {

        if (this.trackSelector == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo == null) {
            return;
        }

        for (int i = 0; i < mappedTrackInfo.length; i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                int trackType = player.getRendererType(i);
                switch (trackType) {
                    case 1: // 音频轨道
                        audioTrackRenderIndex = i;
                        break;
                    case 3: // 字幕轨道
                        subtitleRenderIndex = i;
                        break;
                }

            }
        }

        if (audioTrackRenderIndex >= 0) {
            // A button label is filled in only while the text is empty, so a name already set, for
            // example by cycling tracks, is not overwritten here.
            if (TextUtils.isEmpty(menuAudioTrack.getText())) {
                menuAudioTrack.setEnabled(true);
                menuAudioTrack.setOnClickListener(this);
                String selectedAudioTrackName = getCurrentTrackInfo(menuAudioTrack, getString(R.string.audio_track), audioTrackRenderIndex);
                if (TextUtils.isEmpty(selectedAudioTrackName)) {
                    menuAudioTrack.setText(R.string.audio_track);
                } else {
                    menuAudioTrack.setText(selectedAudioTrackName);
                }
            }

        } else {
            menuAudioTrack.setEnabled(false);
            menuAudioTrack.setOnClickListener(null);
            menuAudioTrack.setText(R.string.no_audio_track);
        }
        if (this.subtitleRenderIndex >= 0) {
            if (TextUtils.isEmpty(menuSubtitle.getText())) {
                menuSubtitle.setEnabled(true);
                menuSubtitle.setOnClickListener(this);
                String selectedSubtitleTrackName = getCurrentTrackInfo(menuSubtitle, getString(R.string.subtitle), subtitleRenderIndex);
                if (TextUtils.isEmpty(selectedSubtitleTrackName)) {
                    menuSubtitle.setText(R.string.subtitle);
                } else {
                    menuSubtitle.setText(selectedSubtitleTrackName);
                }
            }

        } else {
            menuSubtitle.setEnabled(false);
            menuSubtitle.setOnClickListener(null);
            menuSubtitle.setText(R.string.no_subtitle);
        }

    }

    /**
     * Returns the selected format's name with the given prefix, or "" when the renderer index is
     * negative or no format is selected. The first call per button also stores the selected
     * (group, track) pair as the button's tag.
     */
    private String getCurrentTrackInfo(Button v, String prefix, int rendererIndex) {
        TrackSelectionArray trackSelections = player.getCurrentTrackSelections();
        if (rendererIndex >= 0) {
            TrackSelection selection = trackSelections.get(rendererIndex);
            if (selection != null) {
                if (v.getTag() == null) {
                    int group;
                    int track;
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
                    if (mappedTrackInfo != null) {
                        TrackGroupArray renderGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                        group = renderGroups.indexOf(selection.getTrackGroup());
                        if (group != -1) {
                            track = selection.getSelectedIndexInTrackGroup();
                            if (track != -1) {
                                v.setTag(new Pair<>(group, track));
                                Logger.debug("grouptrack=" + group + "-" + track);
                            }
                        }
                    }
                }
                Format format = selection.getSelectedFormat();
                if (format != null) {
                    String currentTrackInfo = TrackSelectionHelper.formatTrackName(prefix, format);
                    Logger.debug("name=" + currentTrackInfo);
                    return currentTrackInfo;
                }
            }
        }
        return "";
    }


    private void showControls() {

    }

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }


    /**
     * Back first goes to the controller. If the controller does not take it, the first press shows
     * a hint and is consumed. A second press within 1500 ms clears the word popup and lets the
     * activity handle back; a later press just restarts the 1500 ms window.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug("keyCode=" + keyCode);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (simpleExoPlayerView.getController().handleBack()) {
                Logger.debug("PlaybackControlView.onBackeyPressed()");
            } else {
                if (firstBackTime <= 0) {
                    firstBackTime = System.currentTimeMillis();
                    Toast.makeText(getApplicationContext(), R.string.press_more_tuichu, Toast.LENGTH_SHORT).show();
                    Logger.debug("firstBackTime = System.currentTimeMillis()");
                    return true;
                } else {
                    final long NOW = System.currentTimeMillis();
                    if (NOW - firstBackTime > 1500) {
                        firstBackTime = NOW;
                        Logger.debug(" firstBackTime = nowTime;");
                        Toast.makeText(getApplicationContext(), R.string.press_more_tuichu, Toast.LENGTH_SHORT).show();
                    } else {
                        Logger.debug("Ok back");
                        WordHint.popup = null;
                        return super.onKeyDown(keyCode, event);
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs off the main thread to refresh URLs, find the episode and fetch its subtitle.
     * onPostExecute then chooses a URL on the main thread and prepares the player. The result is
     * false on failure and null when the episode cannot be found.
     */
    final class HttpVideoLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Logger.debug("httpVideos=" + httpVideos);

            if (httpVideos == null || httpVideos.size() == 0) {
                return false;
            }

            if (!isNSUrlUpdated) {
                // If the album fetch returns null while a network is available, a fixed album id
                // is fetched instead. An empty or missing result fails the load.
                ArrayList<HttpVideo> tvVideos = VideoApi.getAlbumVideos(httpAlbumBean.albumId);
                if (tvVideos == null && AppUtils.isNetworkAvailable(getApplicationContext())) {
                    tvVideos = VideoApi.getAlbumVideos(9313029);
                    Logger.debug("tvVideos == null && CommonMethods.isNetworkConnected(getApplicationContext()) nowTvVideos =" + tvVideos);
                }

                if (tvVideos == null || tvVideos.size() == 0) {
                    return false;
                }

                // Fresh URLs are copied into the existing httpVideos entries, which the quality
                // lookups then read.
                VideoApi.copyFreshUrls(httpVideos, tvVideos);

                isNSUrlUpdated = true;
            }

            Logger.debug("videoOrder=" + videoOrder);
            // A negative order is resolved from the album's current video id. If it is not found,
            // the task finishes the activity, sets isCancel and returns null.
            if (videoOrder < 0) {
                int tmpVid = httpAlbumBean.currentVid;
                Logger.debug("tmpVid=" + tmpVid);
                videoOrder = AppUtils.indexOfVideo(httpVideos, tmpVid);
                if (videoOrder < 0 || videoOrder >= httpVideos.size()) {
                    finish();
                    isCancel = true;
                    return null;
                }
            }
            Logger.debug("videoOrder second=" + videoOrder);
            HttpVideo httpVideo = httpVideos.get(videoOrder);

            // This composite id keys the stored record and is split back apart by releasePlayer.
            videoID = httpAlbumBean.albumId + "-" + httpVideo.videoID;

            videoName = httpVideo.name;
            defaultPlayedInfo = playedFileDB.findByFileId(videoType, videoID);


            File subtitleRootFolder = new File(getCacheDir(), "sub_1");
            if (!subtitleRootFolder.exists()) {
                subtitleRootFolder.mkdirs();
            }
            int whichSubtitleChoose = preferences.getSubtitleHttpVideoChoose();

            // Choices below 3 use the downloaded subtitle. Each episode's converted file is cached
            // as videoId_1.srt under the app cache, so it is downloaded and converted only once.
            if (whichSubtitleChoose < 3) {
                String subtitleFileName = videoID + "_1.srt";
                String url = httpVideo.subtitleChsEng;

                File subtitleFile = new File(subtitleRootFolder, subtitleFileName);

                File tmpSubtitleFile = new File(subtitleRootFolder, videoID + "_tmp.ass");

                if (!subtitleFile.exists()) {
                    Logger.debug("httpVideo.subtitleURL=" + url);

                    // The download goes to a temporary .ass file, which is deleted after
                    // conversion whether or not the conversion worked. A failed download or
                    // conversion fails the whole load.
                    if (!SubtitleDownloader.download(url, tmpSubtitleFile)) {
                        Logger.debug("downloadSubtitle " + tmpSubtitleFile.getAbsolutePath() + " faild");
                        return false;
                    }


                    boolean suc = AppUtils.convertSubtitleFile("ass", tmpSubtitleFile.getAbsolutePath(), "srt", subtitleFile.getAbsolutePath());

                    tmpSubtitleFile.delete();

                    if (!suc) {
                        Logger.debug("convertSubtitle " + tmpSubtitleFile.getAbsolutePath() + " faild");
                        return false;
                    }
                }

                subtitleFilePath = subtitleFile.getAbsolutePath();
            } else {
                // Clearing the record's path too stops buildMediaSource from restoring a subtitle
                // the user has turned off.
                subtitleFilePath = "";
                if (defaultPlayedInfo != null) {
                    defaultPlayedInfo.subtitlePath = "";
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            super.onPostExecute(loaded);

            if (isCancel || player == null) {
                return;
            }

            if (!loaded) {
                showToast(R.string.loading_fail);
                finish();
            } else {

                Intent intent = getIntent();
                String action = intent.getAction();

                MediaSource[] mediaSources;
                // URL choice order: the quality stored on the record, then the preferred quality,
                // then the first available of high, normal, super and original. For example, with
                // no stored quality and only a normal URL, qingxiduType becomes 0. If no URL
                // exists, the activity finishes.
                if (ACTION_VIEW.equals(action)) {
                    String currentVideoUrl = "";
                    if (defaultPlayedInfo != null) {
                        int usedQingxiduType = defaultPlayedInfo.qingxiduType;
                        currentVideoUrl = getURLByQingxiduType(usedQingxiduType);
                    }

                    if (TextUtils.isEmpty(currentVideoUrl)) {
                        int preferenceQingxiduType = preferences.getQingxiduType();
                        currentVideoUrl = getURLByQingxiduType(preferenceQingxiduType);
                        if (!TextUtils.isEmpty(currentVideoUrl)) {
                            qingxiduType = preferenceQingxiduType;
                        }
                    }


                    if (TextUtils.isEmpty(currentVideoUrl)) {
                        if (!TextUtils.isEmpty(httpVideos.get(videoOrder).urlHighNSFianl)) {
                            currentVideoUrl = httpVideos.get(videoOrder).urlHighNSFianl;
                            qingxiduType = 1;
                        } else if (!TextUtils.isEmpty(httpVideos.get(videoOrder).urlNorNSFianl)) {
                            currentVideoUrl = httpVideos.get(videoOrder).urlNorNSFianl;
                            qingxiduType = 0;
                        } else if (!TextUtils.isEmpty(httpVideos.get(videoOrder).urlSuperNSFianl)) {
                            currentVideoUrl = httpVideos.get(videoOrder).urlSuperNSFianl;
                            qingxiduType = 2;
                        } else if (!TextUtils.isEmpty(httpVideos.get(videoOrder).urlOrigNSFianl)) {
                            currentVideoUrl = httpVideos.get(videoOrder).urlOrigNSFianl;
                            qingxiduType = 3;
                        }
                    }


                    if (TextUtils.isEmpty(currentVideoUrl)) {
                        finish();
                        return;
                    }

                    if (defaultPlayedInfo != null) {
                        defaultPlayedInfo.qingxiduType = qingxiduType;
                    }
                    Logger.debug("qingxiduType=" + qingxiduType);
                    uris = new Uri[]{Uri.parse(currentVideoUrl)};
                    extensions = new String[]{intent.getStringExtra(EXTENSION_EXTRA)};
                } else if (ACTION_VIEW_LIST.equals(action)) {
                    // Every listed URI is played in order. Missing extensions default to an array
                    // of nulls of the same length, so types are inferred from the URIs.
                    String[] uriStrings = intent.getStringArrayExtra(URI_LIST_EXTRA);
                    uris = new Uri[uriStrings.length];
                    for (int i = 0; i < uriStrings.length; i++) {
                        uris[i] = Uri.parse(uriStrings[i]);
                    }

                    extensions = intent.getStringArrayExtra(EXTENSION_LIST_EXTRA);
                    if (extensions == null) {
                        extensions = new String[uriStrings.length];
                    }
                } else {
                    finish();
                    return;
                }


                // If a storage permission request was started, preparation stops here and resumes
                // from onRequestPermissionsResult.
                if (Util.maybeRequestReadExternalStoragePermission(PlayerActivity.this, uris)) {
                    return;
                }

                mediaSources = new MediaSource[uris.length];
                for (int i = 0; i < uris.length; i++) {
                    // One null source aborts preparation and leaves playerNeedsSource set.
                    MediaSource mediaSource = buildMediaSource(uris[i], extensions[i]);
                    if (mediaSource == null) {
                        return;
                    } else {
                        mediaSources[i] = mediaSource;
                    }
                }

                Logger.debug("httpAlbumBean.vidPosition=" + httpAlbumBean.vidPosition);
                // The album's saved position is used once and then zeroed, so later episodes in
                // this session start from the beginning.
                if (TextUtils.isEmpty(reviewPeiyinPath) && (httpAlbumBean.vidPosition > 0)) {
                    playerPosition = httpAlbumBean.vidPosition;
                    player.seekTo(playerPosition);
                    if (firstIn) {
                        firstIn = false;
                        Toast.makeText(getApplicationContext(), R.string.location_last_play_pos, Toast.LENGTH_SHORT).show();
                    }

                    httpAlbumBean.vidPosition = 0L;
                } else {
                    firstIn = false;
                }
                // A single source is prepared on its own; several are concatenated into one
                // timeline.
                MediaSource mediaSource =
                        mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);
                player.prepare(mediaSource, !isTimelineStatic && player.getCurrentPosition() == 0, !isTimelineStatic);
                playerNeedsSource = false;
                updateButtonVisibilities();
            }

        }

    }

    /**
     * Shows one cell per episode, labelled with the episode's index and with the playing episode
     * highlighted. It reads the shared httpVideos list and videoOrder directly.
     */
    final class EpisodeGridAdapter extends BaseAdapter {
        public EpisodeGridAdapter() {
        }

        @Override
        public int getCount() {
            return httpVideos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.videos_grid_item, null);
            }

            View videoItemPlayBg = convertView.findViewById(R.id.video_item_play_bg);

            if (position == videoOrder) {
                videoItemPlayBg.setBackgroundResource(R.drawable.grid_item_bg_select);
            } else {
                videoItemPlayBg.setBackground(null);
            }
            HttpVideo video = httpVideos.get(position);
            TextView tv = (TextView) convertView.findViewById(R.id.videos_grid_item_play_episode);
            tv.setText(String.valueOf(video.index));

            // Tapping another episode hides the menu, moves the highlight and restarts the player
            // at position 0, the same way nextEpisode does.
            if (position != videoOrder) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuClick(false, false);
                        videoOrder = position;
                        EpisodeGridAdapter.this.notifyDataSetChanged();

                        releasePlayer();
                        playerPosition = 0;
                        initializePlayer();
                    }
                });
            }
            return convertView;
        }
    }

}
