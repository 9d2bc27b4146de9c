package com.brarorel.photocast;

import android.Manifest;
import android.content.Context;
import android.media.ExifInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the tests: photos made on disk, the media store stand-in pointed at them, the
 * phone on Wi-Fi at 127.0.0.1, the start of MainActivity as a device does it, and waiting while the
 * main looper runs.
 */
public class TestHost {
    /**
     * The activities started since the last call to device, which pauses them.
     */
    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /** A JPEG of one colour; date "yyyy:MM:dd HH:mm:ss" and GPS, where given, go into its EXIF. */
    public static File photo(File folder, String name, int rgb, String date, boolean gps) throws IOException {
        // The folder may already exist when several photos share it.
        folder.mkdirs();
        // 64 by 48 pixels; the folder cover test relies on the width of 64.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(folder, name);
        // ImageIO writes no EXIF; ExifInterface adds it to the file afterwards.
        ImageIO.write(image, "jpg", file);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, date);
        if (gps) {
            // Degrees, minutes and seconds as rationals: 52 degrees 30 minutes north is 52.5, 13
            // degrees 24 minutes east is 13.4.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "52/1,30/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "13/1,24/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        }
        // Without this the attributes set above are never written to the file.
        exif.saveAttributes();
        return file;
    }

    /**
     * The device: the media store stand-in pointed at root, the phone on Wi-Fi at 127.0.0.1, and
     * Picasso's provider looked up, as a device does at start. The activities that earlier tests
     * started are paused first.
     */
    public static void device(File root, boolean storagePermission) throws IOException {
        // The cast framework outlives a test, as it outlives an activity: earlier tests' activities leave it.
        for (ActivityController<MainActivity> controller : started) {
            // Pausing an earlier test's activity lets it leave the shared cast framework.
            controller.pause();
        }
        started.clear();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // AsyncTasks run inline when executed, so their work is done before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // The root has to be set before the provider is created under the media store's authority
        // "media".
        MediaProvider.root = root;
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        if (storagePermission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // Only the lookup is wanted; the client is closed at once.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.brarorel.photocast.com.squareup.picasso").close();
    }

    /** Starts MainActivity, its first-run tutorial and this version's changelog seen, and waits until its folder grid shows the folders. */
    public static ActivityController<MainActivity> start(final int folders) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A tap sequence of 1 and the current version as changelog version mark the tutorial and
        // changelog seen, so no dialog covers the grid.
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putInt("tapsequence", 1).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("changelogVersion", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName).commit();
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        // The result is not checked: after ten seconds start returns whatever the grid shows, and
        // the caller's own asserts catch a wrong count.
        idleUntil(() -> fragment(controller.get()).folderGridView.getChildCount() == folders);
        return controller;
    }

    /** Taps the folder at position and waits until its photos show. */
    public static GridView open(MainActivity activity, int position) throws Exception {
        GridView folders = fragment(activity).folderGridView;
        // The position doubles as the item id.
        folders.performItemClick(folders.getChildAt(position), position, position);
        final GridView photos = fragment(activity).gridView;
        // Waits until every adapter item has a cell; with an empty adapter this holds at once.
        idleUntil(() -> photos.getChildCount() == photos.getAdapter().getCount());
        return photos;
    }

    /** Clicks the item of the toolbar's menu, as a user does. */
    public static void clickMenuItem(MainActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /** Swipes down on the folder grid: its refresh layout calls its listener. */
    public static void swipeToRefresh(MainActivity activity) throws Exception {
        // Reaches the private mListener field by reflection and calls it directly, so no spinner
        // is shown. Renaming the field breaks this.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.folderswiperefresh))).onRefresh();
    }

    public static GridviewFragment fragment(MainActivity activity) {
        return (GridviewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gridviewFragment);
    }

    /** Runs the main looper for a second, so that what the app posted has run. */
    public static void settle() throws Exception {
        // Twenty rounds of 50 ms is one second of looper time; the real 20 ms sleeps give other
        // threads time to post results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until done answers true, for ten seconds at most; answers done's last word. */
    public static boolean idleUntil(Callable<Boolean> done) throws Exception {
        // The ten seconds are wall-clock time, while each round moves the looper on by 50 ms.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        // One last check after the time is up, so a condition met in the last round still answers
        // true.
        return done.call();
    }
}
