package com.brarorel.photocast;

import android.Manifest;
import android.content.Context;
import android.media.ExifInterface;
import android.os.Looper;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the tests: photos made on disk, the media store stand-in pointed at them, the
 * start of MainActivity as a device does it, and waiting while the main looper runs.
 */
public class TestHost {

    /** A JPEG of one colour; date "yyyy:MM:dd HH:mm:ss" and GPS, where given, go into its EXIF. */
    public static File photo(File folder, String name, int rgb, String date, boolean gps) throws IOException {
        folder.mkdirs();
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(folder, name);
        ImageIO.write(image, "jpg", file);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, date);
        if (gps) {
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "52/1,30/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "13/1,24/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        }
        exif.saveAttributes();
        return file;
    }

    /**
     * Points the media store stand-in at root and looks up Picasso's provider, as a device does at
     * start; the first-run tutorial counts as seen.
     */
    public static void device(File root, boolean storagePermission) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putInt("tapsequence", 1).commit();
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        MediaProvider.root = root;
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        if (storagePermission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.brarorel.photocast.com.squareup.picasso");
    }

    /** Starts MainActivity and waits until its folder grid shows the folders. */
    public static ActivityController<MainActivity> start(final int folders) throws Exception {
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> fragment(controller.get()).folderGridView.getChildCount() == folders);
        return controller;
    }

    public static GridviewFragment fragment(MainActivity activity) {
        return (GridviewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gridviewFragment);
    }

    /** Runs the main looper for a second, so that what the app posted has run. */
    public static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until done answers true, for ten seconds at most; answers done's last word. */
    public static boolean idleUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return done.call();
    }
}
