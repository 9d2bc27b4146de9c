/*
 * Holds the table and column names shared by the schema builder and the scanner's query, so each
 * name is defined in one place.
 */
package com.brarorel.photocast.sqlitescanner;

import android.provider.BaseColumns;

public class SqLiteContract {


    /**
     * Private, so this holder of constants is never instantiated.
     */
    private SqLiteContract() {}

    // Table contents
    public static class ImageMetaEntry implements BaseColumns {
        /**
         * BaseColumns supplies the _ID name, which the schema declares and the scanner uses as its
         * sort key.
         */
        public static final String TABLE_NAME = "imagemetaentries";

        public static final String FULLIMAGEURI = "fullImageUri";
        public static final String THUMBIMAGEURI = "thumbImageUri";
        public static final String DATA = "data";
        public static final String DATE = "date";
        public static final String DISPLAYNAME = "displayName";
        public static final String FOLDERNAME = "folderName";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String VIDEOURI = "videoUri";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String ORIENTATION = "orientation";
        public static final String EMAIL = "email";

    }

}
