/*
 * Serializable record of one image: its URIs, location, date, size, orientation and whether it is
 * local or cloud.
 */
package com.brarorel.photocast;

import java.io.Serializable;

public class ImageMeta implements Serializable {

    public String fullImageUri = null;
    public String thumbImageUri = null;
    public String latitude = null;
    public String longitude = null;
    public Long date = null;
    public String data = null;
    public String displayName = null;
    public String folderName = null;
    public String videoUri = null;


    public int orientation = 0;

    public int width = 0;
    public int height = 0;

    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_CLOUD = 2;
    public int type = TYPE_LOCAL;

    /**
     * Plain concatenation, so unset coordinates give "null,null".
     */
    public String getLatLong() {
        return this.latitude + "," + this.longitude;
    }
}
