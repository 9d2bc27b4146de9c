/*
 * Small HTTP server on port 15698 that serves images from the given map by key: the request path
 * with its slashes removed is looked up, a hit is re-encoded through BitmapTransform and streamed
 * as JPEG with a fixed Expires header, and a miss gets an empty 404. getBaseUrl builds the URL for
 * this server from the device's Wi-Fi address and the same port.
 */
package com.brarorel.photocast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ImageHttpd extends NanoHTTPD {

    private HashMap<String,ImageMeta> mImageList = new HashMap<String, ImageMeta>();
    private Context mCtx = null;
    private String headerExpires = null;

    /**
     * Stays 0 until setImageQuality is called.
     */
    private int mImgQuality;

    public ImageHttpd(HashMap<String,ImageMeta> list, Context ctx) throws IOException {
        super(15698);

        mCtx = ctx;
        mImageList = list;

        Calendar calendar = Calendar.getInstance();
        // The expiry is computed once here, so every response carries the same date.
        calendar.setTimeInMillis(System.currentTimeMillis() + 1827387392);
        Date expiryDate = calendar.getTime();
        // Formats the time in GMT in US locale and then appends "GMT".
        DateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.headerExpires = dateFormat.format(expiryDate) + " GMT";
    }

    @Override
    public Response serve(String uri, Method method,
                          Map<String, String> headers, Map<String, String> parms,
                          Map<String, String> files) {

        // Every slash is removed, so "/abc" and "/a/bc" both look up "abc".
        ImageMeta item = mImageList.get(uri.replace("/",""));
        if (item == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", new ByteArrayInputStream(new byte[0]), 0);
        }

        BitmapTransform bt = new BitmapTransform(mCtx);
        ByteArrayInputStream ts = bt.transform(item, 1280,720,false, mImgQuality);
        Response resp = newChunkedResponse(Response.Status.OK, "image/jpeg", ts);
        resp.addHeader("Expires", headerExpires);
        return resp;
    }

    @SuppressLint("DefaultLocale")
    public String getBaseUrl() {
        WifiManager wifiManager = (WifiManager) mCtx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();

        // The Wi-Fi address arrives as an int whose lowest byte is the first number of the dotted
        // form, so the bytes are read from low to high.
        return "http://" + String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff)) + ":15698/";
    }

    public void setImageQuality(int quality) {
        mImgQuality = quality;
    }
}
