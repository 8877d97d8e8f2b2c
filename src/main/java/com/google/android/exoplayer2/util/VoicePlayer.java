/*
 * Plays a voice clip on its own thread, caching it in the app's external "voice" folder. The file
 * name is Md5.hex of voiceName, an underscore and voiceId. A missing or empty file is fetched with
 * TranslateApi.downloadVoice and played only if that returns true, so a failed fetch never reaches
 * the listener.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;

/**
 * Responsible to play a voice file, downloading it first when it is not cached.
 */
public final class VoicePlayer extends Thread {
    private String voiceName;
    private PlaybackListener listener;
    private String voiceId;
    private Context context;

    public interface PlaybackListener {
        void onComplete();
    }

    public VoicePlayer(Context context, PlaybackListener listener, String voiceName, String voiceId) {
        this.voiceName = voiceName;
        this.voiceId = voiceId;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The thread has no Runnable target, so this call does nothing.
        super.run();
        File dir = context.getExternalFilesDir("voice");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File audioFile = new File(dir, com.baidu.a.Md5.hex(voiceName) + "_" + voiceId);
        if (audioFile.exists() && audioFile.length() > 0) {
            playFile(audioFile);
        } else {
            boolean success = com.baidu.a.TranslateApi.downloadVoice(context, voiceName, voiceId, audioFile);
            if (success) {
                playFile(audioFile);
            }
        }
    }

    /**
     * Plays synchronously prepared audio. The player is released and the listener notified on both
     * completion and error. On an exception the player is released too, and the listener is not called.
     */
    private void playFile(File audioFile) {
        // A new player per call, released by the completion or error listener, or in the catch
        // block.
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(audioFile.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.release();
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mediaPlayer.release();
                    if (listener != null) {
                        listener.onComplete();
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
        }
    }
}
