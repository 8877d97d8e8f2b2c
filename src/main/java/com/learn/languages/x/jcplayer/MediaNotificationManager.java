/*
 * Shows the player service's foreground notification, with play/pause, previous, next and close
 * buttons, built from the current word and play state. Each button fires a broadcast
 * PendingIntent; this receiver catches it and forwards a matching action to JcPlayerService
 * through startService. As a PlaybackListener, it caches the word, nickname, cover bitmaps and
 * play state, and reposts the notification under id 131 whenever they change. showNotification
 * registers the receiver and enters the foreground once; hideNotification reverses both. A word
 * must arrive before showNotification can succeed, because buildNotification returns null without
 * one.
 */
package com.learn.languages.x.jcplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.android.exoplayer2.bean.FanyiResultFromEnToZh;
import com.google.android.exoplayer2.util.AlbumArtCache;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.Logger;
import com.learn.languages.x.R;

public class MediaNotificationManager extends BroadcastReceiver implements PlaybackListener {
    private final JcPlayerService service;
    private final int statusBarIconId;
    private final NotificationManager notificationManager;
    private final PendingIntent pauseIntent;
    private final PendingIntent playIntent;
    private final PendingIntent prevIntent;
    private final PendingIntent nextIntent;
    private final PendingIntent stopIntent;

    /**
     * True between a successful showNotification and hideNotification; guards against registering
     * or unregistering the receiver twice.
     */
    private boolean isForeground = false;
    /**
     * Null until the first state change; null and every state other than Play draw the play
     * button.
     */
    private JcPlayerService.PlayStatus playState;
    FanyiResultFromEnToZh fanyiResult;
    String nickName;
    /**
     * Three-slot cover array: slot 2 goes into the compact layout and slot 1 into the expanded
     * one.
     */
    Bitmap[] coverBitmaps;

    public MediaNotificationManager(JcPlayerService service) throws RemoteException {
        this.service = service;
        statusBarIconId = AppUtils.getThemePrimaryColor(this.service);

        notificationManager = (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);

        String pkg = this.service.getPackageName();
        // All five use request code 100 but differ by action, so the system keeps them as separate
        // PendingIntents; setPackage limits the broadcasts to this app.
        pauseIntent = PendingIntent.getBroadcast(this.service, 100, new Intent("com.music.pause").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        playIntent = PendingIntent.getBroadcast(this.service, 100, new Intent("com.music.play").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        prevIntent = PendingIntent.getBroadcast(this.service, 100, new Intent("com.music.prev").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        nextIntent = PendingIntent.getBroadcast(this.service, 100, new Intent("com.music.next").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        stopIntent = PendingIntent.getBroadcast(this.service, 100, new Intent("com.music.stop_cast").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        // Clears any notifications this app left posted before this manager existed.
        notificationManager.cancelAll();
        Logger.debug("cancelall");
    }

    /**
     * Does nothing while already in the foreground. If no word is known, the build returns null
     * and isForeground stays false, so a later call retries.
     */
    public final void showNotification() {
        if (!isForeground) {
            Notification notification = buildNotification();
            if (null != notification) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.music.next");
                filter.addAction("com.music.pause");
                filter.addAction("com.music.play");
                filter.addAction("com.music.prev");
                filter.addAction("com.music.stop_cast");
                // The receiver is registered only here and unregistered only in hideNotification,
                // keeping the two paired through isForeground.
                this.service.registerReceiver(this, filter);
                Logger.debug("startForeground");

                // Every later notify uses the same id, so updates replace this foreground
                // notification in place.
                this.service.startForeground(131, notification);
                isForeground = true;
            }
        }
    }

    public final void hideNotification() {
        if (isForeground) {
            // The flag is cleared before the calls. The IllegalArgumentException that
            // unregisterReceiver throws for an unregistered receiver is swallowed, so
            // stopForeground still runs.
            isForeground = false;
            try {
                notificationManager.cancel(131);
                Logger.debug("stopNotification cancel");

                this.service.unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
            }
            this.service.stopForeground(true);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            if(!TextUtils.isEmpty(action)) {
                Logger.debug("Received intent with action " + action);
                Intent serviceIntent = new Intent(context, JcPlayerService.class);
                switch (action) {
                    case "com.music.pause":
                        serviceIntent.setAction("action_pause");
                        break;
                    case "com.music.play":
                        serviceIntent.setAction("action_play");
                        break;
                    case "com.music.next":
                        serviceIntent.setAction("action_next");
                        break;
                    case "com.music.prev":
                        serviceIntent.setAction("action_previous");
                        break;
                    case "com.music.stop_cast":
                        serviceIntent.setAction("action_stop_casting");
                        break;
                    default:
                        Logger.debug("Unknown intent ignored. Action=" + action);
                        return;
                }
                service.startService(serviceIntent);
            }
        }
    }

    /**
     * Shared by both layouts. The second line uses nickName and falls back to the word's showText
     * when it is empty; the play/pause button is set by the caller.
     */
    private void fillRemoteViews(RemoteViews notify) {
        StringBuilder title = new StringBuilder(fanyiResult.query);
        if (!TextUtils.isEmpty(fanyiResult.usYinbiao)) {
            title.append(" ");
            title.append(service.getString(R.string.alphabetic_left));
            title.append(fanyiResult.usYinbiao);
            title.append(service.getString(R.string.alphabetic_right));
        }
        notify.setTextViewText(R.id.txt_notifyMusicName, title.toString());
        if(TextUtils.isEmpty(nickName)){
            notify.setTextViewText(R.id.txt_notifyNickName, fanyiResult.showText);
        }else {
            notify.setTextViewText(R.id.txt_notifyNickName, nickName);
        }
        notify.setOnClickPendingIntent(R.id.img_notifyPre, prevIntent);
        notify.setOnClickPendingIntent(R.id.img_notifyNext, nextIntent);
        notify.setOnClickPendingIntent(R.id.img_notifyClose, stopIntent);
    }

    /**
     * Returns null until a word is known, and every caller skips posting in that case.
     */
    private Notification buildNotification() {
        Logger.debug("fanyiResult=" + fanyiResult);
        if (fanyiResult == null) {
            return null;
        }

        // Without fetched art, the same decoded icon fills all three slots; this runs once, so
        // later calls reuse it.
        if (coverBitmaps == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(service.getResources(), R.drawable.icon_video);
            coverBitmaps = new Bitmap[]{bitmap, bitmap, bitmap};
        }

        Notification.Builder builder = new Notification.Builder(this.service);
        builder.setAutoCancel(false);
        Notification notification = builder.build();
        // FLAG_ONGOING_EVENT
        notification.flags = 2;
        notification.icon = android.R.drawable.stat_sys_headset;

        RemoteViews notify = new RemoteViews(service.getPackageName(), R.layout.view_notify_play);
        notify.setImageViewBitmap(R.id.img_notifyIcon, coverBitmaps[2]);
        int icon;
        PendingIntent intent;
        // Playing shows a pause icon that fires pauseIntent; any other state shows a play icon
        // that fires playIntent. The big layout below repeats this with its own drawables.
        if (this.playState == JcPlayerService.PlayStatus.Play) {
            icon = R.drawable.notify_btn_dark_pause2_normal_xml;
            intent = pauseIntent;
        } else {
            icon = R.drawable.notify_btn_dark_play2_normal_xml;
            intent = playIntent;
        }
        notify.setImageViewResource(R.id.img_notifyPlayOrPause, icon);
        notify.setOnClickPendingIntent(R.id.img_notifyPlayOrPause, intent);
        fillRemoteViews(notify);
        notification.contentView = notify;

        RemoteViews notify2 = new RemoteViews(service.getPackageName(), R.layout.view_notify_play_big);
        notify2.setImageViewBitmap(R.id.img_notifyIcon, coverBitmaps[1]);
        int icon2;
        PendingIntent intent2;
        if (this.playState == JcPlayerService.PlayStatus.Play) {
            icon2 = R.drawable.notify_btn_dark_pause_normal_xml;
            intent2 = pauseIntent;
        } else {
            icon2 = R.drawable.notify_btn_dark_play_normal_xml;
            intent2 = playIntent;
        }
        notify2.setImageViewResource(R.id.img_notifyPlayOrPause, icon2);
        notify2.setOnClickPendingIntent(R.id.img_notifyPlayOrPause, intent2);
        fillRemoteViews(notify2);
        notification.bigContentView = notify2;

        // A tap opens the detail screen with the word's dbID under "fanyi_result", the extra that
        // screen reads; SINGLE_TOP reuses the screen if it is already on top.
        Intent listenWordIntent = new Intent(service, ListenWordDetailActivity.class);
        listenWordIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        listenWordIntent.putExtra("fanyi_result", fanyiResult.dbID);
        notification.contentIntent = PendingIntent.getActivity(service, 100, listenWordIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        return notification;
    }

    @Override
    public final void onWordChanged(FanyiResultFromEnToZh word) {
        this.fanyiResult = word;
        nickName = word.showText;
        if (fanyiResult.videoCapturePath != null) {
            coverBitmaps = AlbumArtCache.getInstance().getOrFetch(fanyiResult.videoCapturePath);
        }
        Notification notification = buildNotification();
        if (notification != null) {
            Logger.debug("notify");
            notificationManager.notify(131, notification);
        }
    }

    @Override
    public final void onStateChanged(JcPlayerService.PlayStatus newState) {
        // A repeated state is ignored. Stop removes the notification but keeps the cached word, so
        // a later showNotification can rebuild it.
        if (playState != newState) {
            this.playState = newState;
            if (newState == JcPlayerService.PlayStatus.Stop) {
                hideNotification();
            } else {
                Notification notification = buildNotification();
                if (null != notification) {
                    notificationManager.notify(131, notification);
                }
            }
        }
    }

    @Override
    public final void onNickNameChanged(String newNickName) {
        // A null or empty nickname is ignored and the previous one is kept.
        if (!TextUtils.isEmpty(newNickName)) {
            nickName = newNickName;
            Notification notification = buildNotification();
            if (null != notification) {
                notificationManager.notify(131, notification);
            }
        }
    }
}
