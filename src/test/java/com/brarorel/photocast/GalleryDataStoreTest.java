/*
 * Plain JUnit test of how GalleryDataStore sizes folders and fills their slots. addFolder creates
 * a folder of placeholder slots that carry the given thumbnail, and addImage with an index fills
 * one slot. addImage without an index puts a photo into the folder its folderName names, creating
 * that folder if needed. The test also checks growing and shrinking a folder and the order of
 * folders.
 */
package com.brarorel.photocast;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class GalleryDataStoreTest {

    private static ImageMeta photo(String folder, String name) {
        ImageMeta photo = new ImageMeta();
        photo.folderName = folder;
        photo.displayName = name;
        return photo;
    }

    @Test
    public void addFolderSizesTheFolderAndPagesFillItsSlots() {
        GalleryDataStore store = new GalleryDataStore();
        store.addFolder("Alps", 3, "thumb");
        assertEquals("thumb", store.getItem(0).get(0).thumbImageUri);
        assertEquals(3, store.getItem(0).size());

        ImageMeta first = photo("Alps", "a");
        store.addImage(first, 0);
        store.addImage(photo("Alps", "c"), 2);
        // Growing keeps the photos there at the front.
        store.addFolder("Alps", 4, "thumb");
        assertSame(first, store.getItem(0).get(0));
        assertEquals(4, store.getItem(0).size());
        // Shrinking starts the folder afresh.
        store.addFolder("Alps", 2, "thumb");
        // Slot 0 is a placeholder again, with no display name.
        assertNull(store.getItem(0).get(0).displayName);
        assertEquals(2, store.getItem(0).size());

        store.addImage(photo("Lakes", "d"));
        store.addImage(photo("Lakes", "e"), 1);
        List<String> folders = Arrays.asList(store.getFolderName(0), store.getFolderName(1));
        // Folders keep the order in which they were first added.
        assertEquals(Arrays.asList("Alps", "Lakes"), folders);
        assertEquals("e", store.getItem(1).get(1).displayName);
    }
}
