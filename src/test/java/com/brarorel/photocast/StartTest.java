/*
 * Checks a first start with three photos in two folders: once the folder grid has its two cells,
 * the toolbar must be shown, the support action bar and the drawer layout must exist, and each
 * folder's cell must show its name and photo count.
 */
package com.brarorel.photocast;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startShowsToolbarDrawerAndOneCellPerFolder() throws Exception {
        File root = folder.getRoot();
        TestHost.photo(new File(root, "Berlin"), "a.jpg", 0xCC3333, "2020:01:01 10:00:00", false);
        TestHost.photo(new File(root, "Berlin"), "b.jpg", 0x33AA55, "2020:01:02 10:00:00", false);
        // Paris's one photo, dated 3 January 2020, is newer than both of Berlin's, so Paris is
        // expected in the first cell.
        TestHost.photo(new File(root, "Paris"), "c.jpg", 0x3355CC, "2020:01:03 10:00:00", false);
        TestHost.device(root, true);

        MainActivity activity = TestHost.start(2).get();
        GridView folders = (GridView) activity.findViewById(R.id.foldergridview);
        assertEquals(2, folders.getChildCount());

        assertTrue(activity.findViewById(R.id.my_toolbar).isShown());
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.result.getDrawerLayout());
        // The newest photo's folder first, as the default folder order asks.
        assertEquals("Paris", ((TextView) folders.getChildAt(0).findViewById(R.id.folderItemTextView)).getText().toString());
        // A count is written as a number followed by the word "items", so one photo reads as "1
        // items".
        assertEquals("1 items", ((TextView) folders.getChildAt(0).findViewById(R.id.folderItemTextViewCount)).getText().toString());
        assertEquals("Berlin", ((TextView) folders.getChildAt(1).findViewById(R.id.folderItemTextView)).getText().toString());
        assertEquals("2 items", ((TextView) folders.getChildAt(1).findViewById(R.id.folderItemTextViewCount)).getText().toString());
    }
}
