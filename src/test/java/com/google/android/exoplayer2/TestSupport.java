/*
 * Shared helpers for the Robolectric tests: a polling wait that keeps the main looper running,
 * tracking of started activities so they can be torn down, an in-process FTP server, and device
 * setup (empty database, bindable listen service, connected Wi-Fi). Tests start activities with
 * start() and call closeAll() in their @After, so the static list holds controllers only between
 * those two calls. waitFor() is how tests meet results produced on background threads, and it
 * fails the test if the condition never holds.
 */
package com.google.android.exoplayer2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.exoplayer2.prefs.AppDatabase;
import com.learn.languages.x.jcplayer.JcPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Waits for work the app does off the main thread, and sets up the device as the app finds it. */
public final class TestSupport {

    /**
     * Polls up to 500 times, idling the main looper and then sleeping 20 ms each time, so a
     * condition gets roughly 10 s (500 × 20 ms) plus idle time; the last idle runs callbacks
     * posted by the final background step before the assertion.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Static, so it spans every test in the JVM; it stays bounded only if each test class calls
     * closeAll() after its tests.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();

    /** Starts an activity that closeAll() ends. */
    public static <T extends android.app.Activity> T start(Class<T> type, android.content.Intent intent) {
        // setup() drives the activity through create, start, post-create and resume, so its views
        // are laid out when it is returned.
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Ends the activities start() began, so none outlives its test. */
    public static void closeAll() {
        for (org.robolectric.android.controller.ActivityController<?> controller : started) {
            // Runs the remaining lifecycle in order, so each activity's pause, stop and destroy
            // work is done before the next test.
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** An FTP server on 127.0.0.1 with one user whose home is the folder; its port is the second item. */
    public static Object[] startFtpServer(java.io.File home, String user, String password) throws Exception {
        org.apache.ftpserver.FtpServerFactory factory = new org.apache.ftpserver.FtpServerFactory();
        org.apache.ftpserver.listener.ListenerFactory listener = new org.apache.ftpserver.listener.ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the OS pick any free port; the bound port is read back from the listener
        // after start().
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        org.apache.ftpserver.usermanager.impl.BaseUser account = new org.apache.ftpserver.usermanager.impl.BaseUser();
        account.setName(user);
        account.setPassword(password);
        account.setHomeDirectory(home.getPath());
        // WritePermission lets the user change files on the server, not only read them.
        account.setAuthorities(java.util.Collections.singletonList(new org.apache.ftpserver.usermanager.impl.WritePermission()));
        factory.getUserManager().save(account);
        org.apache.ftpserver.FtpServer server = factory.createServer();
        server.start();
        // Callers cast the items: item 0 is the FtpServer to stop afterwards, item 1 the bound
        // port as an Integer.
        return new Object[]{server, factory.getListener("default").getPort()};
    }

    /** Empties the app's database, as on a new install (its connection outlives each test). */
    public static void clearDatabase(Context context) {
        for (String table : new String[]{AppDatabase.tableQuery, AppDatabase.tableRecord, AppDatabase.tableFile,
                AppDatabase.tableHistory, AppDatabase.tableLocalVideo}) {
            // A null where clause deletes every row of the table.
            AppDatabase.getInstance(context).getDatabase().delete(table, null, null);
        }
    }

    /** Lets activities bind the listen service, as the system would. */
    public static void listenServiceBindable(Context context) {
        JcPlayerService service = Robolectric.buildService(JcPlayerService.class).create().get();
        // Registers the service's binder for that component, so a bindService() call for it from
        // any activity connects to this instance.
        shadowOf((android.app.Application) context.getApplicationContext()).setComponentNameAndServiceForBindService(
                new ComponentName(context, JcPlayerService.class), service.onBind(null));
    }

    public static void wifiOn(Context context) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        // Set by reflection because newInstance takes no type name; code reading getTypeName()
        // then sees WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Makes this the active network, so connectivity checks in the app report a connected
        // Wi-Fi link.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }
}
