/*
 * Shows the video files found on external storage as a list backed by a local database, and opens
 * a tapped video in PlayerActivity. onCreateView builds the view once, asks the media scanner to
 * rescan storage and starts LoadVideosTask. That task stores what VideoFileLister finds, reads
 * every stored video back into videos, installs the adapter, and starts a VideoScanThread when the
 * last scan time is zero or more than a day old. The scan walks the storage root, Download, DCIM
 * and the other top-level folders, saving each new video larger than 1 MiB and posting to
 * messageHandler. The handler refreshes the adapter on the main thread. isScanning keeps two scans
 * from overlapping, and refreshVideos and reloadFromDatabase do nothing until the adapter exists.
 */
package com.google.android.exoplayer2.demo.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.android.exoplayer2.demo.MyApplication;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.Logger;
import com.google.android.exoplayer2.bean.LocalVideo;
import com.google.android.exoplayer2.demo.a.VideoFileLister;
import com.google.android.exoplayer2.demo.thumbnail.ThumbnailLoader;
import com.google.android.exoplayer2.prefs.AppPreferences;
import com.google.android.exoplayer2.prefs.LocalVideoDao;
import com.google.android.exoplayer2.ui.BaseFragment;
import com.learn.languages.x.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class LocalVideosFragment extends BaseFragment {
    /**
     * Paths already in the database, read once at the start of each scan; the root loop and
     * scanDirectory both skip any file listed here.
     */
    List<String> excludedPaths;
    /**
     * Filled from the display metrics in each fresh onCreateView; being static, the values from
     * the most recently built view are shared by every instance.
     */
    public static int screenWidth, screenHeight;

    private ListView listView;
    private TextView emptyTipsView;
    private View rootView;

    /**
     * Backing list for the adapter; LoadVideosTask and reloadFromDatabase replace the reference,
     * while scans and messageHandler append to it, and the adapter always reads the current field.
     */
    private List<LocalVideo> videos;
    private AppPreferences preferenceStore;
    private LocalVideoDao localVideoDb;
    private VideoFileLister videoFileLister;
    private LocalVideoAdapter adapter;
    private LayoutInflater inflater;
    private ThumbnailLoader thumbnailLoader;

    @Override
    protected String getFragmentTag() {
        return "LocalVideosFragment";
    }

    /**
     * Does nothing until onCreateView has created the loader.
     */
    public void loadThumbnail(ImageView iconImgView, String filePath) {
        if (thumbnailLoader != null) {
            thumbnailLoader.loadThumbnail(filePath, iconImgView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The cached root view is returned as is, so the media scan and LoadVideosTask run only
        // for the first view of this instance; the inflater is still refreshed because getView
        // inflates rows with it.
        if ((null != rootView)) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.choose_video_layout, null);

        View view = rootView;

        if(MyApplication.playerType == MyApplication.PlayerType.LOCAL_AND_PC) {
            view.findViewById(R.id.meiju_hint).setVisibility(View.GONE);
        }

        // Since 4.4 (API 19) only the scanner may be asked; the broadcast is for older systems.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            // Only the completion is logged; LoadVideosTask starts right after and does not wait
            // for this scan.
            MediaScannerConnection.scanFile(getContext(), new String[]{Environment.getExternalStorageDirectory().getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String s, Uri uri) {
                    Logger.debug("s="+s+", uri="+uri);
                }
            });
        } else {
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" +  Environment.getExternalStorageDirectory())));
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // initiate resource
        preferenceStore = new AppPreferences(getContext());
        localVideoDb = new LocalVideoDao(getContext());
        videoFileLister = new VideoFileLister(getContext());
        // The loader is sized to the thumbnail width dimension, so the thumbnails it returns match
        // the row icon.
        thumbnailLoader = ThumbnailLoader.getInstance(getContext(), getResources().getDimensionPixelSize(R.dimen.thumbail_img_width));


        // initiate UI
        listView = (ListView) view.findViewById(R.id.list);
        // A transparent cache color hint, so the list background shows through while scrolling.
        listView.setCacheColorHint(0);
        emptyTipsView = (TextView) view.findViewById(R.id.emptyTips);

        // list local video files
        new LoadVideosTask().execute();

        return rootView;
    }

    /**
     * Background scan that adds new videos found on disk to the database and the list; several can
     * be started, but the isScanning check lets only one proceed at a time.
     */
    final class VideoScanThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {

                Logger.debug("UpdateLocalVideos run isUpdateLocalVideos=" + isScanning);
                // Checked and set under the fragment's lock, so of two threads started together
                // only one scans.
                synchronized (LocalVideosFragment.this) {
                    if (isScanning) {
                        return;
                    }
                    isScanning = true;
                }
                // reset scan time
                preferenceStore.setLastLookVideoTime(System.currentTimeMillis());

                // The scan time is saved before any early return, so a scan that stops here still
                // postpones the next automatic scan by a day.
                String rootPath = AppUtils.getExternalStoragePath();
                if (TextUtils.isEmpty(rootPath)) {
                    // Each early return clears isScanning itself; otherwise every later scan would
                    // stop at the check above.
                    isScanning = false;
                    return;
                }
                // Loaded once per scan and not updated as files are saved, so a path is excluded
                // only if it was stored before this scan began.
                excludedPaths = localVideoDb.findAllPaths();

                List<LocalVideo> temp = new ArrayList<>();
                File sdcard = new File(rootPath);
                if (!sdcard.exists() || !sdcard.canRead()) {
                    isScanning = false;
                    return;
                }

                //遍历SD卡根目录
                File[] files = sdcard.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.isFile() && AppUtils.isVideoFile(file.getAbsolutePath());
                    }
                });

                // Only video files lying directly in the storage root are handled here; folders
                // come later.
                for (File file : files) {
                    Logger.debug("getAbsolutePath= " + file.getAbsolutePath());
                    // The size must be strictly greater than 1 MiB: a file of 1,048,576 bytes is
                    // skipped, while one of 1,048,577 bytes is kept.
                    if ((file.length() > 1 * 1024 * 1024) && !excludedPaths.contains(file.getAbsolutePath())) {//1M以上
                        // The one-element list is reused so that each video is saved on its own,
                        // as soon as it is found.
                        temp.clear();
                        LocalVideo data = new LocalVideo(file.getName(), file.getAbsolutePath(), file.length(), AppUtils.getVideoDuration(file.getAbsolutePath()));
                        temp.add(data);
                        localVideoDb.saveVideos(temp);
                        // Inserts before the last entry (at the start of an empty list). This runs
                        // off the main thread while the adapter may be reading the same list.
                        videos.add(Math.max(0, videos.size() - 1), data);
                        // The message carries no object because the video was already added above,
                        // so the handler only refreshes the view.
                        messageHandler.sendEmptyMessage(1);
                    }
                }

                //遍历Download目录
                File downloadDir = new File(rootPath, "Download");
                // Download and DCIM are scanned before the other folders, and the loop below skips
                // them by name so that neither is walked twice.
                if (downloadDir.exists() && downloadDir.canRead()) {
                    scanDirectory(downloadDir);
                }

                downloadDir = new File(rootPath, "DCIM");
                if (downloadDir.exists() && downloadDir.canRead()) {
                    scanDirectory(downloadDir);
                }

                //遍历目录下目录
                for (File file : sdcard.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.isDirectory();
                    }
                })) {
                    // Every other top-level folder is walked recursively, including hidden ones,
                    // because the filter accepts any directory.
                    if (!("DCIM".equals(file.getName())) && !("Download".equals(file.getName()))) {
                        scanDirectory(file);
                    }
                }

                // Reached only after all folders are done; this lets the next refreshVideos or
                // daily scan run.
                isScanning = false;
            } catch (Throwable t) {
                Logger.error(t.getMessage(), t);
                // A failed scan must not block the later ones.
                isScanning = false;
            }

        }
    }

    /**
     * Created without a looper argument, so it runs on the thread that builds the fragment, and
     * adapter and view updates happen there rather than on the scan thread.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // If the adapter is not set yet the message is dropped, but the video is
                    // already in the database and appears on the next load.
                    if (adapter != null) {
                        // an empty message only signals that the list already changed
                        if (msg.obj != null) {
                            videos.add((LocalVideo) msg.obj);
                        }
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                        emptyTipsView.setVisibility(View.GONE);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set only inside the synchronized block in VideoScanThread; it is cleared on every exit path
     * of the scan.
     */
    private boolean isScanning = false;

    /**
     * Does nothing until the load task has built the adapter.
     */
    public void refreshVideos() {
        if ((videos == null) || (listView == null) || (adapter == null)) {
            return;
        }

        // A new thread is started on every call; if a scan is already running, the new thread
        // returns at the isScanning check, but the toast is still shown.
        new LocalVideosFragment.VideoScanThread().start();
        Toast.makeText(getContext(), R.string.refreashing, Toast.LENGTH_SHORT).show();
    }

    public void reloadFromDatabase() {
        if ((videos == null) || (listView == null) || (adapter == null)) {
            return;
        }

        // Replacing the reference is enough for the adapter, because getCount and getView read the
        // field each time.
        videos = localVideoDb.findAll();
        adapter.notifyDataSetChanged();
        listView.setVisibility(videos.isEmpty() ? View.GONE : View.VISIBLE);
        emptyTipsView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Recursive walk of one folder; unlike the root loop, it hands each new video to
     * messageHandler, which appends it to the list on the main thread.
     */
    private void scanDirectory(File directory) {
        Logger.debug("path=" + directory);

        if (!directory.isDirectory() || !directory.canRead()) {
            return;
        }

        // listFiles returns null on an I/O error; such a folder is skipped.
        File[] listed = directory.listFiles();
        // An unreadable listing ends only this branch of the walk; sibling folders are still
        // scanned.
        if (listed == null) {
            return;
        }
        List<File> files = Arrays.asList(listed);

        // directories before files
        Collections.sort(files, new Comparator<File>() {
            // A stable sort, so folders keep their listed order ahead of files; each subfolder is
            // therefore walked in full before the files of this folder are checked.
            @Override
            public int compare(File file, File newFile) {

                if (file.isFile() && !newFile.isFile()) {
                    return 1;
                } else if (newFile.isFile() && !file.isFile()) {
                    return -1;
                } else {
                    return 0;
                }

            }
        });

        // Same one-record save as in the root loop.
        List<LocalVideo> temp = new ArrayList<>();
        for (File file : files) {

            if (file.isFile()) {
                if (!AppUtils.isVideoFile(file.getAbsolutePath())) {
                    continue;
                }

                Logger.debug("getAbsolutePath= " + file.getAbsolutePath());
                // The same rules as the root loop apply: larger than 1 MiB and not already stored.
                if ((file.length() > 1 * 1024 * 1024) && !excludedPaths.contains(file.getAbsolutePath())) {//1M以上
                    temp.clear();
                    LocalVideo data = new LocalVideo(file.getName(), file.getAbsolutePath(), file.length(), AppUtils.getVideoDuration(file.getAbsolutePath()));
                    temp.add(data);
                    localVideoDb.saveVideos(temp);
                    // The video goes in the message object, so the append to videos happens in
                    // handleMessage and not on this thread.
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, data));
                }

            } else if (file.isDirectory()) {
                // The depth of the recursion follows the depth of the folder tree.
                scanDirectory(file);
            }
        }
    }

    /**
     * Rows map one to one to videos by position; getItem and getItemId are unused placeholders
     * that return null and 0.
     */
    final class LocalVideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a recycled row through the VideoViewHolder in its tag, so findViewById runs only
         * when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_choose_video, null);
                holder = new VideoViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.durationView = (TextView) convertView.findViewById(R.id.duration);
                holder.sizeView = (TextView) convertView.findViewById(R.id.size);
                convertView.setTag(holder);
            } else {
                holder = (VideoViewHolder) convertView.getTag();
            }

            // Rows are bound from videos at the moment of drawing, so a list replaced or appended
            // in between is picked up here.
            final LocalVideo video = videos.get(position);
            holder.nameView.setText(video.name);
            long size = video.fileSize, duration = video.duration;
            // A stored size of zero or less is replaced by the file's current length, for display
            // only; the record is not updated.
            if (size <= 0) {
                size = new File(video.path).length();
            }

            // The duration is worked out again on every bind when none is stored, and this happens
            // on the main thread.
            if (duration <= 0) {
                duration = AppUtils.getVideoDuration(video.path);
            }

            Logger.debug("size=" + size + ", duration=" + duration);
            holder.sizeView.setText(AppUtils.formatFileSize(getContext(), size));
            holder.durationView.setText(AppUtils.formatDuration(duration));

            // Each bind asks for the thumbnail again; the loader gets the recycled icon view, so
            // it is the loader that must show the right image for the new path.
            thumbnailLoader.loadThumbnail(video.path, holder.icon);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The database update, the statistics event and startActivity all run on this
                    // new thread, off the main thread.
                    new Thread() {
                        public void run() {
                            Intent intent = new Intent(getContext(), PlayerActivity.class);
                            intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                            intent.putExtra("video_name", video.name);
                            intent.setData(Uri.parse(video.path));
                            intent.putExtra("video_id", video.id + "");
                            // The value 1 is also the fileType that PeiyinListFragment labels as
                            // local videos.
                            intent.putExtra("video_type", 1);
                            localVideoDb.updateLastListenTime(video.id, String.valueOf(System.currentTimeMillis()));
                            StatService.onEvent(getContext(), "l_v_comm", "l_v_comm");
                            startActivity(intent);
                        }
                    }
                    .start();
                }
            });

            return convertView;
        }
    }

    /**
     * Holds a row's four child views, stored as the row's tag.
     */
    final class VideoViewHolder {

        ImageView icon;
        TextView nameView, durationView, sizeView;
    }

    /**
     * First load: it fills the database and videos off the main thread, then sets up the list on
     * the main thread.
     */
    private final class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Saving happens before findAll, so the files just listed are part of the list that is
            // read back.
            localVideoDb.saveVideos(videoFileLister.listVideos());
            videos = localVideoDb.findAll();
            Logger.debug("localVideoDB.getAllRecords size="+videos.size());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapter exists even with no videos, so a scan can fill the list later.
            adapter = new LocalVideoAdapter();
            // Setting the adapter marks the fragment as loaded for refreshVideos and
            // reloadFromDatabase, which check for it.
            listView.setAdapter(adapter);
            if (videos.isEmpty()) {
                listView.setVisibility(View.GONE);
                emptyTipsView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyTipsView.setVisibility(View.GONE);
            }

            long lastUpdateTime = preferenceStore.getLastLookVideoTime();
            Logger.debug("getLastUpdateLocalVideoTime=" + lastUpdateTime);
            // Example of the daily check: a last scan 25 hours ago gives 90,000,000 ms, which is
            // more than 86,400,000, so a scan starts; one 23 hours ago gives 82,800,000 ms, so
            // none does; a stored time of 0 always scans.
            long nowTime = System.currentTimeMillis();
            // rescan at most once a day
            if (lastUpdateTime == 0 || ((nowTime - lastUpdateTime) > 86400000L)) {
                Logger.debug("lastUpdateTime == 0 || (nowTime-lastUpdateTime) > CommonMethods.DAY");
                new LocalVideosFragment.VideoScanThread().start();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
