/*
 * Static helpers for the player app: bitmap decoding, cropping, scaling and merging; subtitle
 * format conversion; asset copying; video duration and frame probing; dialogs and a hint popup;
 * date, duration and file-size formatting; device, network and storage queries; and sharing to
 * WeChat. Most methods stand alone and swallow failures, logging them and returning null, false,
 * zero, an empty string or -1 instead of throwing. Sharing runs from shareToWeixin to
 * sendWeixinMessage, which gets its title and thumbnail from buildShareContent and encodes the
 * thumbnail with toPngBytes. Only the notification id counter is changed by the methods, and two
 * methods start their own background threads.
 */
package com.google.android.exoplayer2.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.android.exoplayer2.bean.HttpVideo;
import com.google.android.exoplayer2.bean.HttpVideoAlbum;
import com.google.android.exoplayer2.demo.imagehttp.CoverUrlRequest;
import com.google.android.exoplayer2.demo.parcel.AlbumParcelConverter;
import com.google.android.exoplayer2.prefs.AlbumHistoryStore;
import com.google.android.exoplayer2.prefs.FanyiResultStore;
import com.google.android.exoplayer2.bean.HttpAlbumProgress;
import com.google.android.exoplayer2.bean.LocalVideo;
import com.google.android.exoplayer2.bean.SubtitleSegment;
import com.google.android.exoplayer2.demo.thumbnail.ThumbnailLoader;
import com.google.android.exoplayer2.prefs.LocalVideoDao;
import com.google.android.exoplayer2.prefs.MediaFileDao;
import com.learn.languages.x.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.GZIPInputStream;

import subtitleFile.FormatASS;
import subtitleFile.FormatSCC;
import subtitleFile.FormatSRT;
import subtitleFile.FormatSTL;
import subtitleFile.FormatTTML;
import subtitleFile.TimedTextFileFormat;
import subtitleFile.TimedTextObject;

public final class AppUtils {
    /**
     * Next notification id: each showDownloadNotification call takes the current value and then
     * adds one, so ids start at 1000 and rise by one per download.
     */
    private static int notificationId = 1000;

    /**
     * Holds only the 52 ASCII letters, lower then upper case, with no digits, so isAlphanumeric
     * returns false for any string that contains a digit.
     */
    public static String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Text is encoded with the platform default charset. Any failure is printed and swallowed, so
     * the caller gets no signal of whether the text reached the file. Closing the writer in
     * finally also flushes the buffered text.
     */
    public static void appendText(File file, String content){
        BufferedWriter bw = null;
        try {
            //如果文件存在，则追加内容；如果文件不存在，则创建文件
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,true)));
            bw.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(bw != null){
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scales uniformly to fit inside newWidth x newHeight, using the smaller of the two ratios so
     * the aspect ratio is kept. Example: 400x200 into 100x100 gives zoom min(0.25, 0.5) = 0.25 and
     * a 100x50 result. Filtering is off, and the source bitmap is left untouched.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight){
        double zoom = Math.min(newWidth * 1.0 / bitmap.getWidth(), newHeight * 1.0 / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap,(int) (bitmap.getWidth() * zoom), (int)(bitmap.getHeight() * zoom), false);
    }


    /**
     * Decodes an image file at reduced size in two passes: a bounds-only pass reads the
     * dimensions, then the real decode uses a sample size taken from the smaller ratio. Example: a
     * 1920x1080 image with limits 320x240 gives min(6, 4) = 4, decoding about 480x270. Returns
     * null when the file is missing or empty or any step fails.
     */
    public static Bitmap decodeThumbnailFile(String videoPath, int maxWidth, int maxHeight){
        Bitmap bitmap = null;
        try {
            File file = new File(videoPath);
            if (file.exists() && file.length() > 0) {
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inJustDecodeBounds = true;// 不真接显示到内存中，只取元数据。
                BitmapFactory.decodeFile(videoPath, options2);
                int w = options2.outWidth;
                int h = options2.outHeight;
                // Integer division floors each ratio, so an image already inside the limits gives
                // 0, which the decoder treats like 1 (no subsampling). A zero maxWidth or
                // maxHeight throws ArithmeticException, and the catch then returns null.
                int be = Math.min(w / maxWidth, h / maxHeight);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inSampleSize = be;

                bitmap = BitmapFactory.decodeFile(videoPath, options);
            }
        } catch (Throwable t) {
            Logger.debug(t.getMessage(), t);
        }
        return bitmap;
    }

    /**
     * Posts an ongoing progress notification and then polls the file size once a second on a
     * background thread until it reaches totalFileSize or the download ends, which result tells
     * (null while it runs). totalFileSize must be positive for the percentage to be meaningful.
     */
    public static void showDownloadNotification(final Context context, final File localFile, final String name, final long totalFileSize,
                                                final java.util.concurrent.atomic.AtomicReference<Boolean> result){
        Logger.debug("localFile="+localFile.getAbsolutePath()+", name="+name+", totalFileSize="+totalFileSize+", localFile.length="+localFile.length());
        //开始下载
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        //设置图标
        builder.setSmallIcon(R.drawable.icon_video);
        //设置定时
        builder.setOngoing(true);
        //设置标题
        builder.setContentTitle(context.getString(R.string.downloading,name));
        final NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Each call gets its own id, so several downloads show separate notifications. The same id
        // is reused below to cancel or update this notification and as the PendingIntent request
        // code.
        final int notifyId = notificationId ++;
        manager.notify(notifyId, builder.build());

        builder.setProgress(0, 0, true);
        new Thread() {

            @Override
            public void run() {
                while(true){
                    // Percentage of bytes now on disk. Example: 3,500,000 of 10,000,000 bytes
                    // gives 35. A file that grows past totalFileSize would give more than 100,
                    // hence the cap.
                    int progress = (int) (localFile.length() * 1.0 / totalFileSize * 100);
                    if (progress > 100){
                        progress = 100;
                    }
                    builder.setProgress(100, progress, false);
                    builder.setContentText(context.getString(R.string.download_progress, progress
                            + "%"));
                    manager.notify(notifyId, builder.build());
                    // The loop ends when the cap is reached or the download has ended.
                    if (progress == 100 || result.get() != null){
                        break;
                    }
                    Logger.debug("localFile.length="+localFile.length());
                    // Polls once a second. The loop only ends when the file reaches the expected
                    // size or the caller sets result, so one of these must happen for the thread
                    // to finish.
                    SystemClock.sleep(1000);
                    Logger.debug("localFile.length="+localFile.length());
                }

                // A failed download takes its notification away.
                if (Boolean.FALSE.equals(result.get())) {
                    manager.cancel(notifyId);
                    return;
                }
                // Reached when result is true, or still null after the size hit 100 percent: the
                // notification is turned into a finished state that opens the player when tapped.
                builder.setContentTitle( context.getString(R.string.download_finish_title, name));
                builder.setContentText(context.getString(R.string.click_view));
                try {
                    // The tap target needs the stored record for this path. Without one, no
                    // further notify is made, so the last progress notification stays as posted
                    // and has no intent.
                    LocalVideoDao localVideoDao = new LocalVideoDao(context);
                    LocalVideo fileCacheInfo = localVideoDao.findByPath(localFile.getAbsolutePath());
                    if (fileCacheInfo == null) {
                        Logger.debug("fileCacheInfo == null");
                    } else {
                        // The player activity is looked up by class name at run time. If it is
                        // renamed or moved, this fails only when a download finishes, and the
                        // catch below logs it.
                        Class<?> clz = Class
                                .forName("com.google.android.exoplayer2.demo.activity.PlayerActivity");
                        Intent intent = new Intent(context, clz);
                        intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                        // The record id is sent as a String extra, while video_type is an int. The
                        // receiving activity must read these keys with the same types.
                        intent.putExtra("video_id", ""+fileCacheInfo.id);
                        intent.putExtra("video_type", 1);
                        intent.putExtra("video_name", fileCacheInfo.name);
                        intent.setData(Uri.parse(fileCacheInfo.path));
                        // Using the notification id as the request code gives each download its
                        // own PendingIntent. FLAG_UPDATE_CURRENT then only refreshes the extras of
                        // the matching download's intent.
                        builder.setContentIntent(PendingIntent.getActivity(context, notifyId, intent,  PendingIntent.FLAG_UPDATE_CURRENT));
                        builder.setProgress(0, 0, true);
                        builder.setOngoing(false);
                        builder.setDefaults(Notification.DEFAULT_ALL);
                        Notification notification = builder.build();
                        // Assigning flags replaces every flag the builder set with auto-cancel
                        // alone, so the finished notification is removed when tapped.
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        manager.notify(notifyId, notification);
                    }
                } catch (Throwable t) {
                    Logger.error(t.getMessage(), t);
                }
            }
        }.start();
    }

    /**
     * Logs instead of throwing, so it can sit in a finally block without hiding the value being
     * returned.
     */
    private static void release(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (Exception e) {
            Logger.debug(e.getMessage(), e);
        }
    }

    /**
     * Returns the duration in milliseconds by trying three sources in turn: a retriever given a
     * browser User-Agent header, a retriever given only the URI, then a prepared MediaPlayer. Each
     * later attempt runs only while the result is still zero or less, and 0 is returned when all
     * three fail.
     */
    public static long getVideoDuration(String mUri){
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        long videoDuration = 0;
        try {
            Map<String, String> map = new HashMap<>();
            map.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
            mmr.setDataSource(mUri, map);

            String s = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // extractMetadata returns null when the key is absent; parseLong then throws, the
            // catch logs it, and the duration stays 0 so the next attempt runs.
            videoDuration = Long.parseLong(s);
        } catch ( Throwable t ){
            Logger.debug(t.getMessage(), t);
        } finally {
            release(mmr);
        }

        if (videoDuration <= 0){
            // the first retriever has been released, so the retry needs a fresh one
            mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(mUri);
                String s = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                videoDuration = Long.parseLong(s);
            } catch ( Throwable t ){
                Logger.debug(t.getMessage(), t);
            } finally {
                release(mmr);
            }
        }

        if (videoDuration <= 0){
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(mUri);
                // prepare blocks the calling thread until the source is ready, so for a remote URI
                // this last attempt can take a long time; call the method off the main thread.
                player.prepare();
                videoDuration = player.getDuration();
            } catch (Throwable th){
                th.printStackTrace();
            } finally {
                player.release();
            }
        }

        return videoDuration;
    }

    /**
     * True when every character is found in alphabet. An empty string gives true because the loop
     * never runs. Example: "abC" is true, "ab1" and "a b" are false.
     */
    public static boolean isAlphanumeric(String data) {
        boolean isAlphanumeric = true;
        for(int i=0; i<data.length(); i++){
            if(!alphabet.contains(String.valueOf(data.charAt(i)))){
                isAlphanumeric = false;
                break;
            }
        }
        return isAlphanumeric;
    }

    /**
     * Returns true only when the whole asset was copied. On failure the target may be left partly
     * written.
     */
    public static boolean copyAssetFile(Context context, String assetFileName, File targetFile){
        boolean isSuc = false;
        byte[] buffer = new byte[8192];
        // Both streams are closed by try-with-resources even on failure. A missing asset or a
        // write error is logged and leaves the result false.
        try (InputStream in = context.getAssets().open(assetFileName);
             OutputStream out = new FileOutputStream(targetFile)) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            isSuc = true;
            Logger.debug("cpFileFromAssets suc file length="+targetFile.length());
        } catch (Throwable th){
            Logger.error(th.getMessage(), th);
        }
        return isSuc;
    }

    /**
     * Works like copyAssetFile, but the asset is gunzipped on the way, so targetFile receives the
     * decompressed bytes. Returns true only after the whole stream is written and both streams are
     * closed. A missing asset or a corrupt gzip stream is logged and gives false, and the target
     * may be left partly written.
     */
    public static boolean copyGzipAssetFile(Context context, String assetFileName, File targetFile){
        boolean isSuc = false;
        try {
            byte[] buffer = new byte[8192];
            AssetManager am = context.getAssets();
            GZIPInputStream in = new GZIPInputStream(am.open(assetFileName));
            OutputStream out = new FileOutputStream(targetFile);
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            in.close();
            out.close();
            isSuc = true;
            Logger.debug("cpZipFileFromAssets suc file length="+targetFile.length());
        } catch (Throwable th){
            Logger.error(th.getMessage(), th);
        }
        return isSuc;
    }

    /**
     * Parses srcPath with the parser chosen by srcSubType and writes the result to toPath in
     * toSubType. Both types are matched case-insensitively against SRT, STL, SCC, XML (TTML) and
     * ASS. An unknown type, an I/O error or a parse error is logged and gives false. STL output is
     * binary and is written as bytes; the other formats give lines of text.
     */
    public static boolean convertSubtitleFile(String srcSubType,String srcPath, String toSubType, String toPath){
        TimedTextFileFormat srcParser;

        OutputStream out = null;
        boolean isSuc = false;
        try{
            if ("SRT".equalsIgnoreCase(srcSubType)) {
                srcParser = new FormatSRT();}
            else if ("STL".equalsIgnoreCase(srcSubType)) {
                srcParser = new FormatSTL();}
            else if ("SCC".equalsIgnoreCase(srcSubType)) {
                srcParser = new FormatSCC();}
            else if ("XML".equalsIgnoreCase(srcSubType)) {
                srcParser = new FormatTTML();}
            else if ("ASS".equalsIgnoreCase(srcSubType)) {
                srcParser = new FormatASS();}
            else
                throw new Exception("Unrecognized input format: " + srcSubType
                        + " only [SRT,STL,SCC,XML,ASS] are possible");


            File srcFile = new File(srcPath);
            FileInputStream srcStream = new FileInputStream(srcFile);
            TimedTextObject document = srcParser.parseFile(srcFile.getName(),srcStream);




            if ("SRT".equalsIgnoreCase(toSubType)) {
                writeFileTxt(toPath, new FormatSRT().toFile(document));}
            else
            if ("STL".equalsIgnoreCase(toSubType)) {
                // STL's toFile returns bytes, not lines, so it is written through a raw byte
                // stream instead of writeFileTxt.
                out = new BufferedOutputStream(new FileOutputStream(toPath));
                out.write(new FormatSTL().toFile(document));
                out.close();}
            else if ("SCC".equalsIgnoreCase(toSubType)) {
                writeFileTxt(toPath, new FormatSCC().toFile(document));}
            else if ("XML".equalsIgnoreCase(toSubType)) {
                writeFileTxt(toPath, new FormatTTML().toFile(document));}
            else if ("ASS".equalsIgnoreCase(toSubType)) {
                writeFileTxt(toPath, new FormatASS().toFile(document));}
            else
                throw new Exception("Unrecognized input format: " + toSubType
                        + " only [SRT,STL,SCC,XML,ASS] are possible");

            isSuc = true;
        } catch (Throwable th){
            Logger.debug(th.getMessage(), th);
        } finally {
            if (out != null){
                try {
                    out.close();
                } catch (Throwable th){
                    th.printStackTrace();
                }
            }
        }
        return isSuc;
    }

    /**
     * Files.write with a list writes each string followed by the platform line separator, encoded
     * as UTF-8, creating the file or truncating an existing one.
     */
    private static void writeFileTxt(String path, String[] lines) throws IOException {
        Files.write(Paths.get(path), Arrays.asList(lines));
    }

    /**
     * Builds and shows a dialog with a message and positive and negative buttons, and returns it
     * so the caller can dismiss it later. The title is set only for a positive resource id, so
     * passing 0 gives an untitled dialog, as showDeleteConfirm does.
     */
    public static AlertDialog showTwoButtonDialog(Context context, int titleId, int msgId, int okId, DialogInterface.OnClickListener onOkListener, int cancelId, DialogInterface.OnClickListener onCancelListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleId > 0){
            builder.setTitle(titleId);
        }
        builder.setMessage(msgId);

        builder.setPositiveButton(okId, onOkListener);

        builder.setNegativeButton(cancelId, onCancelListener);
        AlertDialog ad = builder.create();
        ad.show();
        return ad;
    }

    /**
     * Shows a plain list dialog. A click passes the item's index to onOkListener as which, and the
     * dialog then closes itself. A null or empty title is left off.
     */
    public static AlertDialog showOptionsDialog(Context context, String title, String[] items, DialogInterface.OnClickListener onOkListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)){
            builder.setTitle(title);
        }
        builder.setItems(items, onOkListener);
        AlertDialog ad = builder.create();
        ad.show();
        return ad;
    }

    /**
     * Shows a single-choice list with selectedIndex checked (-1 checks nothing). Each click passes
     * the index to onOkListener, and the dialog stays open until the listener dismisses it.
     */
    public static AlertDialog showSingleChoiceDialog(Context context, CharSequence[] items, int selectedIndex, DialogInterface.OnClickListener onOkListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setSingleChoiceItems(items, selectedIndex, onOkListener);
        AlertDialog ad = builder.create();
        ad.show();
        return ad;
    }

    public static boolean isWiredHeadsetOn(Context context){
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * Returns the position of the video whose videoID matches, or -1 when the list is null or
     * empty, the id is negative, or nothing matches. An id of 0 returns 0 without searching.
     * Example: ids [5, 8, 9] with videoID 8 give 1, and with 7 give -1.
     */
    public static int indexOfVideo(List<HttpVideo> videos, int videoID){
        int index = -1;
        if (videos != null && videos.size() > 0 && videoID >=0){
            if (videoID == 0){
                index = 0;
            } else {
                for(int i=0; i<videos.size(); i++){
                    HttpVideo video = videos.get(i);
                    if (video.videoID == videoID){
                        index = i;
                        break;
                    }
                }

            }
        }
        return index;
    }

    /**
     * Shows the hint layout centered horizontally near the top of the anchor's window, with its
     * bottom edge at topInTargetView. The view is measured first because a popup that has not been
     * shown has no size yet. Returns null if inflating or showing throws. If measuring gives a
     * zero size, the popup is returned without being shown.
     */
    public static PopupWindow showHintPopup(Context context, View anchorView, float topInTargetView) {
        PopupWindow menuPopup = null;
        try {
            View popView = LayoutInflater.from(context).inflate(R.layout.pop_hint, null);

            menuPopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            menuPopup.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
            menuPopup.setOutsideTouchable(false);
            // These override the focusable flag given to the constructor. The popup takes no
            // focus, so the window beneath keeps key input, and touches outside do not dismiss it;
            // the caller must dismiss it.
            menuPopup.setFocusable(false);

            Pair<Integer, Integer> pair = measureView(popView);

            int popWidth = pair.first;
            int popHeight = pair.second;
            if (popWidth > 0 && popHeight > 0) {
                menuPopup.showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER, 0,  (int) (topInTargetView - popHeight));
            }
        } catch (Throwable th){
            Logger.error(th.getMessage(), th);
            menuPopup = null;
        }
        return menuPopup;
    }

    /**
     * Encodes as PNG, where the quality argument has no effect, and recycles bmp. The caller must
     * not use the bitmap after this call.
     */
    private static byte[] toPngBytes(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        bmp.recycle();
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Takes the largest square region from the top-left corner.
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        Bitmap newBitmap = null;
        if (bitmap != null){
            int width = bitmap.getWidth();
            int height= bitmap.getHeight();
            // Example: a 300x200 bitmap gives the 200x200 square at (0, 0), dropping the right 100
            // columns. createBitmap can return the source object itself when no crop is needed.
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, Math.min(width, height), Math.min(width, height), null, false);
        }
        return newBitmap;
    }

    /**
     * Cuts the centered square whose side is the shorter dimension. Example: 300x200 starts at x
     * 50, y 0 with side 200; 200x300 starts at x 0, y 50. With isAutoRecycle the source is
     * recycled, unless createBitmap returned that same object, which can happen for an already
     * square input.
     */
    public static Bitmap cropCenterSquare(Bitmap bitmap, boolean isAutoRecycle) {
        Bitmap newBitmap = null;
        if (bitmap != null){
            int width = bitmap.getWidth();
            int height= bitmap.getHeight();
            int newWidth = width > height ? height : width;
            newBitmap = Bitmap.createBitmap(bitmap, width > height ? (width - height) / 2 : 0, width > height ? 0 : (height - width) / 2, newWidth, newWidth, null, false);
            if (isAutoRecycle){
                if (bitmap != null && !bitmap.equals(newBitmap) && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
        }
        return newBitmap;
    }

    /**
     * Six digits: two-digit year, month and day with no separators, in the default time zone.
     */
    public static String formatDate(long date) {
        SimpleDateFormat sf = new SimpleDateFormat("yyMMdd");
        return sf.format(new Date(date));
    }

    /**
     * Builds the share title and a 120x120 thumbnail. For audioType > 0 it loads that media record
     * and branches on fileType: 2 reads the album from history, and 1 and 3 use the file name
     * without its extension. Otherwise the last watched album is used. When isSuc is true the app
     * icon is the image. When it is false, a cover or video thumbnail is loaded, with the icon as
     * fallback. A found title goes into the friends-circle message; otherwise the plain share
     * message is used.
     */
    private static Pair<String, Bitmap> buildShareContent(Context context, int audioType, boolean isSuc){
        Bitmap appBitmap = null;
        if (isSuc) {
            appBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_video);
        }
        String shareContent = null;
        if (audioType > 0){
            MediaFileDao mediaFileDao = new MediaFileDao(context);
            SubtitleSegment subtitleSegment = mediaFileDao.findById(audioType);
            if (subtitleSegment != null) {
                int subsrcTypeInt = subtitleSegment.fileType;
                String subSrc = subtitleSegment.fileId;
                switch (subsrcTypeInt) {
                    case 2:
                        String[] aidArr = subSrc.split("-");
                        // Only a fileId of exactly two dash-separated parts is used, and the first
                        // part is parsed as the id passed to getAlbumByAid. Other shapes leave the
                        // title unset.
                        if (aidArr != null && aidArr.length == 2) {
                            try {
                                AlbumHistoryStore albumHistoryStore = new AlbumHistoryStore(context);
                                HttpAlbumProgress albumHistory = albumHistoryStore.getAlbumByAid(Integer.parseInt(aidArr[0]));
                                // The stored album data is turned into a Parcel and read back
                                // through the album's CREATOR. Any failure, including a missing
                                // history entry, is logged and leaves the title unset.
                                HttpVideoAlbum album = HttpVideoAlbum.CREATOR.createFromParcel(AlbumParcelConverter.toParcel(albumHistory.data));
                                shareContent = album.name;
                                if (!isSuc){
                                    appBitmap = CoverUrlRequest.loadBitmap(context, album.cover);
                                    if (appBitmap != null){
                                        appBitmap = cropToSquare(appBitmap);
                                    }
                                }
                            } catch (Throwable th) {
                                Logger.debug(th.getMessage(), th);
                            }
                        }
                        break;
                    case 1:
                        shareContent = subtitleSegment.name;
                        if (!TextUtils.isEmpty(shareContent)) {
                            int index = shareContent.lastIndexOf(".");
                            // index > 0 keeps a name that starts with a dot, such as ".hidden",
                            // whole, while "clip.final.mp4" becomes "clip.final".
                            if (index > 0) {
                                shareContent = shareContent.substring(0, index);
                            }
                        }

                        if (!isSuc) {
                            ThumbnailLoader thumbnailLoader = ThumbnailLoader.getInstance(context,
                                    context.getResources().getDimensionPixelSize(R.dimen.thumbail_img_width));
                            appBitmap = thumbnailLoader.loadThumbnail(subtitleSegment.uri);
                            if (appBitmap != null) {
                                appBitmap = cropCenterSquare(appBitmap, false);
                            }
                        }
                        break;
                    // Uses the same title rule as case 1 but loads no image, so the app icon is
                    // used even when isSuc is false.
                    case 3:
                        shareContent = subtitleSegment.name;
                        if (!TextUtils.isEmpty(shareContent)) {
                            int index = shareContent.lastIndexOf(".");
                            if (index > 0) {
                                shareContent = shareContent.substring(0, index);
                            }
                        }
                }
            }
        } else {
            AlbumHistoryStore albumHistoryStore = new AlbumHistoryStore(context);
            Pair<String, String> pair = albumHistoryStore.getLastWatched();
            if (pair != null) {
                shareContent = pair.first;
                if (!isSuc) {
                    appBitmap = CoverUrlRequest.loadBitmap(context, pair.second);
                    if (appBitmap != null){
                        appBitmap = cropToSquare(appBitmap);
                    }
                }
            }
        }
        if (TextUtils.isEmpty(shareContent)) {
            shareContent = context.getString(R.string.share_msg);
        } else {
            // The message is filled with the title, the word count stored for the en-to-zh pair,
            // and the app name.
            shareContent = context.getString(R.string.friends_circle_share_msg,
                    shareContent, String.valueOf(new FanyiResultStore(context).getWordsCount("en", "zh")),
                    context.getString(R.string.app_name));
        }

        if (appBitmap == null){
            appBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_video);
        }
        // The thumbnail is fixed at 120x120 before the source bitmap is recycled.
        // createScaledBitmap can return the source itself when it is already that size, and then
        // it is kept.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(appBitmap, 120, 120, true);
        Logger.debug("thumbBmp" + thumbBmp);
        if (appBitmap != null && appBitmap != thumbBmp && !appBitmap.isRecycled()){
            appBitmap.recycle();
        }
        return new Pair<>(shareContent, thumbBmp);
    }

    /**
     * Passes audioType 0, which makes buildShareContent use the last watched album.
     */
    public static void shareToWeixin(Context context, int shareType) {
        shareToWeixin(context, shareType, 0);
    }

    /**
     * The first attempt sends with a loaded cover or thumbnail. Only when that send returns false
     * (status 0) is it retried with the app icon. An exception (status -1) or a successful send
     * gets no retry.
     */
    public static void shareToWeixin(Context context, int shareType, int audioType) {
        int statusCode = sendWeixinMessage(context, shareType, audioType, false);
        if (statusCode == 0) {
            sendWeixinMessage(context, shareType, audioType, true);
        }
    }

    /**
     * Returns 1 if the SDK accepted the request, 0 if sendReq returned false, and -1 if anything
     * threw. shareType 1 sends to a chat, 2 to the timeline and 3 to favorites; any other value
     * leaves req.scene at its default. Only types 1 and 2 report an event to the statistics
     * service, with suc set to 1 or 0.
     */
    private static int sendWeixinMessage(Context context, int shareType, int audioType, boolean isSuc) {
        int isSucShare = -1;
        try {
            String APP_ID = "YOUR_WECHAT_APP_ID";
            IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
            api.registerApp(APP_ID);

            String url = "http://app.mi.com/details?id=com.learn.languages.x";
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.description = context.getString(R.string.app_name);
            Pair<String, Bitmap> pair =buildShareContent(context, audioType, isSuc);
            Logger.debug("pair="+ pair.first+", " + pair.second);
            msg.title = pair.first;
            // toPngBytes recycles the thumbnail, so pair.second must not be used after this line.
            msg.thumbData =toPngBytes(pair.second);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Each request gets a distinct transaction string built from the current time.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            String bdEventId = null;
            switch (shareType) {
                case 1: {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    bdEventId = "share_wx_fr_n";
                    break;
                }
                case 2: {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    bdEventId = "share_wx_circle_n";
                    break;
                }
                case 3: {
                    req.scene = SendMessageToWX.Req.WXSceneFavorite;
                    break;
                }
            }

            boolean isSendSuc=api.sendReq(req);
            if (!TextUtils.isEmpty(bdEventId)) {
                Map<String, String> attr = new HashMap<>();
                attr.put("suc", String.valueOf(isSendSuc?1:0));
                StatService.onEvent(context, bdEventId, bdEventId, 1, attr);
            }
            Logger.debug("shareToWeixin api.sendReq(req) isSuc=" + isSendSuc);
            isSucShare = isSendSuc ? 1: 0;
        } catch (Throwable th) {
            Logger.debug(th.getLocalizedMessage(), th);
        }
        return isSucShare;
    }


    /**
     * Untitled yes/no dialog for deletion: the no button only dismisses, and onOkListener handles
     * yes.
     */
    public static void showDeleteConfirm(Context context, DialogInterface.OnClickListener onOkListener) {
        showTwoButtonDialog(context, 0,
                R.string.confirm_delete, R.string.yes, onOkListener, R.string.nope, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Joins the device's short date pattern and time pattern, which follows the user's 12- or
     * 24-hour setting, with a space, then formats the instant with the result. Zero or negative
     * input gives an empty string.
     */
    public static String formatDateTime(Context context, long milliSecond) {
        if (milliSecond <= 0){
            return "";
        }
        SimpleDateFormat dateFormat = (SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context);
        String datePattern = dateFormat.toLocalizedPattern();
        dateFormat = (SimpleDateFormat) android.text.format.DateFormat.getTimeFormat(context);
        String timePattern = dateFormat.toLocalizedPattern();
        String dateTimePattern = datePattern + " " + timePattern;
        SimpleDateFormat sf = new SimpleDateFormat(dateTimePattern);
        StringBuilder sb = new StringBuilder();
        sb.append(sf.format(new Date(milliSecond)));
        return sb.toString();
    }

    /**
     * Chooses a format by comparing the calendar year and day of year with now: the same day gives
     * "HH:mm", the day before gives the yesterday string plus the time, other days of this year
     * give "MM-dd HH:mm", and other years give "yy-MM-dd HH:mm". Example: if today is day 60, a
     * time at 08:05 on day 59 gives yesterday 08:05. The last day of the previous year takes the
     * other-year branch, and later days of this year use MM-dd.
     */
    public static String formatRelativeTime(Context context, long milliSecond){
        if (milliSecond <= 0){
            return "";
        }
        String relativeTime = null;
        Calendar nowCal = Calendar.getInstance();
        int nowYear = nowCal.get(Calendar.YEAR);
        Calendar theCal = Calendar.getInstance();
        theCal.setTimeInMillis(milliSecond);
        int theYear = theCal.get(Calendar.YEAR);
        Logger.debug("nowYear="+nowYear+", theYear="+theYear);
        if (nowYear == theYear){
            int nowDayOfYear = nowCal.get(Calendar.DAY_OF_YEAR);
            int theDayOfYear = theCal.get(Calendar.DAY_OF_YEAR);
            Logger.debug("nowDayOfYear="+nowDayOfYear+", theDayOfYear="+theDayOfYear);
            if (theDayOfYear + 1 == nowDayOfYear){
                StringBuilder sb = new StringBuilder();
                sb.append(context.getString(R.string.yesterday)).append(" ").append(formatWithPattern("HH:mm", milliSecond));
                relativeTime = sb.toString();
            } else {
                StringBuilder sb = new StringBuilder();
                if (theDayOfYear == nowDayOfYear){
                    sb.append(formatWithPattern("HH:mm", milliSecond));
                } else {
                    sb.append(formatWithPattern("MM-dd HH:mm", milliSecond));
                }
                relativeTime = sb.toString();
            }
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(formatWithPattern("yy-MM-dd HH:mm", milliSecond));
            relativeTime = sb.toString();
        }
        return relativeTime;
    }

    /**
     * Creates a new formatter per call in the default locale and time zone, so no SimpleDateFormat
     * instance is shared between callers.
     */
    public static String formatWithPattern(String pattern, long milliSecond) {
        SimpleDateFormat sf = new SimpleDateFormat(pattern);
        return sf.format(new Date(milliSecond));
    }

    /**
     * Opens the store page for packageName through the market: scheme. When no app handles that
     * scheme, startActivity throws and a toast is shown instead.
     */
    public static void openMarketDetail(final Activity context, final String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } catch (Exception e) {
            Toast.makeText(context, R.string.no_market_install, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Lists every entry of the directory, files and subfolders alike, sorted by lower-cased name
     * in the default locale, skipping names that start with a dot. No extension check is made
     * here. An empty path, a missing path, a non-directory or an unreadable folder gives an empty
     * list.
     */
    public static List<File> listVideoFiles(String path) {
        List<File> files = new ArrayList<>();
        if (!TextUtils.isEmpty(path)) {
            File folder = new File(path);
            if (folder.exists() && folder.isDirectory()) {
                String[] filePaths = folder.list();
                if (filePaths != null) {
                    // Arrays.asList wraps the array, so the sort reorders filePaths in place.
                    List<String> fileList = Arrays.asList(filePaths);
                    Collections.sort(fileList, new Comparator<String>() {
                        @Override
                        public int compare(String lhs, String rhs) {
                            if (lhs == null && rhs == null){
                                return 0;
                            } else if (lhs == null && rhs != null){
                                return -1;
                            } else if (lhs != null && rhs == null){
                                return 1;
                            }
                            return lhs.toLowerCase(Locale.getDefault()).compareTo(rhs.toLowerCase(Locale.getDefault()));
                        }
                    });
                    for (String filePath : fileList) {
                        if (!TextUtils.isEmpty(filePath) && !filePath.startsWith(".")) {
                            File file = new File(folder, filePath);
                            files.add(file);
                        }
                    }
                }
            }
        }
        return files;
    }

    /**
     * Compares the text after the last dot, lower-cased, with the extension list. Example:
     * "/a/Movie.MKV" is true, and "/a/movie" has no dot and is false. A dot only in a folder name,
     * as in "/a.b/c", yields "b/c" and false.
     */
    public static boolean isVideoFile(String path) {
        String[] videoTypes = new String[]{
                "ts", "mov", "avi", "rmvb", "rm", "asf", "divx",
                "mpg", "flv", "mpeg", "mpe", "wmv", "mp4", "mkv", "vob", "3gp"};
        List<String> fileTypeList = Arrays.asList(videoTypes);

        boolean isVideoFile = false;
        int last = path.lastIndexOf(".");
        if (last >= 0) {
            String fileType = path.substring(last + 1);
            if (fileTypeList.contains(fileType.toLowerCase())) {
                isVideoFile = true;
            }
        }

        return isVideoFile;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Grabs the frame closest to the start of the video, or returns null on any failure. http
     * paths are opened with an empty header map. The duration is read from both the retriever and
     * a MediaPlayer before the frame is taken, and for http paths the player is prepared
     * asynchronously and released right away.
     */
    public static Bitmap getVideoFrame(String videoPath) {
        Logger.debug("path=" + videoPath);
        Bitmap frame = null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            if (videoPath.startsWith("http")) {
                mmr.setDataSource(videoPath, new HashMap<String, String>());
            } else {
                mmr.setDataSource(videoPath);
            }

            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata duration is in milliseconds, so totalTime is in microseconds, the unit
            // getFrameAtTime uses. A missing duration makes parseLong throw, so the method returns
            // null before any frame is grabbed.
            long totalTime = Long.parseLong(duration) * 1000;

            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(videoPath);
            if (videoPath.startsWith("http")) {
                mediaPlayer.prepareAsync();
            } else {
                mediaPlayer.prepare();
            }

            int duration2 = mediaPlayer.getDuration();
            mediaPlayer.release();
            long videoPosition = 0 * totalTime / duration2;

            Logger.debug("videoPos=" + 0 + ", totalTime=" + totalTime + ", duration=" + duration2 + ", videoPosition=" + videoPosition);

            // The first frame is at position 0.
            if (videoPosition >= 0) {
                frame = mmr.getFrameAtTime(videoPosition, MediaMetadataRetriever.OPTION_CLOSEST);
            }
        } catch (Throwable t) {
            Logger.error(t.getMessage(), t);
        } finally {
            try {
                mmr.release();
            } catch (Exception ex) {
            }
        }
        return frame;
    }

    /**
     * Measures with UNSPECIFIED specs, so the view reports the size its content asks for with no
     * limit. The pair is (width, height) in pixels. A view whose size depends on its parent may
     * report 0.
     */
    public static Pair<Integer, Integer> measureView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        return new Pair<>(w, h);
    }


    /**
     * Returns a mutable ARGB_8888 copy of backBitmap with frontBitmap scaled to cover the whole
     * back area. Returns null if either bitmap is null or recycled. Neither input is changed or
     * recycled.
     */
    public static Bitmap mergeBitmaps(Bitmap backBitmap, Bitmap frontBitmap, float left, float top) {
        Logger.debug("backBitmap=" + backBitmap + ";frontBitmap=" + frontBitmap + ", frontX=" + left + ", frontY=" + top);
        Bitmap mergedBitmap = null;
        if (backBitmap != null && !backBitmap.isRecycled() && frontBitmap != null && !frontBitmap.isRecycled()) {
            Bitmap bitmap = backBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);
            Rect backRect = new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight());
            canvas.drawBitmap(frontBitmap, new Rect(0, 0, frontBitmap.getWidth(), frontBitmap.getHeight()), backRect, null);
            mergedBitmap = bitmap;
            Logger.debug("mergedBitmap=" + mergedBitmap);
        }
        return mergedBitmap;
    }

    /**
     * Writes the bitmap as JPEG at quality 95 on a new thread. If the file ends up non-empty, its
     * path is stored against videoPath. The bitmap is recycled when the thread ends, whether or
     * not the write worked, so the caller must not use it after this call. A null bitmap or an
     * empty videoPath does nothing.
     */
    public static void saveBitmapAsJpeg(final Context context,
                                        final Bitmap bitmap, final File file, final String videoPath) {
        if (bitmap != null && !TextUtils.isEmpty(videoPath)) {
            Logger.debug("bitmap=" + bitmap);
            new Thread() {
                public void run() {
                    super.run();
                    BufferedOutputStream bos = null;
                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(file));
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
                        bos.flush();
                        // The length is read after flush, so it counts the bytes actually handed
                        // to the file.
                        long size = file.length();
                        Logger.debug("file.length=" + size);
                        if (size > 0) {
                            FanyiResultStore store = new FanyiResultStore(context);
                            store.updateCapturePath(videoPath, file.getAbsolutePath());
                        }
                    } catch (Throwable th) {
                        Logger.debug(th.getMessage(), th);
                    } finally {
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Sets the sample size from the width: wider than maxWidth gives outWidth / maxWidth, and
     * anything else gets 2, so even small images are halved. Example: 1600 wide with maxWidth 500
     * gives 3, which the decoder rounds down to the power of two 2, giving about 800 wide. Returns
     * null on an empty path or any failure.
     */
    public static Bitmap decodeBitmapToWidth(String realFile, int maxWidth){
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(realFile)) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(realFile, options);
                if (options.outWidth > maxWidth) {
                    options.inSampleSize = options.outWidth / maxWidth;
                    Logger.debug("options.outWidth=" + options.outWidth + ", toWidth=" + maxWidth);
                } else {
                    options.inSampleSize = 2;
                }

                options.inJustDecodeBounds = false;
                Logger.debug("options.inSampleSize=" + options.inSampleSize);
                options.inDither = false;
                // A null preferred config lets the decoder choose the pixel format of the result.
                options.inPreferredConfig = null;
                options.inPurgeable = true;
                options.inInputShareable = true;
                bitmap = BitmapFactory.decodeFile(realFile, options);

                // If decoding returned null, this line throws and the catch returns null.
                Logger.debug("size: " + bitmap.getByteCount() + " width: " + bitmap.getWidth() + " heigth:" + bitmap.getHeight());
            } catch (Throwable th) {
                th.printStackTrace();
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * Snapshots the view through its drawing cache into a new ARGB_8888 bitmap of the same size.
     * It then recycles the cache bitmap and turns the cache off, so the caller owns the returned
     * bitmap. A view with no size has no cache, and the call then throws.
     */
    public static Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap bitmap = view.getDrawingCache(true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Rect dstRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(bitmap, dstRect, dstRect, null);
        if (bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        view.setDrawingCacheEnabled(false);
        return newBitmap;
    }

    /**
     * Gives two-digit minutes and seconds, with an unpadded hours field first only when hours > 0.
     * Zero or negative input returns null, and leftover milliseconds are dropped. Example:
     * 3,725,000 ms is 1 h 2 min 5 s, giving "1:02:05"; 65,000 ms gives "01:05".
     */
    public static String formatDuration(long milliSeconds) {
        if (milliSeconds <= 0){
            return null;
        }
        long hours = milliSeconds / (1000 * 60 * 60);
        long minutes = (milliSeconds - hours * 60 * 60 * 1000) / (1000 * 60);
        long seconds = (milliSeconds - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000;

        StringBuffer sb = new StringBuffer();
        if (hours > 0) {
            sb.append(hours);
            sb.append(":");
        }
        if (minutes < 0){
            minutes = 0;
        }
        if (minutes < 10) {
            sb.append("0");
        }
        sb.append(minutes);
        sb.append(":");
        if (seconds < 0){
            seconds = 0;
        }
        if (seconds < 10) {
            sb.append("0");
        }
        sb.append(seconds);
        return sb.toString();
    }

    /**
     * One decimal place, using the default locale's decimal separator, so some locales print a
     * comma. DecimalFormat rounds half-even by default.
     */
    private static String formatOneDecimal(double num) {
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
        decimalFormat.applyPattern("0.0");
        return decimalFormat.format(num);
    }

    /**
     * Uses the largest 1024-based unit that gives a whole count of at least one. Example:
     * 1,572,864 bytes gives 1.5 with the m unit, and 1,023 bytes stays a plain count with the b
     * unit. Zero or negative gives an empty string.
     */
    public static String formatFileSize(Context context, long fileS) {
        String fileSizeString = "0M";
        if (fileS <= 0) {
            fileSizeString = "";
        } else {
            long base = 1024;
            long gb = base * base * base;
            long mb = base * base;
            long kb = base;
            if (fileS / gb > 0) {
                fileSizeString = formatOneDecimal(fileS / (gb * 1.0)) + context.getString(R.string.g);
            } else if (fileS / mb > 0) {
                fileSizeString = formatOneDecimal(fileS / (mb * 1.0)) + context.getString(R.string.m);
            } else if (fileS / kb > 0) {
                fileSizeString = formatOneDecimal(fileS / (kb * 1.0)) + context.getString(R.string.k);
            } else {
                fileSizeString = fileS + context.getString(R.string.b);
            }
        }
        return fileSizeString;
    }

    public static long getAvailableExternalStorage() {
        long availableExternalMemorySize = 0;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long allBlocks = sf.getBlockCount();
            long availBlocks = sf.getAvailableBlocks();
            // Block counts and sizes are ints, but they are stored as longs before multiplying, so
            // sizes beyond 2 GB do not overflow.
            availableExternalMemorySize = availBlocks * blockSize;
        }
        return availableExternalMemorySize;
    }

    /**
     * Resolves colorPrimary from the app's manifest theme, not from the theme of the given
     * context: it creates a package context, applies the app theme and reads the attribute.
     * Returns dark gray if the theme has no value, and 0 if the package lookup fails.
     */
    public static int getThemePrimaryColor(Context context) {
        int primaryColor = 0;
        String packageName = context.getPackageName();
        try {
            Context themedContext = context.createPackageContext(packageName, 0);
            int themeResId = context.getPackageManager().getApplicationInfo(packageName,
                    0).theme;
            themedContext.setTheme(themeResId);
            Resources.Theme theme = themedContext.getTheme();
            TypedArray ta = theme.obtainStyledAttributes(new int[] { R.attr.colorPrimary });
            primaryColor = ta.getColor(0, Color.DKGRAY);
            ta.recycle();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return primaryColor;
    }

    /**
     * Returns an empty string if the lookup throws; versionName itself can be null when the
     * manifest sets none.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Compares the active network's type name with "WIFI"; no active network gives false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null){
            return false;
        }
        return "WIFI".equals(networkInfo.getTypeName()) ? true : false;
    }

    /**
     * True only for a non-null context with an active network whose isAvailable is true.
     */
    public static boolean isNetworkAvailable(Context context) {

        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.isAvailable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * getDeviceId needs the READ_PHONE_STATE permission. Without it, it throws SecurityException,
     * which is not caught here or in getDeviceFingerprint.
     */
    public static String getDeviceId(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    /**
     * Returns the MAC string from the current connection info, or an empty string if reading it
     * throws.
     */
    public static String getWifiMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = "";
        try {
            mac = wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * Null or empty becomes "", and otherwise every space is removed after trimming.
     */
    private static String removeSpaces(String src){
        return TextUtils.isEmpty(src) ? "" : src.trim().replaceAll(" ", "");
    }

    /**
     * Null or empty becomes "", and otherwise every colon is removed, so "aa:bb:cc" becomes
     * "aabbcc".
     */
    private static String removeColons(String src){
        return TextUtils.isEmpty(src) ? "" : src.trim().replaceAll(":", "");
    }

    /**
     * Looks for an address that is not IPv6 and not 127.0.0.1. The break leaves only the inner
     * loop, so later interfaces are still scanned and a later match replaces an earlier one; the
     * last match wins. Returns an empty string if none is found or the lookup throws.
     */
    public static String getLocalIpAddress() {
        String ipAddr = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!(inetAddress instanceof Inet6Address)) {
                        String hostAddress = inetAddress.getHostAddress();
                        if (!"127.0.0.1".equals(hostAddress)) {
                            ipAddr = inetAddress.getHostAddress();
                            break;
                        }
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return ipAddr;
    }

    /**
     * Builds an identifier from a fixed prefix, four flag characters and the lower-cased Md5.hex
     * of the device id, MAC without colons and Android id, joined in that order. flags[0] and
     * flags[2] become '1' when the device id and MAC are non-empty, flags[1] follows str5, and
     * flags[3] is written as '0'. Changing any part or its order changes the result, so values
     * stored earlier would no longer match.
     */
    public static String getDeviceFingerprint(Context context){
        Context localContext = context.getApplicationContext();
        String deviceId = getDeviceId(localContext);
        char[] flags = new char[]{'0', '0', '0', '0'};
        if (!TextUtils.isEmpty(removeSpaces(deviceId)))
            flags[0] = '1';
        String macAddress = getWifiMacAddress(context);
        String str5 = "";
        if (!TextUtils.isEmpty(removeSpaces(str5)))
            flags[1] = '1';
        if (!TextUtils.isEmpty(removeColons(macAddress)))
            flags[2] = '1';
        Logger.debug("deviceId="+deviceId+", macAddress="+macAddress+", androidId="+DeviceIdUtils.getAndroidId(localContext));
        String androidId = DeviceIdUtils.getAndroidId(localContext);
        // The helpers turn null parts into "", so a missing part shortens the hashed input instead
        // of adding the text "null".
        String fingerPrint = removeSpaces(deviceId) + removeSpaces(str5) + removeColons(macAddress) + (TextUtils.isEmpty(androidId) ? "" : androidId);
        flags[3] = '0';
        return "02ffff1074" + String.valueOf(flags) + com.baidu.a.Md5.hex(fingerPrint).toLowerCase();
    }

    /** Copies the answer to an HTTP GET of url into out. */
    public static void httpGet(String url, OutputStream out) throws IOException {
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // Allows 10 seconds to connect and 20 seconds between reads; a timeout throws
        // SocketTimeoutException to the caller.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        // getInputStream throws for error status codes such as 404, so only a successful body is
        // copied. out is neither flushed nor closed here and stays the caller's to manage.
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            conn.disconnect();
        }
    }

    public static String getUserAgent(){
        String model = android.os.Build.MODEL;
        // Builds a Dalvik-style User-Agent from the OS release, device model and build id.
        String ua = "Dalvik/2.1.0 (Linux; U; Android " + android.os.Build.VERSION.RELEASE + "; " + model + " Build/" + android.os.Build.ID + ")";
        return ua;
    }
}
