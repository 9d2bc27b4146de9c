/*
 * Robolectric tests of the slideshow, which casts a folder's photos one by one to a connected
 * receiver. Before each test three photos are written to Berlin, the app is started with that one
 * folder, the folder is opened, the route item is clicked, and the receiver's message list is
 * kept. After each test any running slideshow is stopped, the route item is clicked again and the
 * animator scale is restored. Each cast message names a photo by a uuid that CastChannel.imageList
 * maps back to an adapter item, and each tick moves the main looper's clock on by one interval of
 * one second.
 */
package com.brarorel.photocast;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity activity;
    private GridView photos;
    private List<String> received;

    /** Starts the app connected to the receiver, with a folder of three photos open. */
    @Before
    public void start() throws Exception {
        // The progress bar's animation ends at once, so that its frames do not move the clock on.
        ValueAnimator.setDurationScale(0);
        File berlin = new File(folder.getRoot(), "Berlin");
        // The default newest-first order puts a, b and c at positions 0, 1 and 2.
        TestHost.photo(berlin, "a.jpg", 0xCC3333, "2020:01:03 10:00:00", false);
        TestHost.photo(berlin, "b.jpg", 0x33AA55, "2020:01:02 10:00:00", false);
        TestHost.photo(berlin, "c.jpg", 0x3355CC, "2020:01:01 10:00:00", false);
        TestHost.device(folder.getRoot(), true);
        activity = TestHost.start(1).get();
        photos = TestHost.open(activity, 0);
        TestHost.clickMenuItem(activity, R.id.media_route_menu_item);
        // The receiver's messages land in this list in order, and castLast reads the last one.
        received = CastTest.session().receivedMessages;
    }

    @After
    public void stop() {
        if (TestHost.fragment(activity).isSlideshowRunning()) {
            TestHost.fragment(activity).stopSlideshow();
        }
        TestHost.clickMenuItem(activity, R.id.media_route_menu_item);
        // The scale is static, so it is put back for the tests that follow.
        ValueAnimator.setDurationScale(1);
    }

    /** Opens the slideshow dialog, checks its presets, chooses and starts. */
    private void startSlideshow(boolean presetBackward, int presetSeconds, boolean backward) throws Exception {
        TestHost.clickMenuItem(activity, R.id.slideshow_item);
        TestHost.settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(presetBackward, ((RadioButton) dialog.findViewById(R.id.slideshowBackward)).isChecked());
        assertEquals(!presetBackward, ((RadioButton) dialog.findViewById(R.id.slideshowForward)).isChecked());
        NumberPicker interval = (NumberPicker) dialog.findViewById(R.id.slideshowInterval);
        assertEquals(presetSeconds, interval.getValue());
        dialog.findViewById(backward ? R.id.slideshowBackward : R.id.slideshowForward).performClick();
        // An interval of one second makes each 1000 ms tick cast exactly one more photo.
        interval.setValue(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The position of the photo cast last. */
    private int castLast() throws Exception {
        // Each message is JSON whose image field holds the uuid of the photo cast.
        String uuid = new JSONObject(received.get(received.size() - 1)).getString("image");
        int position = 0;
        // Items are compared by identity, so the map must hold the very ImageMeta objects that the
        // adapter holds.
        while (photos.getAdapter().getItem(position) != CastChannel.imageList.get(uuid)) {
            position++;
        }
        return position;
    }

    private int tick() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return castLast();
    }

    private boolean highlighted(int position) {
        // A cell's tag is its image view, whose active flag marks the photo being cast.
        return ((SquareImageView) ((ViewGroup) photos.getChildAt(position)).getTag()).active;
    }

    private int playIcon() {
        return shadowOf(((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu()
                .findItem(R.id.slideshow_item).getIcon()).getCreatedFromResId();
    }

    @Test
    public void startsFromTheDialogAndCastsBackwardsWrappingUntilPaused() throws Exception {
        // On first use the dialog presets forward and 5 seconds; the test picks backward.
        startSlideshow(false, 5, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slideshowProgressBar).getVisibility());
        assertEquals(R.drawable.ic_action_pause, playIcon());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        assertEquals(0, castLast());
        // Going backward from 0 wraps to the last photo, 2, and then goes on to 1 and 0.
        assertEquals(2, tick());
        // The highlight follows the cast only after a little more looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(highlighted(2));
        assertFalse(highlighted(0));
        assertEquals(1, tick());
        assertEquals(0, tick());

        TestHost.clickMenuItem(activity, R.id.slideshow_item);
        TestHost.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.slideshowProgressBar).getVisibility());
        assertFalse(wakeLock.isHeld());
        assertEquals(R.drawable.ic_action_play, playIcon());
        int messages = received.size();
        // Five more seconds pass without a message, so the pause stopped the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(messages, received.size());

        // The dialog now presets backward and 1 second, the choices made at the last start.
        startSlideshow(true, 1, false);
    }

    @Test
    public void castsForwardsWrappingAndATappedPhotoComesNext() throws Exception {
        startSlideshow(false, 5, false);
        assertEquals(0, castLast());
        // Going forward runs 1, 2 and then wraps to 0.
        assertEquals(1, tick());
        assertEquals(2, tick());
        assertEquals(0, tick());

        int messages = received.size();
        // A tap during the slideshow sends nothing at once, and the tapped photo is cast at the
        // next tick.
        photos.performItemClick(photos.getChildAt(2), 2, 2);
        assertEquals(messages, received.size());
        assertEquals(2, tick());
    }

    @Test
    public void backDuringTheSlideshowAsksFirst() throws Exception {
        startSlideshow(false, 5, false);
        activity.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Declining keeps the slideshow running and the folder open.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.settle();
        assertTrue(TestHost.fragment(activity).isSlideshowRunning());
        assertEquals(View.VISIBLE, photos.getVisibility());

        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        assertFalse(TestHost.fragment(activity).isSlideshowRunning());
        assertEquals(View.VISIBLE, TestHost.fragment(activity).folderGridView.getVisibility());
    }
}
