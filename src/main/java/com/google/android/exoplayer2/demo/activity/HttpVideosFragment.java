/*
 * Shows video albums in a grid, using a local SQLite cache that is seeded from a gzipped SQL asset
 * and falling back to a remote API one page at a time. onCreateView builds the view once and
 * starts LoadAlbumsTask. If the cache stamp is more than ten days old, it also starts an
 * AlbumRefreshThread that fetches every remote page into the cache. LoadAlbumsTask builds a new
 * list on a background thread, and onPostExecute stores it in the albums field that
 * AlbumGridAdapter reads. A scroll listener starts the next task when the grid rests on its last
 * item. The offset, the flags and cachedAlbumRecords are shared by the main thread, the task and
 * the refresh thread. Clicking an album opens PlayerActivity with that album's videos.
 */
package com.google.android.exoplayer2.demo.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.android.exoplayer2.bean.HttpVideo;
import com.google.android.exoplayer2.bean.HttpVideoAlbum;
import com.google.android.exoplayer2.bean.HttpAlbumProgress;
import com.google.android.exoplayer2.demo.parcel.AlbumParcelConverter;
import com.google.android.exoplayer2.demo.http.VideoApi;
import com.google.android.exoplayer2.demo.imagehttp.CoverUrlRequest;
import com.google.android.exoplayer2.demo.imagehttp.SmartImageView;
import com.google.android.exoplayer2.prefs.AlbumHistoryStore;
import com.google.android.exoplayer2.prefs.AppDatabase;
import com.google.android.exoplayer2.prefs.AppPreferences;
import com.google.android.exoplayer2.ui.BaseFragment;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.Logger;
import com.learn.languages.x.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HttpVideosFragment extends BaseFragment {

    private AlbumHistoryStore cacheDb;
    private AlbumGridAdapter gridAdapter;
    private VideoApi albumRemoteApi;
    GridView gridView;
    /**
     * Set from the display metrics in onCreateView; screenWidth limits each cover's height in the
     * grid.
     */
    public static int screenWidth, screenHeight;
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Nothing in this class reassigns it, so every cache and API query uses -1.
     */
    private int listType = -1;
    private AppPreferences settings;
    /**
     * Advanced by 30 in onPostExecute after each page is shown, then used as the start of the next
     * cache or remote page.
     */
    private int offset = 0;
    /**
     * Set once a remote page comes back null or empty and never cleared, so later results no
     * longer refresh the grid.
     */
    private boolean noMoreData = false;
    private TextView hintText;
    /**
     * True after the whole cache is loaded in one pass, so onPostExecute installs no paging scroll
     * listener.
     */
    private boolean scrollListenerSet = false;
    /**
     * Turned off for good the first time the cache holds fewer than 70 records; every later load
     * then pages by offset.
     */
    boolean useLocalCache = true;
    /**
     * Recent albums, loaded lazily once and reused. They are listed first and are left out of the
     * rest of the list by contains, which relies on HttpAlbumProgress equality.
     */
    private List<HttpAlbumProgress> cachedAlbumRecords;
    /**
     * Set on the first run and never cleared here, so later refresh threads on this instance do
     * nothing.
     */
    private boolean refreshing = false;
    /**
     * List the grid shows; only onPostExecute replaces it, on the main thread.
     */
    private List<HttpVideoAlbum> albums;

    @Override
    protected final String getFragmentTag() {
        return "HttpVideosFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The inflated view is kept, so if onCreateView runs again it returns the same view and
        // does not reload data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.http_videos_layout, null);
            final View v = rootView;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            hintText = (TextView) v.findViewById(R.id.hint_text);
            // With no network, gridView, cacheDb, settings and albumRemoteApi stay null, and only
            // the failure hint is shown.
            if (!AppUtils.isNetworkAvailable(getContext())) {
                hintText.setText(R.string.loading_fail);
            } else {
                albumRemoteApi = new VideoApi(getContext());
                gridView = (GridView) v.findViewById(R.id.gridview);
                cacheDb = new AlbumHistoryStore(getContext());
                settings=new AppPreferences(getContext());
                // The task and the refresh thread below both run off the main thread and share
                // cacheDb and settings.
                new LoadAlbumsTask().execute();
                long cacheHttpAlbumTime = settings.getHttpAlbumCacheTime();
                Logger.debug("cacheHttpAlbumTime=" + cacheHttpAlbumTime);
                // A stamp of zero or less means nothing was ever cached, so no refresh starts.
                if (cacheHttpAlbumTime > 0) {
                    long nowTime = System.currentTimeMillis();
                    Logger.debug("cacheHttpAlbumTime=" + cacheHttpAlbumTime + ", gap=" + (nowTime - cacheHttpAlbumTime));
                    // older than ten days
                    if ((nowTime - cacheHttpAlbumTime) > 864000000L) {
                        Logger.debug("(nowTime-cacheHttpAlbumTime) > CommonMethods.DAY*10");
                        // 864000000 ms is 10 × 86,400,000 ms, which is ten days; the refresh runs
                        // only if the cache is older than that.
                        new AlbumRefreshThread().start();
                    }
                }
            }
        }
        return rootView;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        Logger.debug("newConfig=" + newConfig);
        // Any exception here, including one from super, is silently caught.
        try {
            super.onConfigurationChanged(newConfig);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Logger.debug("onConfigurationChanged_ORIENTATION_LANDSCAPE");
                // 切到横屏了
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Logger.debug("onConfigurationChanged_ORIENTATION_PORTRAIT");
                // 切到竖屏了
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Reads the outer albums field directly. getItem returns null and getItemId returns 0, so
     * clicks are handled by a listener on each cell rather than by GridView item callbacks.
     */
    final class AlbumGridAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            // A null list counts as an empty grid.
            return albums != null ? albums.size() : 0;
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled cells and inflates only when none is given, without attaching the
            // view to a parent.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_grid_album, null);
            }
            final HttpVideoAlbum album = albums.get(position);
            SmartImageView img = (SmartImageView) convertView.findViewById(R.id.image);
            // Caps the cover at 5/3 of the screen width; for example, 1080 px gives a 1800 px
            // limit.
            img.setMaxHeight(screenWidth * 5 / 3);
            // Replaces any cover left over in a recycled cell with a grey color before the new
            // cover request.
            img.setImageDrawable(new ColorDrawable(Color.parseColor("#757575")));
            img.setImage(new CoverUrlRequest(album.cover));
            Logger.debug("album.cover=" + album.cover);
            TextView tv = (TextView) convertView.findViewById(R.id.text);
            tv.setText(album.name);
            // The listener is attached again on every bind so it refers to the album at this
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Sends video type 2, the album id and the album's video list as parcelables
                    // to the player.
                    Intent playIntent = new Intent(getContext(), PlayerActivity.class);
                    playIntent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                    playIntent.putExtra("video_type", 2);
                    playIntent.putExtra("album_id", album.id);
                    playIntent.putParcelableArrayListExtra("httpvideos", album.videos);
                    startActivity(playIntent);
                    Map<String, String> params = new HashMap<>();
                    params.put("alb_id", String.valueOf(album.id));
                    // Records a statistics event keyed by the album id.
                    StatService.onEvent(getContext(), "h_v_watch_n", "h_v_watch_n", 1, params);
                    //点击时更新lastLookTime
                    cacheDb.updateLastLookTime(album.id, System.currentTimeMillis());
                }
            });
            return convertView;
        }
    }

    final class LoadAlbumsTask extends AsyncTask<Void, Void, List<HttpVideoAlbum>> {

        /**
         * Start of this load, used only to log how long the load took.
         */
        long startTime;

        @Override
        protected final List<HttpVideoAlbum> doInBackground(Void... params) {
            startTime = System.currentTimeMillis();
            // This page is built on a copy, which onPostExecute hands to the grid on the main
            // thread, so the list the grid shows never changes under it.
            List<HttpVideoAlbum> albums = HttpVideosFragment.this.albums == null ? null : new ArrayList<>(HttpVideosFragment.this.albums);
            // 初始化数据库
            if (!settings.isItDbOpened()) {
                // The flag is set before the import begins, so a failed copy or import is not
                // tried again on later loads.
                settings.markItDbOpened();
                StatService.onEvent(getContext(), "h_v_db_init", "h_v_db_init");
                // Temporary file in the app's private files directory; it receives the unzipped
                // asset.
                File initDb = getContext().getFileStreamPath("init_tmp");
                Logger.debug("initHttpAlbumDB");
                // Unzips the asset into the temp file. A false result is only reported as a
                // statistics event.
                if (AppUtils.copyGzipAssetFile(getContext(), "reds", initDb)) {
                    Logger.debug("cpFileFromAssets unGzip suc");
                    // 开始导入
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(initDb));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        SQLiteDatabase db = AppDatabase.getInstance(getContext()).getDatabase();
                        // Every statement runs in one transaction, so if any statement fails,
                        // setTransactionSuccessful is skipped and the whole import rolls back.
                        db.beginTransaction();
                        try {
                            // Lines are joined without newlines until one ends with ");", and the
                            // joined text then runs as one statement. For example, "INSERT INTO t
                            // VALUES (1," followed by "'a');" runs as "INSERT INTO t VALUES
                            // (1,'a');".
                            while ((line = br.readLine()) != null) {
                                sb.append(line);
                                // 这样才是真正的一条语句
                                if (line.endsWith(");")) {
                                    db.execSQL(sb.toString());
                                    sb.delete(0, sb.length());
                                }
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            // Runs on success and on failure: it ends the transaction, closes the
                            // reader and deletes the temp file.
                            db.endTransaction();
                            br.close();
                            initDb.delete();
                        }
                        Logger.debug("initHttpAlbumDB suc:" + new AlbumHistoryStore(getContext()).countAlbums());
                        // Stamps the cache so that the ten-day age check counts from this import.
                        settings.setHttpAlbumCacheTime(System.currentTimeMillis());
                        // After the first import, a full refresh starts once, guarded by its own
                        // flag.
                        if (!settings.isRsDbOpened()) {
                            settings.markRsDbOpened();
                            new AlbumRefreshThread().start();
                        }
                    } catch (Throwable e) {
                        // Errors are only logged and reported; the task goes on with whatever the
                        // cache already holds.
                        Logger.error(e.getMessage(), e);
                        StatService.onEvent(getContext(), "h_v_db_init_f_db", "h_v_db_init_f_db");
                    }
                } else {
                    StatService.onEvent(getContext(), "h_v_db_init_f_cp", "h_v_db_init_f_cp");
                }
            }
            // Loads the whole cache to decide between showing everything at once and paging.
            List<HttpAlbumProgress> albumBeens = cacheDb.getAllAlbums();
            Logger.debug("db all albumBeens.size=" + albumBeens.size());
            // With 70 or more records and local mode still on, the whole cache is shown at once:
            // recent albums first in their stored order, then all the others sorted by name. Only
            // records with hasNsUrl equal to 1 are shown.
            if (useLocalCache && albumBeens.size() >= 70) {
                if (cachedAlbumRecords == null) {
                    cachedAlbumRecords = cacheDb.getRecentAlbumsByType(listType);
                }
                if (cachedAlbumRecords != null && cachedAlbumRecords.size() > 0) {
                    for (HttpAlbumProgress cachedAlbumRecord : cachedAlbumRecords) {
                        if (cachedAlbumRecord.hasNsUrl == 1) {
                            if (albums == null) {
                                albums = new ArrayList<>();
                            }
                            // Each record stores its album as bytes, which are rebuilt into an
                            // HttpVideoAlbum through a Parcel.
                            albums.add(HttpVideoAlbum.CREATOR.createFromParcel(AlbumParcelConverter.toParcel(cachedAlbumRecord.data)));
                        }
                    }
                }
                List<HttpVideoAlbum> otherAlbums = new ArrayList<>();
                for (HttpAlbumProgress albumRecord : albumBeens) {
                    if (albumRecord.hasNsUrl == 1) {
                        if (albums == null) {
                            albums = new ArrayList<>();
                        }
                        // Leaves out albums already added from the recent list, so none appears
                        // twice.
                        if (cachedAlbumRecords != null && cachedAlbumRecords.size() != 0) {
                            if (!cachedAlbumRecords.contains(albumRecord)) {
                                otherAlbums.add(HttpVideoAlbum.CREATOR
                                        .createFromParcel(AlbumParcelConverter.toParcel(albumRecord.data)));
                            }
                        } else {
                            otherAlbums.add(HttpVideoAlbum.CREATOR
                                    .createFromParcel(AlbumParcelConverter.toParcel(albumRecord.data)));
                        }
                    }
                }
                // Sorts by name ignoring case, so "apple" comes before "Banana".
                Collections.sort(otherAlbums, new Comparator<HttpVideoAlbum>() {
                    @Override
                    public final int compare(HttpVideoAlbum a1, HttpVideoAlbum a2) {
                        return a1.name.compareToIgnoreCase(a2.name);
                    }
                });
                // If no record has hasNsUrl 1, albums stays null and the failure hint shows.
                if (albums != null) {
                    albums.addAll(otherAlbums);
                }
                // Marks the full list as loaded so onPostExecute installs no scroll listener.
                scrollListenerSet = true;
                Logger.debug("after getAll DBRecords hasNSAlbumList.size()=" + (albums == null ? 0 : albums.size()));
            } else {
                // Fewer than 70 records, or paging already chosen: from now on each load reads one
                // page of the cache at the current offset.
                useLocalCache = false;
                Logger.debug("offset=" + offset);
                albumBeens = cacheDb.getAlbumsByTypeAndOffset(listType, offset);
                Logger.debug("httpAlbumCacheDB.getAlbumsByTypeAndOffset=" + albumBeens);
                if (albumBeens != null && albumBeens.size() > 0) {
                    if (cachedAlbumRecords == null) {
                        cachedAlbumRecords = cacheDb.getRecentAlbumsByType(listType);
                    }
                    // Recent albums are put first only on the first page (offset 0), so later
                    // pages do not repeat them.
                    if (cachedAlbumRecords != null && cachedAlbumRecords.size() > 0
                            && offset == 0) {
                        for (HttpAlbumProgress cachedAlbumRecord : cachedAlbumRecords) {
                            if (cachedAlbumRecord.hasNsUrl == 1) {
                                if (albums == null) {
                                    albums = new ArrayList<>();
                                }
                                albums.add(HttpVideoAlbum.CREATOR
                                        .createFromParcel(AlbumParcelConverter.toParcel(cachedAlbumRecord.data)));
                            }
                        }
                    }
                    for (HttpAlbumProgress albumRecord : albumBeens) {
                        if (albumRecord.hasNsUrl == 1) {
                            if (albums == null) {
                                albums = new ArrayList<>();
                            }
                            // Same exclusion as in the full-cache branch, applied here to a single
                            // page.
                            if (cachedAlbumRecords != null && cachedAlbumRecords.size() != 0) {
                                if (!cachedAlbumRecords.contains(albumRecord)) {
                                    albums.add(HttpVideoAlbum.CREATOR.createFromParcel(AlbumParcelConverter
                                            .toParcel(albumRecord.data)));
                                }
                            } else {
                                albums.add(HttpVideoAlbum.CREATOR.createFromParcel(AlbumParcelConverter
                                        .toParcel(albumRecord.data)));
                            }
                        }
                    }
                    Logger.debug("after local db hasNSAlbumList.size()=" + (albums == null ? 0 : albums.size()));
                } else {
                    // No cached page at this offset, so the same page is fetched from the remote
                    // API. Each album's video list is then fetched one album at a time.
                    List<HttpVideoAlbum> newAlbums = albumRemoteApi.searchAlbums(listType, offset);
                    if (newAlbums != null && newAlbums.size() != 0) {
                        //排除掉那些没有ns的专辑
                        for (HttpVideoAlbum album : newAlbums) {
                            album.videos = VideoApi.getAlbumVideos(album.id);
                            boolean hasNSUrl = VideoApi.hasNsUrls(album.videos);
                            // Only albums whose videos pass hasNsUrls are shown and inserted into
                            // the cache.
                            if (hasNSUrl) {
                                if (albums == null) {
                                    albums = new ArrayList<>();
                                }
                                albums.add(album);
                                cacheDb.insertAlbum(new HttpAlbumProgress(AlbumParcelConverter.toBytes(album), 0, 1, album.id, null, offset, listType, 0, 0));
                            }
                        }
                        // The stamp is updated whenever a remote page is non-empty, even if none
                        // of its albums passed the check.
                        settings.setHttpAlbumCacheTime(System.currentTimeMillis());
                        // albums can still be null if no album had ns URLs.
                        Logger.debug("after http get hasNSAlbumList.size()=" + (albums == null ? 0 : albums.size()));
                    } else {
                        Logger.debug("noMoreData = true");
                        // A null or empty remote page ends paging.
                        noMoreData = true;
                    }
                }
            }
            // Returns the copy plus the new items; the field itself is replaced only in
            // onPostExecute.
            return albums;
        }

        @Override
        protected final void onPostExecute(List<HttpVideoAlbum> loaded) {
            super.onPostExecute(loaded);
            // Publishes the list on the main thread before any early return, so the adapter reads
            // the newest list.
            albums = loaded;
            if ((albums == null || albums.size() == 0)) {
                StatService.onEvent(getContext(), "h_v_no_content", "h_v_no_content");
            }
            // A null list shows the failure hint, and the offset is left unchanged.
            if (albums == null) {
                hintText.setText(R.string.loading_fail);
                return;
            }
            Logger.debug("noMoreData=" + noMoreData);
            // With no more data, this returns before the offset is advanced and before any scroll
            // listener is installed, so paging stops.
            if (noMoreData) {
                return;
            }
            // Moves the offset to the next page, for example from 0 to 30.
            offset += 30;
            hintText.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            Logger.debug("hasNSAlbumList.size()=" + albums.size());
            // The first load creates the adapter; later loads only tell it that the data changed.
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            } else {
                gridAdapter = new AlbumGridAdapter();
                gridView.setAdapter(gridAdapter);
            }
            Logger.debug("costTime=" + (System.currentTimeMillis() - startTime));
            // A paging task removes the listener before it starts, and this code installs a new
            // one with both tracking fields reset to 0.
            if (!scrollListenerSet) {
                gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    int lastVisiblePosition = 0;
                    int lastChildY = 0;

                    @Override
                    public final void onScrollStateChanged(AbsListView view, int scrollState) {
                        Logger.debug("scrollState=" +scrollState);
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // 上下边界检测
                            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                                View lastChildView = view.getChildAt(view.getChildCount() - 1);
                                int[] lastVisiablePos = new int[2];
                                lastChildView.getLocationOnScreen(lastVisiablePos);
                                int nowY = lastVisiablePos[1];
                                Logger.debug("x" + lastVisiablePos[0] + ", y" + lastVisiablePos[1]);
                                // Starts a load only if both the last visible position and that
                                // child's screen Y differ from the values stored at the previous
                                // trigger.
                                if (view.getLastVisiblePosition() != lastVisiblePosition
                                        && lastChildY != nowY) {
                                    Logger.debug("need refresh");
                                    lastVisiblePosition = view.getLastVisiblePosition();
                                    lastChildY = nowY;
                                    // Removes the listener so no second task can start while this
                                    // one runs.
                                    gridView.setOnScrollListener(null);
                                    new LoadAlbumsTask().execute();
                                    return;
                                }
                            }
                            // Any stop that is not at the last item clears the tracking values.
                            lastVisiblePosition = 0;
                            lastChildY = 0;
                        }
                    }

                    @Override
                    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });
            }
        }
    }

    /**
     * Fetches remote pages from offset 0 in steps of 30 until a page is null or empty, and saves
     * every album that has videos with ns URLs.
     */
    final class AlbumRefreshThread extends Thread {

        @Override
        public final void run() {
            super.run();
            // Lets only the first refresh on this instance do any work.
            if (!refreshing) {
                refreshing = true;
                boolean refreshSuc = true;
                int fromOffset = 0;
                while (true) {
                    List<HttpVideoAlbum> nsAlbums = albumRemoteApi.searchAlbums(listType, fromOffset);
                    // A null page counts as a failure: the loop stops and the stamp is not
                    // updated, so a later onCreateView can start the refresh again.
                    if (nsAlbums == null) {
                        refreshSuc = false;
                    }
                    if (nsAlbums == null || nsAlbums.size() == 0) {
                        break;
                    }
                    for (HttpVideoAlbum album : nsAlbums) {
                        ArrayList<HttpVideo> videos = VideoApi.getAlbumVideos(album.id);
                        // Albums with no videos are skipped entirely.
                        if (videos != null && videos.size() > 0) {
                            album.videos = videos;
                            boolean hasNSUrl = VideoApi.hasNsUrls(videos);
                            Logger.debug("listType=" + listType + ", myOffset=" + fromOffset);
                            if (hasNSUrl) {
                                cacheDb.saveAlbum(new HttpAlbumProgress(AlbumParcelConverter.toBytes(album),
                                        0, 1, album.id, null, fromOffset, listType, 0, 0));
                            }
                        }
                    }
                    fromOffset += 30;
                }
                // The cache stamp moves only when every page loaded without a null result.
                if (refreshSuc) {
                    Logger.debug("refreash suc");
                    settings.setHttpAlbumCacheTime(System.currentTimeMillis());
                }
            }
        }
    }

}
