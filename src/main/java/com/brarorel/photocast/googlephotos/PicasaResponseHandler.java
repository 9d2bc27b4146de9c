/*
 * Handles the response to the album-list request: for an "Albums" request, success parses the list
 * through PicasaScanner.processAlbums and refreshes the grid, while failure only closes the
 * request's count.
 */
package com.brarorel.photocast.googlephotos;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class PicasaResponseHandler extends AsyncHttpResponseHandler {

    private PicasaScanner picasaScanner;
    private Context context;
    private String url;
    private String type;

    public PicasaResponseHandler(String url, PicasaScanner picasaScanner, Context context, String type) {
        this.url = url;
        this.picasaScanner = picasaScanner;
        this.context = context;
        this.type = type;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (this.type.equals("Albums")) {
            // processAlbums runs first because it raises the open-request count for every page it
            // requests; lowering the count afterwards keeps it above zero while pages are pending,
            // so the indicator stays up. With no qualifying albums, the count goes from 1 to 0 and
            // the indicator hides.
            picasaScanner.processAlbums(responseBody);
            picasaScanner.galleryAdapter.notifyDataSetChanged();
            picasaScanner.httpClientCount--;
            picasaScanner.hideRefreshingIndicator();
        }
    }

    @Override
    public void onFailure(
            int statusCode,
            Header[] headers,
            byte[] responseBody,
            Throwable e
    ) {
        // Decrements before logging, because a null body makes the log line throw.
        try {
            picasaScanner.httpClientCount--;
            picasaScanner.hideRefreshingIndicator();
            Log.d("Response", new String(responseBody, "UTF-8"));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
