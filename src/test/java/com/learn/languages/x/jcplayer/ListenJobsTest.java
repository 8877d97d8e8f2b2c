/*
 * Robolectric tests of JcPlayerService and ListenWordDetailActivity. setUp gives one media file
 * two translated words, friend then coffee. The first test drives the service directly and reads
 * what it reports through a static PlaybackListener. The second binds the detail screen to a
 * service instance and checks that the screen follows it as the word changes and playback stops.
 */
package com.learn.languages.x.jcplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.a.TranslateApi;
import com.google.android.exoplayer2.bean.FanyiResult;
import com.google.android.exoplayer2.bean.FanyiResultFromEnToZh;
import com.google.android.exoplayer2.bean.SubtitleSegment;
import com.google.android.exoplayer2.prefs.FanyiResultStore;
import com.google.android.exoplayer2.prefs.MediaFileDao;
import com.learn.languages.x.R;

import static com.google.android.exoplayer2.TestSupport.waitFor;

import com.google.android.exoplayer2.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ListenJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Queries of the words the service announces, in order; the tests read the first and last
     * entries.
     */
    private final List<String> words = new ArrayList<>();
    private int fileId;
    /**
     * Each PlayStatus the service reports, so the last entry is the state after pause or stop.
     */
    private final List<JcPlayerService.PlayStatus> states = new ArrayList<>();
    private final PlaybackListener listener = new PlaybackListener() {
        @Override
        public void onWordChanged(FanyiResultFromEnToZh result) {
            words.add(result.query);
        }

        @Override
        public void onStateChanged(JcPlayerService.PlayStatus status) {
            states.add(status);
        }

        // Nickname changes are not checked by these tests.
        @Override
        public void onNickNameChanged(String nickName) {
        }
    };

    @Before
    public void setUp() throws Exception {
        // Each test starts from an empty database, so the last listened word stored by one test
        // cannot change which word another test loads first.
        TestSupport.clearDatabase(context);
        StandInServer.start();
        // Every source reports a 500 ms duration and no preparation delay to the shadow player, so
        // playback can reach Play without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        SubtitleSegment file = new SubtitleSegment("9", 1, "/sdcard/friends.mp4", "friends.mp4", null, 1);
        new MediaFileDao(context).insert(file);
        // The id is read only after insert, so insert must fill in file.id.
        fileId = file.id;
        // The order of these two calls is the word order the tests expect: friend first, coffee
        // after it.
        TranslateApi.translate(true, context, "friend", "en", "zh", 1, fileId, "1");
        TranslateApi.translate(true, context, "coffee", "en", "zh", 1, fileId, "2");
    }


    @Test
    public void serviceReadsAFilesWordsAloudAndFollowsTheControls() throws Exception {
        // The capture path points at a picture that is never created, so the service must still
        // announce the word and play when the picture is missing.
        new FanyiResultStore(context).updateCapturePath("friend", new File(context.getFilesDir(), "gone.jpg").getPath());
        JcPlayerService service = Robolectric.buildService(JcPlayerService.class).create().get();
        // The listener is registered statically on the service, which is why it is removed again
        // at the end.
        JcPlayerService.addListener(listener);
        // words.get(0) is read with no wait, so loadLesson must announce the first word before it
        // returns; only reaching Play needs waitFor.
        service.loadLesson(fileId);
        assertEquals("friend", words.get(0));
        waitFor(() -> service.getPlayStatus() == JcPlayerService.PlayStatus.Play);
        assertTrue(new File(context.getFilesDir(), "m/f.m").length() > 0);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 131 is the id the playing notification is looked up under; after stop the same lookup
        // must give null.
        assertNotNull(shadowOf(notifications).getNotification(131));

        service.nextWord(false);
        assertEquals("coffee", words.get(words.size() - 1));
        // The DAO keeps coffee as this file's last listened word, and the reload at the end
        // depends on it.
        assertEquals("coffee", new MediaFileDao(context).getListenLastWord(fileId));

        service.pause();
        assertEquals(JcPlayerService.PlayStatus.Pause, states.get(states.size() - 1));
        service.stop();
        assertEquals(JcPlayerService.PlayStatus.Stop, states.get(states.size() - 1));
        assertNull(shadowOf(notifications).getNotification(131));

        words.clear();
        service.loadLesson(fileId);
        // Once words is cleared, a reload starts at the stored coffee rather than at friend.
        assertEquals("coffee", words.get(0));
        JcPlayerService.removeListener(listener);
    }

    @Test
    public void detailScreenShowsTheWordAndFollowsTheService() throws Exception {
        List<FanyiResult> saved = new ArrayList<>();
        FanyiResultStore store = new FanyiResultStore(context);
        // saved is filled with this file's words, so saved.get(0).dbID is friend's, the word the
        // screen opens on.
        store.loadWordsByHostAll(saved, "en", "zh", 1, fileId);
        // Friend gets a capture path and coffee none, which is what the VISIBLE and then GONE
        // checks on video_capture_layout rely on.
        store.updateCapturePath("friend", new File(context.getFilesDir(), "friend.jpg").getPath());
        JcPlayerService service = Robolectric.buildService(JcPlayerService.class).create().get();
        // The activity's bind request receives this service's binder, so the screen and the test
        // drive the same instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(context, JcPlayerService.class), service.onBind(null));
        Activity activity = Robolectric.buildActivity(ListenWordDetailActivity.class,
                new Intent().putExtra("fanyi_result", saved.get(0).dbID)).setup().get();
        // Idling the main looper runs the work the screen posted before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) activity.findViewById(R.id.title_text)).getText().toString().startsWith("friend"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_capture_layout).getVisibility());
        service.loadLesson(fileId);
        service.nextWord(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) activity.findViewById(R.id.title_text)).getText().toString().startsWith("coffee"));
        assertEquals(View.GONE, activity.findViewById(R.id.video_capture_layout).getVisibility());
        service.stop();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping the service makes the detail screen finish.
        assertTrue(activity.isFinishing());
    }
}
