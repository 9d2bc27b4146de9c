/*
 * Robolectric tests of casting from an open folder of three photos. Each test toggles a cast
 * session through the menu's route item, then checks the JSON messages the session received and
 * the answers of the local image server on port 15698. The tests cover message fields and reused
 * uuids, scaling, quality and EXIF rotation of the served JPEGs, a server that failed to bind and
 * retries on the next session, view modes synced both ways, and taps made while disconnected. The
 * cast context and CastChannel's server field are static, so their state carries from one test to
 * the next.
 */
package com.brarorel.photocast;

import android.media.ExifInterface;
import android.preference.PreferenceManager;
import android.widget.GridView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity activity;
    private GridView photos;

    /** Starts the app with a folder of photos open: two small ones, the second taken sideways, then a large one. */
    @Before
    public void start() throws Exception {
        // Tests tap positions 0, 1 and 2 and expect the small a.jpg, the sideways b.jpg and
        // large.jpg, as their size asserts show.
        File berlin = new File(folder.getRoot(), "Berlin");
        TestHost.photo(berlin, "a.jpg", 0xCC3333, "2020:01:03 10:00:00", true);
        TestHost.photo(berlin, "b.jpg", 0x33AA55, "2020:01:02 10:00:00", false);
        // 2600 pixels wide, so serving it needs a downscale; the test below expects 1300 by 500.
        BufferedImage large = new BufferedImage(2600, 1000, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 2600; x++) {
            for (int y = 0; y < 1000; y++) {
                large.setRGB(x, y, (x * 31 + y * 17) * 2654435761L % 0xFFFFFF > 0x7FFFFF ? 0xFFFFFF : x * y);
            }
        }
        ImageIO.write(large, "jpg", new File(berlin, "large.jpg"));
        // Only the EXIF tag marks b.jpg as turned 90 degrees, and the served copy is expected to
        // be 48 wide and 64 tall.
        ExifInterface exif = new ExifInterface(new File(berlin, "b.jpg").getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        new File(berlin, "large.jpg").setLastModified(1000);
        TestHost.device(folder.getRoot(), true);

        activity = TestHost.start(1).get();
        photos = TestHost.open(activity, 0);
    }

    @After
    public void stop() {
        // Disconnects any session a test left open, because the cast context is a shared instance
        // that outlives the test.
        if (session() != null) {
            clickCastButton();
        }
    }

    static CastSession session() {
        return CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager().getCurrentCastSession();
    }

    private void clickCastButton() {
        TestHost.clickMenuItem(activity, R.id.media_route_menu_item);
    }

    /**
     * Returns the newest message the session received after the tap. With no connected session,
     * session() is null and the call throws.
     */
    private JSONObject tap(int position) throws Exception {
        photos.performItemClick(photos.getChildAt(position), position, position);
        List<String> received = session().receivedMessages;
        return new JSONObject(received.get(received.size() - 1));
    }

    private static HttpURLConnection get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getResponseCode sends the request without throwing on a 404, so callers can still check
        // error codes.
        connection.getResponseCode();
        return connection;
    }

    private static byte[] body(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            // The loop ends when read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** How many of this process's file descriptors are open on a file under root. */
    private static int openDescriptors(File root) throws Exception {
        int open = 0;
        // Each entry in /proc/self/fd is a link that resolves to the file it has open, which is
        // why canonical paths are compared.
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            if (descriptor.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                open++;
            }
        }
        return open;
    }

    @Test
    public void castButtonConnectsAndATappedPhotoIsShownFromTheImageServer() throws Exception {
        clickCastButton();
        CastSession session = session();
        assertTrue(session.isConnected());
        // The first message after connecting is the baseImageUrl command.
        assertEquals("baseImageUrl", new JSONObject(session.receivedMessages.get(0)).getString("command"));

        JSONObject image = tap(0);
        assertEquals("image", image.getString("command"));
        String uuid = image.getString("image");
        // The image URL is the server address followed by the photo's uuid.
        assertEquals("http://127.0.0.1:15698/" + uuid, image.getString("url"));
        assertEquals(android.os.Build.MODEL, image.getString("from"));
        assertEquals(52.5, image.getDouble("latitude"), 0.001);
        assertEquals(13.4, image.getDouble("longitude"), 0.001);
        assertEquals(((ImageMeta) photos.getAdapter().getItem(0)).date.longValue(), image.getLong("date"));
        tap(1);
        // Tapping the same photo again after another one reuses its uuid instead of issuing a new
        // one.
        assertEquals(uuid, tap(0).getString("image"));

        HttpURLConnection connection = get(image.getString("url"));
        assertEquals(200, connection.getResponseCode());
        assertEquals("image/jpeg", connection.getContentType());
        // The small photo comes back 64 wide, and an unknown path gets 404.
        assertEquals(64, ImageIO.read(new ByteArrayInputStream(body(connection))).getWidth());
        assertEquals(404, get("http://127.0.0.1:15698/unknown").getResponseCode());

        clickCastButton();
        assertNull(session());
        // The session object kept from before reports disconnected after the second click.
        assertFalse(session.isConnected());
    }

    @Test
    public void imageServerFitsLargePhotosAtTheChosenQuality() throws Exception {
        int[] sizes = new int[2];
        String[] qualities = {"95", "10"};
        // Quality is set before each connect, and the large photo is fetched first at 95, then at
        // 10.
        for (int i = 0; i < 2; i++) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString(activity.getString(R.string.pref_img_quality_key), qualities[i]).commit();
            clickCastButton();
            byte[] jpeg = body(get(tap(2).getString("url")));
            BufferedImage served = ImageIO.read(new ByteArrayInputStream(jpeg));
            // Decoded at the power of two that keeps it at least 1280 wide: half of 2600.
            assertEquals(1300, served.getWidth());
            assertEquals(500, served.getHeight());
            sizes[i] = jpeg.length;
            clickCastButton();
        }
        // The JPEG at quality 95 must be more than twice the size of the one at 10.
        assertTrue(sizes[0] > 2 * sizes[1]);

        // A photo taken sideways is turned as its EXIF orientation says.
        clickCastButton();
        BufferedImage turned = ImageIO.read(new ByteArrayInputStream(body(get(tap(1).getString("url")))));
        assertEquals(48, turned.getWidth());
        assertEquals(64, turned.getHeight());
        // The server leaves no stream open on the photos it read.
        assertEquals(0, openDescriptors(folder.getRoot()));
    }

    @Test
    public void imageServerThatCouldNotStartStartsWithTheNextSession() throws Exception {
        // As on a fresh start, no server yet; then another program holds the port for one session.
        Field httpd = CastChannel.class.getDeclaredField("mHttpd");
        httpd.setAccessible(true);
        if (httpd.get(null) != null) {
            ((ImageHttpd) httpd.get(null)).stop();
            httpd.set(null, null);
        }
        // While this socket holds port 15698, one connect and one disconnect run with the server
        // unable to bind. The port is freed when the try block ends.
        try (ServerSocket other = new ServerSocket(15698)) {
            clickCastButton();
            clickCastButton();
        }
        clickCastButton();
        // The third click connects again, and this time the server must answer.
        assertEquals(200, get(tap(0).getString("url")).getResponseCode());
    }

    @Test
    public void viewModesGoBothWaysBetweenSpinnerAndReceiver() throws Exception {
        clickCastButton();
        CastSession session = session();
        // Spinner index 2 corresponds to fullscreenView, the same as views[2].
        activity.getSupportActionBar().setSelectedNavigationItem(2);
        TestHost.settle();
        JSONObject switchView = new JSONObject(session.receivedMessages.get(session.receivedMessages.size() - 1));
        assertEquals("switchView", switchView.getString("command"));
        assertEquals("fullscreenView", switchView.getString("view"));

        PhotoCastApp app = (PhotoCastApp) activity.getApplication();
        String[] views = {"stackView", "magazineView", "fullscreenView", "geoView"};
        // Going from geoView down to stackView, each receiver message must set the mode, and a
        // following nextView must leave it unchanged.
        for (int i = 3; i >= 0; i--) {
            session.sendMessageFromReceiver("urn:x-cast:com.brarorel.HelloCast", views[i]);
            TestHost.settle();
            assertEquals(views[i], app.getmCurrentViewMode());
            session.sendMessageFromReceiver("urn:x-cast:com.brarorel.HelloCast", "nextView");
            TestHost.settle();
            assertEquals(views[i], app.getmCurrentViewMode());
        }
    }

    @Test
    public void notConnectedATappedPhotoSendsNothingButBecomesCurrent() throws Exception {
        assertNull(session());
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        String uuid = ((PhotoCastApp) activity.getApplication()).mCurrentUuid;
        assertNotNull(uuid);
        // Even with no session, the tapped photo is stored in CastChannel's static image list
        // under the new current uuid.
        assertEquals(photos.getAdapter().getItem(1), CastChannel.imageList.get(uuid));
        clickCastButton();
        // Connecting afterwards sends just the one greeting message and not the photo tapped
        // earlier.
        assertEquals(1, session().receivedMessages.size());
    }
}
