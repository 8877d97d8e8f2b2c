/*
 * Mirrors the player service into a media session, so system media controls can show and drive
 * playback. Session commands are forwarded to the service: play and pause toggle it, skip moves
 * between words, and stop stops it. As a PlaybackListener, it keeps the current word, nickname and
 * album art in the session metadata and pushes a playing or paused state on each state change. The
 * session is active from construction until release.
 */
package com.learn.languages.x.jcplayer;

import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.bean.FanyiResultFromEnToZh;
import com.google.android.exoplayer2.util.AlbumArtCache;
import com.learn.languages.x.R;
import com.learn.languages.x.jcplayer.JcPlayerService.PlayStatus;

public final class PlaybackNotifier implements PlaybackListener {
    private JcPlayerService service;
    private MediaSessionCompat mediaSession;

    FanyiResultFromEnToZh fanyiResult;
    Bitmap albumArt;
    String nickName;
    private PlayStatus playState;

    private MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        // Play and pause toggle only when the service is not already in the asked state.
        @Override
        public final void onPlay() {
            if (service.getPlayStatus() != PlayStatus.Play) service.toggleAudioOperation();
            Log.e("music", "onPlay");
        }

        @Override
        public final void onPause() {
            if (service.getPlayStatus() == PlayStatus.Play) service.toggleAudioOperation();
            Log.e("music", "onPause");
        }

        @Override
        public final void onSkipToNext() {
            service.nextWord(false);
            Log.e("music", "onSkipToNext");
        }

        @Override
        public final void onSkipToPrevious() {
            service.previousWord();
            Log.e("music", "onSkipToPrevious");
        }

        @Override
        public final void onStop() {
            service.stop();
            Log.e("music", "onStop");
        }

        @Override
        public final void onSeekTo(long pos) {
            Log.e("music", "onSeekTo");
        }
    };

    public PlaybackNotifier(JcPlayerService service) {
        this.service = service;
        // Created, given its callback and activated here, so the session is live as soon as the
        // service builds this object.
        mediaSession = new MediaSessionCompat(this.service, "MediaSessionManager");
        mediaSession.setFlags(3);
        mediaSession.setCallback(callback);
        mediaSession.setActive(true);
    }

    /**
     * A null word clears the metadata. Otherwise the title is the query plus the bracketed
     * phonetic, the artist is the nickname falling back to showText, and the album art may be
     * null.
     */
    private void updateMetadata() {
        if (fanyiResult == null) {
            mediaSession.setMetadata(null);
        } else {
            String subtitle = nickName;
            if (TextUtils.isEmpty(subtitle)) {
                subtitle = fanyiResult.showText;
            }
            StringBuilder query = new StringBuilder(fanyiResult.query);
            if (!TextUtils.isEmpty(fanyiResult.usYinbiao)) {
                query.append(" ");
                query.append(service.getString(R.string.alphabetic_left));
                query.append(fanyiResult.usYinbiao);
                query.append(service.getString(R.string.alphabetic_right));
            }
            MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, query.toString())
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subtitle)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
            mediaSession.setMetadata(metadata.build());
        }
    }

    /**
     * The callback is detached first, so no session command reaches the service while the session
     * shuts down.
     */
    public final void release() {
        mediaSession.setCallback(null);
        mediaSession.setActive(false);
        mediaSession.release();
    }

    @Override
    public final void onWordChanged(FanyiResultFromEnToZh newFanyiResult) {
        this.fanyiResult = newFanyiResult;
        // The nickname is reset so one left from the previous word is not shown under the new one.
        nickName = newFanyiResult.showText;
        // A word without a capture has no image. Only slot 0 is used here.
        albumArt = null;
        if (newFanyiResult.videoCapturePath != null) {
            Bitmap[] bitmaps = AlbumArtCache.getInstance().getOrFetch(newFanyiResult.videoCapturePath);
            albumArt = bitmaps[0];
        }
        updateMetadata();
    }

    @Override
    public final void onStateChanged(PlayStatus newState) {
        // A repeated state is ignored. Stop also clears the word and its metadata. The reported
        // code is read from service.getPlayStatus rather than newState, and only Play maps to
        // STATE_PLAYING; every other status is reported as paused.
        if (playState != newState) {
            playState = newState;
            if (newState == PlayStatus.Stop) {
                fanyiResult = null;
                updateMetadata();
            }
            int newStateCode;
            if (service.getPlayStatus() == PlayStatus.Play) {
                newStateCode = PlaybackStateCompat.STATE_PLAYING;
            } else {
                newStateCode = PlaybackStateCompat.STATE_PAUSED;
            }
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder().setActions(823L).setState(newStateCode, -1L, 1.0F);
            mediaSession.setPlaybackState(stateBuilder.build());
        }
    }

    @Override
    public final void onNickNameChanged(String newNickName) {
        // A null or empty nickname is ignored and the current metadata is left as it is.
        if (!TextUtils.isEmpty(newNickName)) {
            nickName = newNickName;
            updateMetadata();
        }
    }
}
