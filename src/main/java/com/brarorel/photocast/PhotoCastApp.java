package com.brarorel.photocast;

import android.app.Application;

import java.util.HashMap;

/**
 * Holds what outlives the activity: the scanned data stores, the view mode chosen in the spinner
 * and the uuid of the photo shown last.
 */
public class PhotoCastApp extends Application {

    /**
     * Kept on the Application so a recreated activity finds the scanned stores without scanning
     * again.
     */
    public HashMap<String,GalleryDataStore> dataStores = new HashMap<>();

    private String mCurrentViewMode = "stackView";
    String mCurrentUuid;

    public String getmCurrentViewMode() {
        return mCurrentViewMode;
    }

    public void setmCurrentViewMode(String viewMode) {
        mCurrentViewMode = viewMode;
    }

    public void setCurrentUuid(String uuid) {
        mCurrentUuid = uuid;
    }
}
