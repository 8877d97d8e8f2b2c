/*
 * Robolectric tests of the FTP features against a local Apache FtpServer: logging in through
 * FtpServerFragment, browsing folders in FtpFilesActivity, opening a remote video in
 * PlayerActivity, and downloading through FtpDownloader with its notification and local-video
 * record. setUp builds the server's home folder with a 300000-byte video and a shows/notes.txt
 * subfolder, resets FtpClient and reports Wi-Fi as connected; tearDown stops the server. Tests
 * that skip the login screen create the shared FtpClient themselves before use, and asynchronous
 * results are awaited with waitFor.
 */
package com.google.android.exoplayer2.demo.activity;

import static com.google.android.exoplayer2.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.TestSupport;
import com.google.android.exoplayer2.bean.LocalVideo;
import com.google.android.exoplayer2.prefs.LocalVideoDao;
import com.google.android.exoplayer2.util.FtpClient;
import com.google.android.exoplayer2.util.FtpDownloader;
import com.learn.languages.x.R;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FtpJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private FtpServer server;
    private int port;
    /**
     * Kept as a field so download assertions can compare the received bytes and length with what
     * the server holds.
     */
    private final byte[] video = new byte[300_000];

    @Before
    public void setUp() throws Exception {
        TestSupport.clearDatabase(context);
        File home = Files.createTempDirectory("ftp").toFile();
        // Seed 7 makes the content the same on every run.
        new Random(7).nextBytes(video);
        // A CR LF pair every 97 bytes: a transfer in FTP ASCII mode could rewrite these line
        // endings, so the byte-for-byte comparison after download catches a non-binary transfer.
        for (int i = 0; i < video.length; i += 97) {
            video[i] = '\r';
            video[i + 1] = '\n';
        }
        Files.write(new File(home, "friends.mp4").toPath(), video);
        new File(home, "shows").mkdir();
        Files.write(new File(home, "shows/notes.txt").toPath(), "hi".getBytes());
        Object[] ftp = TestSupport.startFtpServer(home, "pc", "secret");
        server = (FtpServer) ftp[0];
        port = (Integer) ftp[1];
        // Resets FtpClient's shared state before any test creates or connects a client.
        FtpClient.reset();
        TestSupport.wifiOn(context);
    }

    @After
    public void tearDown() {
        // Each test starts a new server on a new port, so the one from this test is stopped here.
        server.stop();
    }

    /**
     * Logs in on the server's own port; the overload takes the port as text so invalid values can
     * be typed.
     */
    private FragmentActivity login(String password) throws Exception {
        return login(String.valueOf(port), password);
    }

    private FragmentActivity login(String port, String password) throws Exception {
        // A bare FragmentActivity hosts the fragment, and commitNow() attaches it synchronously so
        // its fields can be found right away.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FtpServerFragment fragment = new FtpServerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ((EditText) host.findViewById(R.id.edit_ftp_server)).setText("127.0.0.1");
        ((EditText) host.findViewById(R.id.edit_ftp_port)).setText(port);
        ((EditText) host.findViewById(R.id.username)).setText("pc");
        ((EditText) host.findViewById(R.id.password)).setText(password);
        // The outcome arrives later, so callers wait for the toast rather than checking right
        // after the click.
        host.findViewById(R.id.connect).performClick();
        return host;
    }

    @Test
    public void loginRefusesAWrongPasswordAndOpensTheFilesWithTheRightOne() throws Exception {
        // A wrong password gets the account error toast, which is distinct from the connection
        // failure toast checked next.
        login("wrong");
        waitFor(() -> context.getString(R.string.ftp_login_account_error).equals(ShadowToast.getTextOfLatestToast()));
        // Binding port 0 and then closing the socket yields a port with nothing listening, so the
        // connection is refused and the failure toast appears.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int nobody = closed.getLocalPort();
        closed.close();
        login(String.valueOf(nobody), "secret");
        waitFor(() -> context.getString(R.string.ftp_login_faild).equals(ShadowToast.getTextOfLatestToast()));
        FragmentActivity host = login("secret");
        waitFor(() -> context.getString(R.string.ftp_login_suc).equals(ShadowToast.getTextOfLatestToast()));
        // A successful login starts FtpFilesActivity with the server address as an extra.
        Intent files = shadowOf(host).getNextStartedActivity();
        assertEquals(FtpFilesActivity.class.getName(), files.getComponent().getClassName());
        assertEquals("127.0.0.1", files.getStringExtra("ftp_server"));
    }

    @Test
    public void aPortOutOfRangeFailsAndALoginEndingAfterTheScreenLeftIsDropped() throws Exception {
        // 99999999999 overflows an int and is above 65535, and must still end in the failure
        // toast.
        login("99999999999", "secret");
        waitFor(() -> context.getString(R.string.ftp_login_faild).equals(ShadowToast.getTextOfLatestToast()));
        FragmentActivity host = login("secret");
        // Removes the fragment while its login is still in progress.
        host.getSupportFragmentManager().beginTransaction().remove(host.getSupportFragmentManager().getFragments().get(0)).commitNow();
        // Clears earlier toasts so the count below covers only what happens after removal.
        ShadowToast.reset();
        // The test takes a non-null view client as the sign that the login finished; the sleep and
        // idle then let any callback posted to the main thread run before asserting that nothing
        // was shown or started.
        waitFor(() -> FtpClient.getInstance().getViewClient() != null);
        Thread.sleep(100);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void foldersAreEnteredAndLeftAndAVideoOpensThePlayer() throws Exception {
        // FtpFilesActivity is opened with only the server address, so the shared client is
        // connected first.
        FtpClient.create(context, "127.0.0.1", port, "pc", "secret").connect(false, null);
        FtpFilesActivity activity = Robolectric.buildActivity(FtpFilesActivity.class,
                new Intent().putExtra("ftp_server", "127.0.0.1")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The root lists two entries with friends.mp4 at position 0, so the shows folder is at
        // position 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("friends.mp4", name(list, 0));
        row(list, 1).performClick();
        // Inside shows the list again has two rows, with notes.txt second.
        waitFor(() -> list.getAdapter().getCount() == 2 && "notes.txt".equals(name(list, 1)));
        // Back goes up to the root listing, where friends.mp4 is first again.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> "friends.mp4".equals(name(list, 0)));
        row(list, 0).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("ftp://127.0.0.1/friends.mp4", player.getData().toString());
        assertEquals(3, player.getIntExtra("video_type", 0));
        assertEquals(video.length, player.getLongExtra("ftp_file_length", 0));

        PlayerActivity.player = null;
        // Built from the exact intent the list produced; the player is expected to offer a
        // download for this remote video.
        PlayerActivity playing = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
        PlayerJobsTest.waitReady();
        assertEquals(android.view.View.VISIBLE, playing.findViewById(R.id.download_btn).getVisibility());
    }

    /**
     * getView with a null convertView inflates a new row on each call, so the row reflects the
     * adapter's current data.
     */
    private static android.view.View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void downloadWritesTheFileRecordsItEndsItsNotificationAndShowsInTheLocalTab() throws Exception {
        // Makes the listen service bindable before MainActivity starts.
        TestSupport.listenServiceBindable(context);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((android.support.v4.view.ViewPager) main.get().findViewById(R.id.view_pager)).setCurrentItem(0);
        ListView videos = (ListView) main.get().findViewById(R.id.list);
        waitFor(() -> videos.getAdapter() != null);
        // Paused during the download so that resume() later shows the local tab after the file has
        // arrived.
        main.pause();
        // Creates the shared client without connecting; the download is started right after.
        FtpClient.create(context, "127.0.0.1", port, "pc", "secret");
        FtpDownloader.getInstance(context).download("/friends.mp4", video.length);
        File local = new File(context.getExternalFilesDir("ftp"), "friends.mp4");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String done = context.getString(R.string.download_finish_title, "friends.mp4");
        // The download counts as done when its finish notification exists and FLAG_ONGOING_EVENT
        // is cleared on it.
        waitFor(() -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if (done.equals(shadowOf(n).getContentTitle().toString())) {
                    return (n.flags & Notification.FLAG_ONGOING_EVENT) == 0;
                }
            }
            return false;
        });
        LocalVideoDao dao = new LocalVideoDao(context);
        // Waits until the local-video row records the full 300000 bytes.
        waitFor(() -> {
            LocalVideo v = dao.findByPath(local.getPath());
            return v != null && v.fileSize == video.length;
        });
        // Exact byte match, including every CR LF pair, and the row keeps the remote path.
        assertArrayEquals(video, Files.readAllBytes(local.toPath()));
        assertEquals("/friends.mp4", dao.findByPath(local.getPath()).remotePath);
        main.resume();
        assertEquals(android.view.View.VISIBLE, videos.getVisibility());
        // After resume the local tab lists the one downloaded video.
        assertEquals(1, videos.getAdapter().getCount());
        main.pause().stop().destroy();
    }

    @Test
    public void aFailedDownloadTakesItsNotificationAway() throws Exception {
        FtpClient.create(context, "127.0.0.1", port, "pc", "secret");
        // No such file exists on the server, so this download fails.
        FtpDownloader.getInstance(context).download("/gone.mp4", video.length);
        File local = new File(context.getExternalFilesDir("ftp"), "gone.mp4");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The local file appearing marks that the attempt has started; after the failure no
        // notification may remain.
        waitFor(local::exists);
        waitFor(() -> shadowOf(manager).getAllNotifications().isEmpty());
    }
}
