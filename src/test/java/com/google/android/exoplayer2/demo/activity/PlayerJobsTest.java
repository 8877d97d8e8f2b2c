/*
 * Robolectric tests drive the player screen end to end: each builds PlayerActivity from an intent,
 * waits until the static PlayerActivity.player reports ready, then moves the main looper's clock
 * forward with advance. Moving the clock lets playback, subtitle timing and saved-position writes
 * happen. setUp wipes the database, starts StandInServer and nulls the static player left by an
 * earlier test. It also writes a 4096-byte local file whose duration the metadata shadow reports
 * as 600000 ms. Local tests open that file through local(), keyed as file "7" of type 1, while
 * album tests use album(), which also stores the album's progress row. Results are read back
 * through MediaFileDao, AlbumHistoryStore, toasts, started intents and server request paths.
 */
package com.google.android.exoplayer2.demo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.google.android.exoplayer2.TestSupport;
import com.google.android.exoplayer2.bean.HttpAlbumProgress;
import com.google.android.exoplayer2.bean.HttpVideo;
import com.google.android.exoplayer2.bean.HttpVideoAlbum;
import com.google.android.exoplayer2.bean.SubtitleSegment;
import com.google.android.exoplayer2.demo.http.VideoApi;
import com.google.android.exoplayer2.demo.parcel.AlbumParcelConverter;
import com.google.android.exoplayer2.prefs.AlbumHistoryStore;
import com.google.android.exoplayer2.prefs.MediaFileDao;
import com.google.android.exoplayer2.ui.TranslateDetailActivity;
import com.learn.languages.x.R;

import static com.google.android.exoplayer2.TestSupport.waitFor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    /**
     * The application context from Robolectric, used for the files directory, the database stores
     * and resource strings in assertions.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The local video file, written fresh in setUp; its path is the intent data and the key under
     * which the shadow reports a duration.
     */
    private File video;

    @Before
    public void setUp() throws Exception {
        // Rows left by earlier tests would otherwise feed the resume-position and subtitle lookups
        // that the assertions below depend on.
        TestSupport.clearDatabase(context);
        StandInServer.start();
        // PlayerActivity.player is static, so it would still hold the previous test's player;
        // nulling it makes waitReady wait for the player this test's activity creates.
        PlayerActivity.player = null;
        video = new File(context.getFilesDir(), "friends.mp4");
        // Zero bytes are enough to give the path an existing file;
        // anUnreadableVideoIsReportedAndClosed deletes it to get the opposite case.
        Files.write(video.toPath(), new byte[4096]);
        // Registers a 600000 ms (ten-minute) duration for this path with the
        // MediaMetadataRetriever shadow; the seek bar test expects exactly this value as the bar's
        // maximum.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "600000");
        TestSupport.wifiOn(context);
    }


    /**
     * Polls through TestSupport.waitFor until the static player exists and its playback state is
     * 3, ExoPlayer's ready state; call it after each build or source change before reading
     * positions.
     */
    static void waitReady() throws InterruptedException {
        waitFor(() -> PlayerActivity.player != null && PlayerActivity.player.getPlaybackState() == 3);
    }

    /**
     * Runs the main looper's queued and delayed tasks as if ms milliseconds had passed, so
     * playback position, subtitle lines and click timeouts move on without real waiting.
     */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A view intent for the local file: id "7" and type 1 are the same pair later passed to
     * MediaFileDao.findByFileId(1, "7") to read the saved record.
     */
    private Intent local() {
        return new Intent(context, PlayerActivity.class).setAction(PlayerActivity.ACTION_VIEW).setData(Uri.parse(video.getPath()))
                .putExtra("video_id", "7").putExtra("video_type", 1).putExtra("video_name", video.getName());
    }

    /**
     * Loads an SRT through the file picker, checks its timed display and clearing, checks the
     * record saved on stop, then relaunches to check the resume toast and position.
     */
    @Test
    public void localVideoShowsItsLoadedSubtitleAndResumesWhereItWasLeft() throws Exception {
        File srt = new File(context.getFilesDir(), "friends.srt");
        // Two cues: "How are you?" from 2 s to 4 s and "Fine." from 5 s to 6 s; the advances below
        // are chosen against these times.
        Files.write(srt.toPath(), "1\n00:00:02,000 --> 00:00:04,000\nHow are you?\n\n2\n00:00:05,000 --> 00:00:06,000\nFine.\n".getBytes("UTF-8"));
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, local()).setup();
        PlayerActivity activity = controller.get();
        waitReady();
        activity.findViewById(R.id.menu_load_subtitle).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseAllFilesActivity.class.getName(), picker.getComponent().getClassName());
        // Hands the chosen subtitle path back as the action string of the result intent, which is
        // what new Intent(String) sets.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent(srt.getPath()));
        // Readiness is awaited again so the timed advances start from a ready player after the
        // subtitle load.
        waitReady();
        // After 2.5 s playback sits inside the first cue (2–4 s); after two more seconds, about
        // 4.5 s, it falls in the gap before the second cue, so the line must be empty.
        advance(2500);
        TextView line = (TextView) activity.findViewById(R.id.subtitle_line);
        assertEquals("How are you?", line.getText().toString());
        advance(2000);
        assertEquals("", line.getText().toString());

        // A further minute of playback puts the saved position well past zero before the activity
        // stops.
        advance(60000);
        long position = PlayerActivity.player.getCurrentPosition();
        controller.pause().stop();
        SubtitleSegment record = new MediaFileDao(context).findByFileId(1, "7");
        // The stored resume point is the position at stop minus 3000 ms; for example, a position
        // of 64500 would be saved as 61500.
        assertEquals(position - 3000, record.lastViewPosition);
        assertEquals(srt.getPath(), record.subtitlePath);
        controller.destroy();

        // A second launch with the same intent reads that record back: it shows the last-position
        // toast and starts no earlier than the saved point.
        Robolectric.buildActivity(PlayerActivity.class, local()).setup();
        waitReady();
        assertEquals(context.getString(R.string.location_last_play_pos), ShadowToast.getTextOfLatestToast());
        assertTrue(PlayerActivity.player.getCurrentPosition() >= position - 3000);
        advance(2500);
    }

    /**
     * Unmounting external storage first puts the picker in its no-storage state before the two
     * back presses and the result-code check.
     */
    @Test
    public void theSubtitlePickerClosesOnBackWithoutStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
        ChooseAllFilesActivity picker = Robolectric.buildActivity(ChooseAllFilesActivity.class).setup().get();
        back(picker);
        back(picker);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    @Test
    public void anUnreadableVideoIsReportedAndClosed() throws Exception {
        // Deleting the file before launch leaves the intent pointing at a missing path; the
        // activity must finish itself and show the unsupported-format toast.
        assertTrue(video.delete());
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, local()).setup().get();
        waitFor(activity::isFinishing);
        assertEquals(context.getString(R.string.unsupported_video_format), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A dub review passes a clip path and a 5000–8000 ms window: playback must start near 5 s with
     * volume 0, still be playing after 2 s, and have stopped near 8 s after 4 s.
     */
    @Test
    public void dubReviewPlaysFromTheClipStartAndStopsAtItsEnd() throws Exception {
        File clip = new File(context.getFilesDir(), "clip.mp3");
        Files.write(clip.toPath(), new byte[64]);
        Robolectric.buildActivity(PlayerActivity.class, local().putExtra("review_peiyin_path", clip.getPath())
                .putExtra("review_peiyin_start", 5000L).putExtra("review_peiyin_end", 8000L)).setup();
        waitReady();
        long start = PlayerActivity.player.getCurrentPosition();
        // The 500 ms of slack covers playback that has already happened before the position is
        // read.
        assertTrue(start >= 5000 && start < 5500);
        assertEquals(0f, PlayerActivity.player.getVolume(), 0f);
        advance(2000);
        assertTrue(PlayerActivity.player.getPlayWhenReady());
        advance(2000);
        assertFalse(PlayerActivity.player.getPlayWhenReady());
        assertTrue(PlayerActivity.player.getCurrentPosition() >= 8000 && PlayerActivity.player.getCurrentPosition() < 8500);
    }

    /**
     * Gets album 101's episode list from VideoApi and stores a progress row for the album, with
     * the album serialized by AlbumParcelConverter. It then builds a type-2 intent carrying the
     * episodes; tests that read or update saved progress need this row in place before the
     * activity starts.
     */
    private Intent album() {
        ArrayList<HttpVideo> videos = VideoApi.getAlbumVideos(101);
        HttpVideoAlbum album = new HttpVideoAlbum("", "", 101, "Friends", false, videos.size());
        album.videos = videos;
        new AlbumHistoryStore(context).insertAlbum(new HttpAlbumProgress(AlbumParcelConverter.toBytes(album), 0, 1, 101, null, 0, -1, 0, 0));
        return new Intent(context, PlayerActivity.class).setAction(PlayerActivity.ACTION_VIEW).putExtra("video_type", 2)
                .putExtra("album_id", 101).putParcelableArrayListExtra("httpvideos", videos);
    }

    @Test
    public void anAlbumEpisodeResumesAtItsSavedPosition() throws Exception {
        Intent intent = album();
        // Records episode 10101 at 30000 ms as the album's last video, so the player has to open
        // that episode at or past 30 s.
        new AlbumHistoryStore(context).updateLastVideo(101, 10101, 30000L);
        Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        waitReady();
        assertTrue(PlayerActivity.player.getCurrentPosition() >= 30000);
    }

    /**
     * Walks one album episode through subtitle words, the word menu, audio track, quality and next
     * episode, checking server requests and saved state at each step.
     */
    @Test
    public void albumEpisodeSwitchesQualityTrackAndEpisode() throws Exception {
        StandInServer server = StandInServer.get();
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, album()).setup().get();
        waitReady();
        // The first episode's high-quality HLS playlist and its ASS subtitle must both have been
        // requested from StandInServer.
        assertTrue(server.requests.contains("/hls/10101/high.m3u8"));
        assertTrue(server.requests.contains("/sub/10101.ass"));
        advance(1500);
        TextView line = (TextView) activity.findViewById(R.id.subtitle_line);
        assertEquals("How are you?", line.getText().toString());

        // Each word of the subtitle line is a ClickableSpan, so "How are you?" yields three spans
        // and index 2 is "you".
        Spanned spans = (Spanned) line.getText();
        ClickableSpan[] words = spans.getSpans(0, spans.length(), ClickableSpan.class);
        assertEquals(3, words.length);
        words[2].onClick(line);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // Album episodes are stored under type 2 and the key "albumId-videoId", here "101-10101";
        // the detail intent's host_file_id must equal that record's id, and the clicked word
        // becomes its lastDanci.
        SubtitleSegment played = new MediaFileDao(context).findByFileId(2, "101-10101");
        assertEquals(TranslateDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("you", detail.getStringExtra("query"));
        assertEquals(played.id, detail.getIntExtra("host_file_id", 0));
        assertEquals("you", played.lastDanci);
        // Opening the menu and then its word entry must start a screen with view_all set.
        activity.findViewById(R.id.menu_btn).performClick();
        activity.findViewById(R.id.menu_view_danci).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("view_all", false));
        PlayerActivity.player.setPlayWhenReady(true);

        // The audio track choice is polled for because the record's audioTrack pair is written
        // later; the wait ends once its second value is 1.
        activity.findViewById(R.id.menu_audio_track).performClick();
        waitFor(() -> {
            SubtitleSegment r = new MediaFileDao(context).findByFileId(2, "101-10101");
            return r != null && r.audioTrack != null && r.audioTrack.second == 1;
        });

        // Picking the quality dialog's first item must load the normal-quality playlist; after the
        // reload, track selection 1 must still have language "chi", so the earlier audio choice
        // carries over.
        activity.findViewById(R.id.quality_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        shadowOf(list).performItemClick(0);
        waitFor(() -> server.requests.contains("/hls/10101/nor.m3u8"));
        waitReady();
        assertEquals("chi", PlayerActivity.player.getCurrentTrackSelections().get(1).getSelectedFormat().language);

        // Next must request episode 10102 at the normal quality chosen just before.
        activity.findViewById(R.id.next_btn).performClick();
        waitFor(() -> server.requests.contains("/hls/10102/nor.m3u8"));
        waitReady();
    }
    /**
     * Writes the given SRT text and inserts a record for file "7", type 1, that points at it, then
     * opens the local video and waits for readiness, so the subtitle is present from the start
     * without the picker.
     */
    private PlayerActivity localWithSubtitle(String srt) throws Exception {
        File file = new File(context.getFilesDir(), "friends.srt");
        Files.write(file.toPath(), srt.getBytes("UTF-8"));
        new MediaFileDao(context).insert(new SubtitleSegment("7", 1, video.getPath(), video.getName(), file.getPath(), 1));
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, local()).setup().get();
        waitReady();
        return activity;
    }

    /** A finger on the picture near its top left corner, through the window as a user's would go. */
    private static void tap(View view) {
        // The event point is in window coordinates, 10 px right and down from the view's corner,
        // matching the space the root view dispatches in.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        // Advancing 50 ms between down and up keeps the looper clock in step with the up event's
        // time of time + 50.
        advance(50);
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
    }

    /**
     * Calls onKeyDown directly with a back key-down event, so the activity's own back handling
     * runs without going through key dispatch.
     */
    private static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * A single tap must toggle the control panel and keep playing; two taps 100 ms apart must then
     * pause. The 400 ms advances let pending tap timeouts run before each check.
     */
    @Test
    public void aTapOnThePictureTogglesTheControlsAndADoubleTapPauses() throws Exception {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, local()).setup().get();
        waitReady();
        View picture = activity.findViewById(R.id.player_view);
        View panel = activity.findViewById(R.id.control_panel);
        int shown = panel.getVisibility();
        tap(picture);
        advance(400);
        assertTrue(panel.getVisibility() != shown);
        assertTrue(PlayerActivity.player.getPlayWhenReady());
        tap(picture);
        advance(100);
        tap(picture);
        advance(400);
        assertFalse(PlayerActivity.player.getPlayWhenReady());
    }

    /**
     * The first back only hides the open menu and shows no toast. Reopening the menu and then
     * pausing and resuming hides it again, so the next back finds no menu and shows the
     * press-again-to-exit toast.
     */
    @Test
    public void backClosesTheMenuAndIsNotSwallowedAfterTheScreenHidItsMenu() throws Exception {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, local()).setup();
        PlayerActivity activity = controller.get();
        waitReady();
        View menu = activity.findViewById(R.id.menu_layout);
        activity.findViewById(R.id.menu_btn).performClick();
        // Cleared here so the toast count below covers only this back press.
        ShadowToast.reset();
        back(activity);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());
        activity.findViewById(R.id.menu_btn).performClick();
        controller.pause().resume();
        assertEquals(View.GONE, menu.getVisibility());
        back(activity);
        assertEquals(context.getString(R.string.press_more_tuichu), ShadowToast.getTextOfLatestToast());
    }

    /**
     * After 3.5 s the position label must begin with "00:03", minutes and seconds.
     */
    @Test
    public void theRunningTimeFollowsPlayback() throws Exception {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, local()).setup().get();
        waitReady();
        advance(3500);
        assertTrue(((TextView) activity.findViewById(R.id.position)).getText().toString().startsWith("00:03"));
    }

    /**
     * Cues at 2–4 s and 30–32 s; the bar's maximum equals the 600000 ms duration and its progress
     * follows playback in milliseconds.
     */
    @Test
    public void theSeekBarFollowsPlaybackAndDraggingItSeeks() throws Exception {
        PlayerActivity activity = localWithSubtitle("1\n00:00:02,000 --> 00:00:04,000\nHow are you?\n\n2\n00:00:30,000 --> 00:00:32,000\nFine.\n");
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seek_bar);
        advance(2000);
        assertEquals(600000, bar.getMax());
        assertTrue(bar.getProgress() >= 1000 && bar.getProgress() < 3000);
        // Calls the listener as a user drag with fromUser true; 30500 lies inside the second cue,
        // so after the seek the line must read "Fine.".
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30500, true);
        advance(200);
        assertTrue(PlayerActivity.player.getCurrentPosition() >= 30500 && PlayerActivity.player.getCurrentPosition() < 31500);
        assertEquals("Fine.", ((TextView) activity.findViewById(R.id.subtitle_line)).getText().toString());
    }

    /**
     * One cue from 1 s to 9 s holds "How are you, xyzzy?", giving spans where index 2 is "you" and
     * index 3 is "xyzzy". Both are clicked in order and each opens a detail screen, yet lastDanci
     * must stay "you".
     */
    @Test
    public void anUnknownWordIsNotKeptAsTheVideosLastWord() throws Exception {
        PlayerActivity activity = localWithSubtitle("1\n00:00:01,000 --> 00:00:09,000\nHow are you, xyzzy?\n");
        advance(1500);
        TextView line = (TextView) activity.findViewById(R.id.subtitle_line);
        ClickableSpan[] words = ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class);
        for (int i : new int[]{2, 3}) {
            words[i].onClick(line);
            // Each click starts the detail activity later, so the test waits for it and then pops
            // it, leaving the next wait to see only the next click's intent.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("you", new MediaFileDao(context).findByFileId(1, "7").lastDanci);
    }
}
