package start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.exoplayer2.TestSupport;
import com.google.android.exoplayer2.demo.activity.MainActivity;
import com.learn.languages.x.R;

import org.apache.ftpserver.FtpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import standin.StandInServer;

/**
 * Starts the app the way Android would, under Robolectric: the stand-in server and an FTP server
 * on 127.0.0.1, then MyApplication and MainActivity. Prints the tabs and saves a picture of the
 * main screen as target/main-screen.png. Native graphics can abort or hang when a background thread
 * (the covers' decoding) is the first to use bitmaps, so one small bitmap is used on this thread first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // 2 × 2 pixels × 4 bytes (ARGB_8888) = 16 bytes, exactly the buffer size.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(16));
        System.out.println("video and translation server: " + StandInServer.start());
        // Serves the stubs folder to anonymous users with no password. It returns the server and
        // its port.
        Object[] ftpServer = TestSupport.startFtpServer(new File("stubs").getAbsoluteFile(), "anonymous", null);
        FtpServer ftp = (FtpServer) ftpServer[0];
        System.out.println("FTP server (anonymous): 127.0.0.1:" + ftpServer[1]);

        TestSupport.wifiOn(RuntimeEnvironment.getApplication());
        TestSupport.listenServiceBindable(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("tab " + i + ": " + pager.getAdapter().getPageTitle(i));
        }
        // The grid lives on tab 1. If another tab is current, waiting for the grid or the covers
        // would never end.
        TestSupport.waitFor(() -> activity.findViewById(R.id.gridview).getVisibility() == View.VISIBLE || pager.getCurrentItem() != 1);
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // && binds tighter than ||, so the covers are only checked while tab 1 is current.
        TestSupport.waitFor(() -> pager.getCurrentItem() != 1 || grid.getChildCount() > 0 && coversShown(grid));
        View root = activity.getWindow().getDecorView();
        // visible() has laid out the decor view, so its width and height give the picture size.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target/main-screen.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("main screen: " + out.getAbsolutePath());
        ftp.stop();
    }

    /** Every cover in the grid is the downloaded picture, no longer the grey placeholder. */
    private static boolean coversShown(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A cover still loading is any drawable other than a BitmapDrawable.
            if (!(((ImageView) grid.getChildAt(i).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return true;
    }
}
