/*
 * Robolectric tests for recorded dubbing clips: recording a subtitle line in PlayerActivity,
 * listing clips per video on the main screen's last tab, replaying a clip in PlayerActivity or
 * PlayAudioActivity, and deleting one. setUp stores one video with a one-cue subtitle file in the
 * database, and each test adds clips for that video through clip(), so every clip row points at
 * fileId. Results produced off the main thread are awaited with TestSupport.waitFor, and
 * activities started through TestSupport are ended in tearDown.
 */
package com.google.android.exoplayer2.demo.activity;

import static com.google.android.exoplayer2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.TestSupport;
import com.google.android.exoplayer2.bean.PlayRecord;
import com.google.android.exoplayer2.bean.SubtitleSegment;
import com.google.android.exoplayer2.prefs.ClipRecordStore;
import com.google.android.exoplayer2.prefs.MediaFileDao;
import com.learn.languages.x.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DubbingJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private File video;
    private int fileId;

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.clearDatabase(context);
        // The player is static and outlives an activity, so it is cleared so that no player left
        // by an earlier test carries over.
        PlayerActivity.player = null;
        video = new File(context.getFilesDir(), "friends.mp4");
        // The video is 4096 zero bytes; its 600000 ms (10 minute) duration comes from the shadow
        // retriever for this exact path, not from the file.
        Files.write(video.toPath(), new byte[4096]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "600000");
        File srt = new File(context.getFilesDir(), "friends.srt");
        // One cue from 2000 ms to 4000 ms; the recording test expects its clip to start and end
        // near these times.
        Files.write(srt.toPath(), "1\n00:00:02,000 --> 00:00:04,000\nHow are you?\n".getBytes("UTF-8"));
        SubtitleSegment file = new SubtitleSegment("7", 1, video.getPath(), video.getName(), srt.getPath(), 1);
        new MediaFileDao(context).insert(file);
        // Read after insert, so it holds the id insert gave the row; every clip() record and list
        // intent uses it.
        fileId = file.id;
    }

    /**
     * Saves a clip row for the setUp video with the given file path and millisecond range; the mp3
     * itself is not created here, so tests write it when they need it.
     */
    private PlayRecord clip(String path, long start, long end) {
        PlayRecord record = new PlayRecord();
        record.videoId = fileId;
        record.path = path;
        record.startTime = start;
        record.endTime = end;
        new ClipRecordStore(context).insertClip(record);
        return record;
    }

    @Test
    public void recordingALineMakesAnMp3AndAClipOfItsTimeRange() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Feeds the recorder a sine tone of 16-bit little-endian PCM, low byte first, with
        // amplitude 8000 and phase advancing 1/20 radian per sample; t is a field so the wave
        // stays continuous across reads.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int t;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // The i + 1 < offset + size bound stops before a trailing odd byte, so a two-byte
                // sample never goes past the requested range.
                for (int i = offset; i + 1 < offset + size; i += 2, t++) {
                    short s = (short) (8000 * Math.sin(t / 20.0));
                    buffer[i] = (byte) s;
                    buffer[i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
        // The extras repeat the values stored in setUp (id "7", type 1, the file name), so the
        // activity opens the same video as the stored row.
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, new Intent(context, PlayerActivity.class)
                .setAction(PlayerActivity.ACTION_VIEW).setData(Uri.parse(video.getPath())).putExtra("video_id", "7")
                .putExtra("video_type", 1).putExtra("video_name", video.getName())).setup().get();
        PlayerJobsTest.waitReady();
        // Advances the main looper 2500 ms, into the 2000–4000 ms cue, before record is pressed;
        // the clip range assertions below expect that cue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        activity.findViewById(R.id.record_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_progress).getVisibility());
        // Thirty 100 ms steps give 3 s of looper time, past the cue's 4000 ms end, while the short
        // real sleeps let the recording thread pull audio from the source above.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Waits for the progress view to hide before the clip row and file are read.
        waitFor(() -> activity.findViewById(R.id.record_progress).getVisibility() == View.GONE);

        List<PlayRecord> clips = new ClipRecordStore(context).getValidClips(fileId);
        assertEquals(1, clips.size());
        // Each bound gets a 200 ms window for looper steps: a start of 2000 ms passes, 2200 ms
        // fails.
        assertTrue(clips.get(0).startTime >= 2000 && clips.get(0).startTime < 2200);
        assertTrue(clips.get(0).endTime >= 4000 && clips.get(0).endTime < 4200);
        byte[] mp3 = Files.readAllBytes(new File(clips.get(0).path).toPath());
        assertTrue(mp3.length > 1000);
        // 0xFF followed by a byte with its top three bits set is the MPEG audio frame sync, so the
        // file begins directly with an MP3 frame.
        assertEquals(0xFF, mp3[0] & 0xFF);
        assertEquals(0xE0, mp3[1] & 0xE0);
        // The recording also sets MainActivity's static flag for a new clip.
        assertTrue(MainActivity.newPeiyinFileAdded);
    }

    @Test
    public void recordingsTabListsTheVideoWithItsCount() throws Exception {
        // Two clips of the same video, so its row should show a count of 2.
        clip(new File(context.getFilesDir(), "a.mp3").getPath(), 2000, 4000);
        clip(new File(context.getFilesDir(), "b.mp3").getPath(), 5000, 6000);
        TestSupport.listenServiceBindable(context);
        MainActivity activity = TestSupport.start(MainActivity.class, null);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // The last page is the recordings tab; idle() lets the pager attach its fragment before
        // the fragment list is searched.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = null;
        // If no PeiyinListFragment is attached, list stays null and the test fails at getView
        // below.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PeiyinListFragment) {
                list = (ListView) f.getView().findViewById(R.id.listview);
                assertEquals(View.GONE, f.getView().findViewById(R.id.layout_exam).getVisibility());
            }
        }
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(video.getName(), ((TextView) row.findViewById(R.id.top_left)).getText().toString());
        // contains("2") checks the count without depending on the text around it.
        assertTrue(((TextView) row.findViewById(R.id.top_right)).getText().toString().contains("2"));
    }

    @Test
    public void aClipReplaysOverItsVideoOrAloneWhenTheVideoIsGone() throws Exception {
        File mp3 = new File(context.getFilesDir(), "clip.mp3");
        // The clip file only has to exist; this test only checks the intents a row click starts.
        Files.write(mp3.toPath(), new byte[64]);
        clip(mp3.getPath(), 2000, 4000);
        // video_id is passed as an int here, unlike the string id given to PlayerActivity in the
        // recording test.
        PeiyinListActivity list = Robolectric.buildActivity(PeiyinListActivity.class,
                new Intent().putExtra("video_id", fileId).putExtra("video_name", video.getName())).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listview);
        rows.getAdapter().getView(0, null, rows).performClick();
        // getNextStartedActivity() removes the intent it returns, so the second click's intent is
        // read on its own below.
        Intent review = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(mp3.getPath(), review.getStringExtra("review_peiyin_path"));
        assertEquals(2000, review.getLongExtra("review_peiyin_start", 0));
        assertEquals(4000, review.getLongExtra("review_peiyin_end", 0));

        // With the video file gone, the same row opens PlayAudioActivity instead of
        // PlayerActivity.
        assertTrue(video.delete());
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent alone = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayAudioActivity.class.getName(), alone.getComponent().getClassName());
    }

    @Test
    public void aClipPlaysAloneAndStopsWhenItsScreenGoes() throws Exception {
        // Every data source reports a 60000 ms duration and no preparation delay, so the player
        // can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        File mp3 = new File(context.getFilesDir(), "clip.mp3");
        Files.write(mp3.toPath(), new byte[64]);
        org.robolectric.android.controller.ActivityController<PlayAudioActivity> controller = Robolectric.buildActivity(PlayAudioActivity.class,
                new Intent().putExtra("video_name", video.getName()).putExtra("video_path", mp3.getPath())).setup();
        // The player field may be set after setup() returns, so the test polls for it.
        waitFor(() -> controller.get().mediaPlayer != null);
        android.media.MediaPlayer player = controller.get().mediaPlayer;
        assertTrue(player.isPlaying());
        // Running the activity to destroy must release the player, which ShadowMediaPlayer reports
        // as the END state.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void deleteRemovesTheFileAndTheRow() throws Exception {
        File mp3 = new File(context.getFilesDir(), "clip.mp3");
        Files.write(mp3.toPath(), new byte[64]);
        clip(mp3.getPath(), 2000, 4000);
        Intent intent = new Intent().putExtra("video_name", video.getName()).putExtra("video_path", mp3.getPath())
                .putExtra("video_duration", "00:02");
        PlayAudioActivity activity = Robolectric.buildActivity(PlayAudioActivity.class, intent).setup().get();
        // Delete asks for confirmation in a dialog; its positive button does the removal, and
        // idle() runs any work it posted before the checks.
        activity.findViewById(R.id.delete_btn).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mp3.exists());
        // Both the mp3 file and its clip row must be gone, and the screen must be closing.
        assertEquals(0, new ClipRecordStore(context).countByVideoId(fileId));
        assertTrue(activity.isFinishing());
    }
}
