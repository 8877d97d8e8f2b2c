/*
 * Queues FTP downloads on a single worker thread, ignoring a remote path already queued or
 * running. Each task picks a local file under the app's external "ftp" folder and checks the
 * LocalVideoDao entry to skip finished files or avoid name clashes. It then deletes any old file,
 * shows a notification, downloads through the FtpClient instance and records success in the DAO.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.google.android.exoplayer2.bean.LocalVideo;
import com.google.android.exoplayer2.demo.activity.MainActivity;
import com.google.android.exoplayer2.prefs.LocalVideoDao;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FtpDownloader {

    private Context context;
    private static FtpDownloader instance;
    private ExecutorService executor;
    /**
     * Guarded by this object's monitor: download adds a path and the task removes it when done.
     */
    private HashSet<String> downloadingPaths;
    private LocalVideoDao database;

    public static synchronized FtpDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new FtpDownloader(context);
        }
        return instance;
    }

    private FtpDownloader(Context context) {
        this.context = context;
        this.database = new LocalVideoDao(context);
        this.downloadingPaths = new HashSet<String>();
        // One thread, so downloads run one after another in submission order.
        executor = Executors.newFixedThreadPool(1);
    }

    public synchronized void download(String realRemotePath, long totalSize) {
        Logger.debug("remotePath=" + realRemotePath);
        // Empty paths and paths already pending are ignored.
        if(!TextUtils.isEmpty(realRemotePath)) {
            if(!this.downloadingPaths.contains(realRemotePath)) {
                downloadingPaths.add(realRemotePath);
                executor.execute(new DownloadTask(realRemotePath, totalSize));
            }
        }
    }

    class DownloadTask implements Runnable {
        String remotePath;
        long fileSize;

        public DownloadTask(String realRemotePath, long totalSize) {
            this.remotePath = realRemotePath;
            this.fileSize = totalSize;
        }

        @Override
        public void run() {
            File dir = context.getExternalFilesDir("ftp");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The substring keeps the leading slash, so "/movies/a.mp4" becomes "a.mp4" under the
            // ftp folder.
            File localFile = new File(dir, remotePath.substring(remotePath.lastIndexOf("/")));
            LocalVideo localVideoBean = database.findByPath(localFile.getAbsolutePath());
            Logger.debug("localFile=" + localFile + ", localVideoBean=" + localVideoBean + ", remotePath=" +  remotePath);
            if(localVideoBean != null) {
                if (!TextUtils.isEmpty(localVideoBean.remotePath) && remotePath.equals(localVideoBean.remotePath)) {
                    // Same remote path with a recorded size above zero counts as already
                    // downloaded.
                    if (localVideoBean.fileSize > 0) {
                        Logger.debug("already downloaded: " + localFile.getAbsolutePath());
                        return;
                    }
                } else {
                    // the local name belongs to another remote file, so append "1" to it
                    String localVideoPath = localFile.getAbsolutePath();
                    int end = localVideoPath.lastIndexOf(".");
                    // For example, ".../ftp/a.mp4" becomes ".../ftp/a1.mp4", and a name with no
                    // extension, "a", becomes "a1".
                    if(end > localVideoPath.lastIndexOf("/")) {
                        String path1 = localVideoPath.substring(0, end);
                        String path2 = localVideoPath.substring(end);
                        localFile = new File(path1 + "1" + path2);
                    } else {
                        localFile = new File(localVideoPath + "1");
                    }
                    Logger.debug("rename localFile=" + localFile);
                }
            }
            // Because the file is deleted here, downloadVideo starts at offset 0 and saves a new
            // DAO row.
            if(localFile.exists()) {
                localFile.delete();
            }
            String realRemoteFilePath = remotePath;
            String fileName = Uri.parse(realRemoteFilePath).getLastPathSegment();
            // Shared with the notification and filled with the outcome once the download returns.
            java.util.concurrent.atomic.AtomicReference<Boolean> result = new java.util.concurrent.atomic.AtomicReference<>();
            AppUtils.showDownloadNotification(context,localFile, fileName, fileSize, result);
            FtpClient ftpClient = FtpClient.getInstance();
            boolean suc = ftpClient.downloadVideo(realRemoteFilePath, localFile);
            Logger.debug("FTPUtils.downloadVideoToLocal suc = " + suc);
            if(suc) {
                StatService.onEvent(context, "ftp_download_suc", "ftp_download_suc");
                database.updateFileInfo(localFile, remotePath);
                MainActivity.newLocalFileAdded = true;
            }
            result.set(suc);
            // Removal takes the outer monitor so it cannot interleave with download.
            synchronized (FtpDownloader.this) {
                downloadingPaths.remove(remotePath);
            }
        }
    }
}
