/*
 * Groups ImageMeta by folder name and keeps the folders in the order they were first seen.
 * folderLink maps adapter positions to names, and folders maps names to lists. addFolder sizes a
 * folder's list to an expected count, padded with placeholder entries. addImage either appends an
 * image or places it at a given index.
 */
package com.brarorel.photocast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class GalleryDataStore {
    private HashMap<String,ArrayList<ImageMeta>> folders;
    private ArrayList<String> folderLink;

    public GalleryDataStore() {
        folders = new HashMap<>();
        folderLink = new ArrayList<>();
    }

    public void addFolder(String folderName, int itemCount, String thumbUrl) {
        ArrayList<ImageMeta> items;
        if(folders.containsKey(folderName)) {
            if(folders.get(folderName).size() > itemCount) {
                // When the folder shrinks, all existing entries are dropped. With nCopies, every
                // slot refers to one shared placeholder ImageMeta object.
                items = new ArrayList<ImageMeta>(Collections.nCopies(itemCount, new ImageMeta()));
            } else {
                // When the folder grows, existing entries stay at the front and are padded to
                // itemCount: 3 existing and itemCount 5 keep the 3 and add 2 placeholders.
                items = new ArrayList<ImageMeta>(Collections.nCopies(itemCount - folders.get(folderName).size(), new ImageMeta()));
                items.addAll(0,folders.get(folderName));
            }

        } else {
            items = new ArrayList<ImageMeta>(Collections.nCopies(itemCount, new ImageMeta()));
            folderLink.add(folderName);
            ImageMeta imageMeta = new ImageMeta();
            imageMeta.thumbImageUri = thumbUrl;
            imageMeta.folderName = folderName;
            // Slot 0 of a new folder holds its thumbnail entry, so itemCount must be at least 1.
            items.set(0, imageMeta);
        }
        folders.put(folderName, items);
    }

    public void addImage(ImageMeta imageMeta) {
        if(!folders.containsKey(imageMeta.folderName)) {
            folders.put(imageMeta.folderName, new ArrayList<ImageMeta>());
            folderLink.add(imageMeta.folderName);
        }
        folders.get(imageMeta.folderName).add(imageMeta);
    }

    public void addImage(ImageMeta imageMeta, int key) {
        if(!folders.containsKey(imageMeta.folderName)) {
            folders.put(imageMeta.folderName, new ArrayList<ImageMeta>());
            folderLink.add(imageMeta.folderName);
        }
        // Replaces the slot when the index exists; otherwise inserts, which List.add allows only
        // for key equal to the current size.
        if(folders.get(imageMeta.folderName).size() > key) {
            folders.get(imageMeta.folderName).set(key, imageMeta);
        } else {
            folders.get(imageMeta.folderName).add(key, imageMeta);
        }
    }

    public int getCount() {
        return folderLink.size();
    }
    public ArrayList<ImageMeta> getItem(int key) {
        // Translates the position to a folder name, then the name to its list.
        return folders.get(folderLink.get(key));
    }
    public String getFolderName(int position) {
        return folderLink.get(position);
    }
}
