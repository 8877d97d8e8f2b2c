/*
 * Records a dub: the thread writes microphone audio to a timestamped .pcm file under the app's
 * peiyin folder until finish is called from another thread. finish stops and joins the thread,
 * turns the PCM into an MP3 with LameEncoder, deletes the PCM and saves a PlayRecord linking the
 * MP3 to the video and the from-to time range. start must come before finish, and a volatile flag
 * tells the recording loop when to stop.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.google.android.exoplayer2.bean.PlayRecord;
import com.google.android.exoplayer2.demo.activity.MainActivity;
import com.google.android.exoplayer2.prefs.ClipRecordStore;
import com.google.android.exoplayer2.util.Logger;
import com.learn.languages.x.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Records the microphone as 16-bit stereo PCM while a line plays, then encodes it to MP3 with
 * LameEncoder and stores the clip under its video.
 */
final class DubRecorder extends Thread {
    private static final int RATE = 44100;
    private final Context context;
    private final int videoId;
    private final File pcm;
    final long from;
    long to;
    private volatile boolean recording = true;

    DubRecorder(Context context, int videoId, long start, long end) {
        this.context = context.getApplicationContext();
        this.videoId = videoId;
        this.from = start;
        this.to = end;
        File dir = this.context.getExternalFilesDir("peiyin");
        dir.mkdirs();
        pcm = new File(dir, System.currentTimeMillis() + ".pcm");
    }

    /**
     * Buffer size worked through: a minimum of 3530 bytes gives 4096, one of 7058 gives 7056.
     */
    @Override
    public void run() {
        // Whole stereo frames of four bytes.
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT), 4096) / 4 * 4;
        AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        try (OutputStream out = new FileOutputStream(pcm)) {
            mic.startRecording();
            byte[] buffer = new byte[size];
            // The flag is checked between reads, so the loop ends after the read in progress
            // returns.
            while (recording) {
                int n = mic.read(buffer, 0, buffer.length);
                if (n > 0) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        } finally {
            mic.stop();
            mic.release();
        }
    }

    /** Stops at endMs, encodes the clip and stores it; false when nothing could be kept. */
    boolean finish(long endMs) {
        recording = false;
        try {
            // Joining waits until the file is closed, so the encoder reads the complete PCM.
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        to = endMs;
        File mp3 = new File(pcm.getParent(), pcm.getName().replace(".pcm", ".mp3"));
        LameEncoder encoder = new LameEncoder(RATE);
        int result = encoder.encodeFile(pcm.getPath(), mp3.getPath());
        encoder.destroyEncoder();
        pcm.delete();
        // A clip is kept only if encoding returned 0, produced bytes and ends after it starts;
        // otherwise the MP3 is removed too.
        if (result != 0 || mp3.length() == 0 || to <= from) {
            mp3.delete();
            return false;
        }
        PlayRecord clip = new PlayRecord();
        clip.videoId = videoId;
        clip.startTime = from;
        clip.endTime = to;
        clip.path = mp3.getPath();
        new ClipRecordStore(context).insertClip(clip);
        MainActivity.newPeiyinFileAdded = true;
        return true;
    }
}
