package com.brarorel.photocast;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on the Robolectric host with the photos under -Dphotos=FOLDER (each subfolder a
 * folder of the phone) and writes a PNG of its window to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // The photos property has to be set; without it new File(null) throws a
        // NullPointerException. The permission is granted up front, so the app scans at once and
        // asks nothing.
        TestHost.device(new File(System.getProperty("photos")), true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the work the app posted while scanning and loading run before the window is drawn.
        TestHost.settle();

        View window = activity.getWindow().getDecorView();
        // Sized from the decor view as laid out for the configured qualifiers: 360 by 640 dp at
        // xhdpi, so 720 by 1280 pixels.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect on it.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
