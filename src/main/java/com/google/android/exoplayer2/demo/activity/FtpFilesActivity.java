/*
 * Browses the directories of an FTP server and starts PlayerActivity for a chosen video file.
 * onCreate needs a non-empty ftp_server extra and the shared FtpClient instance, then starts an
 * FtpListLoadTask. That task connects if needed, lists currentDir off the main thread and installs
 * a fresh FtpFileAdapter over the sorted, non-hidden entries. Folder taps, the parent row and the
 * Back key all change the shared currentDir and start a new load task. The adapter's parent row
 * and the URIs it builds therefore depend on currentDir at the moment each call runs.
 */
package com.google.android.exoplayer2.demo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.FtpClient;
import com.google.android.exoplayer2.util.Logger;
import com.google.android.exoplayer2.ui.BaseActivity;
import com.learn.languages.x.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

public class FtpFilesActivity extends BaseActivity {
    private ListView listView;
    private TextView emptyTips;
    /**
     * Server-side path of the listing; "/" is the root, where no parent row appears and Back falls
     * through to default handling.
     */
    private String currentDir = "/";
    private FtpClient ftpUtils;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_subtitle_layout);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        inflater = LayoutInflater.from(getApplicationContext());
        listView = (ListView) findViewById(R.id.list);
        emptyTips = (TextView) findViewById(R.id.emptyTips);
        emptyTips.setText(R.string.loading);
        ((TextView) findViewById(R.id.title_btn)).setText(R.string.ftp_videos);
        // The extra is only checked for emptiness; the host put into playback URIs comes from
        // ftpUtils.getServer().
        String ftp_server = getIntent().getStringExtra("ftp_server");
        // Without a server extra, or when there is no FTP client, the screen closes at once and no
        // listing is attempted.
        if (TextUtils.isEmpty(ftp_server)) {
            finish();
        } else {
            ftpUtils = FtpClient.getInstance();
            if (ftpUtils != null) {
                new FtpListLoadTask().execute();
            } else {
                finish();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!TextUtils.isEmpty(currentDir) && !"/".equals(currentDir)) {
                // Trace: "/movies/clips/" gives parent "/movies", which the next lines turn into
                // "/movies/". From "/movies/" the parent is "/", which already ends with a slash.
                currentDir = new File(currentDir).getParent();
                Logger.debug("keyCode == KeyEvent.KEYCODE_BACK currentDir=" + currentDir);
                if (!currentDir.endsWith("/")) {
                    currentDir += "/";
                }
                new FtpListLoadTask().execute();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each load runs as a new task instance, since an AsyncTask can only be executed once.
     */
    final class FtpListLoadTask extends AsyncTask<Void, Void, List<FTPFile>> {

        @Override
        protected List<FTPFile> doInBackground(Void... params) {
            List<FTPFile> list = null;
            // One connect attempt is made; if no client exists afterwards, null is returned, which
            // onPostExecute treats as a failure. An empty list, by contrast, just means an empty
            // folder.
            if (ftpUtils.getViewClient() == null) {
                Logger.debug("ftpUtils.getViewVideoFtpClient() == null");
                ftpUtils.connect(false, null);
                if (ftpUtils.getViewClient() == null) {
                    Logger.debug("after connectAndLogin ftpUtils.getViewVideoFtpClient() == null");
                    return list;
                }
            }
            // A null or empty listing still yields an empty, non-null list, so the adapter shows
            // at most the parent row.
            FTPFile[] files = ftpUtils.listFiles(currentDir);
            list = new ArrayList<>();
            if (files != null && files.length > 0) {
                // Hidden entries are skipped
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].getName().startsWith(".")) {
                        list.add(files[i]);
                    }
                }
                // Case-insensitive order with folders and files mixed together: "Beta", "alpha"
                // becomes "alpha", "Beta".
                Collections.sort(list, new Comparator<FTPFile>() {
                    @Override
                    public int compare(FTPFile file1, FTPFile file2) {
                        return file1.getName().compareToIgnoreCase(file2.getName());
                    }
                });
                Logger.debug("list.size()=" + list.size());
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<FTPFile> list) {
            super.onPostExecute(list);
            // On failure the list stays hidden, the tip shows the failure text and the path falls
            // back to the root for the next attempt.
            if (list == null) {
                emptyTips.setText(R.string.get_ftp_folder_faild);
                currentDir = "/";
            } else {
                emptyTips.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // A new adapter is built around each result list rather than updating the previous
                // one.
                listView.setAdapter(new FtpFileAdapter(list));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background listing, so the old rows cannot be
            // tapped while a load is in progress.
            listView.setVisibility(View.GONE);
            emptyTips.setVisibility(View.VISIBLE);
        }
    }

    final class FtpFileAdapter extends BaseAdapter {
        /**
         * Entries of currentDir as loaded by the task that created this adapter.
         */
        List<FTPFile> ftpFiles;

        public FtpFileAdapter(List<FTPFile> files) {
            this.ftpFiles = files;
        }

        @Override
        public int getCount() {
            // Same parent-row rule as the visible list: at "/" the rows equal the entries,
            // elsewhere there is one more.
            return "/".equals(currentDir) ? ftpFiles.size() : ftpFiles.size() + 1;
        }

        @Override
        public Object getItem(int p1) {
            return null;
        }

        @Override
        public long getItemId(int p1) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View cell = convertView;
            if (cell == null) {
                cell = inflater.inflate(R.layout.item_list_choose_all_files, null, false);
            }
            final TextView timeSizeText = (TextView) cell.findViewById(R.id.time_size);
            // Reset on every bind because cells are recycled and only video rows turn the size
            // text back on.
            timeSizeText.setVisibility(View.GONE);
            cell.findViewById(R.id.checkbox).setVisibility(View.GONE);
            ImageView icon = (ImageView) cell.findViewById(R.id.folder_file_icon);
            TextView nameText = (TextView) cell.findViewById(R.id.name);

            // Below the root the first row is the parent-directory entry
            if (!"/".equals(currentDir)) {
                position--;
            }

            if (position == -1) {
                icon.setImageResource(R.drawable.folder);
                nameText.setText(R.string.parent_name);
                cell.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The result has no trailing slash ("/movies/clips/" becomes "/movies");
                        // the next folder or video tap adds it back before appending a name.
                        currentDir = new File(currentDir).getParent();
                        Logger.debug("new File(currentDir).getParent()=" + currentDir);
                        new FtpListLoadTask().execute();
                    }
                });
            } else {
                final FTPFile ftpFile = ftpFiles.get(position);
                if (ftpFile.isDirectory()) {
                    icon.setImageResource(R.drawable.folder);
                    cell.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Example: "/movies" plus folder "clips" becomes "/movies/clips/".
                            if (!currentDir.endsWith("/")) {
                                currentDir += "/";
                            }
                            currentDir += ftpFile.getName() + "/";
                            Logger.debug("ftpFile.isDirectory() currentDir=" + currentDir);
                            new FtpListLoadTask().execute();
                        }
                    });
                } else {
                    if (AppUtils.isVideoFile(ftpFile.getName())) {
                        icon.setImageResource(R.drawable.video);
                        timeSizeText.setVisibility(View.VISIBLE);
                        timeSizeText.setText(AppUtils.formatFileSize(getApplicationContext(), ftpFile.getSize()));
                        cell.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View p1) {
                                // The size comes from the directory listing and is passed to the
                                // player as ftp_file_length.
                                long fileSize = ftpFile.getSize();
                                if (!currentDir.endsWith("/")) {
                                    currentDir += "/";
                                }
                                // The id keeps the raw path; the URI encodes it, so names with reserved
                                // characters such as '#' or '?' stay part of the path.
                                String ftpURI = "ftp://" + ftpUtils.getServer() + currentDir + ftpFile.getName();
                                Logger.debug("ftpURI=" + ftpURI + ", fileSize=" + fileSize);
                                // The second argument keeps slashes unencoded, so "/my
                                // clips/a.mp4" becomes "/my%20clips/a.mp4" while the separators
                                // stay intact.
                                Uri videoUri = Uri.parse("ftp://" + ftpUtils.getServer() + Uri.encode(currentDir + ftpFile.getName(), "/"));
                                // video_name uses getLastPathSegment, which returns the decoded
                                // file name from the encoded URI.
                                Intent intentPlayer = new Intent(getApplicationContext(), PlayerActivity.class).setData(videoUri)
                                        .putExtra("video_type", 3).putExtra("video_id", ftpURI)
                                        .putExtra("video_name", videoUri.getLastPathSegment())
                                        .putExtra("ftp_file_length", fileSize);
                                startActivity(intentPlayer);
                                Logger.debug(currentDir + ftpFile.getName());
                                StatService.onEvent(getApplicationContext(), "f_v_watch", "f_v_watch");
                            }
                        });
                    } else {
                        icon.setImageResource(R.drawable.file);
                        // Cleared because a recycled cell may still hold the listener of a folder
                        // or video row.
                        cell.setOnClickListener(null);
                    }
                }
                // Set for folder and file rows alike, after the icon and listener have been
                // chosen.
                nameText.setText(ftpFile.getName());
            }

            return cell;
        }
    }
}
