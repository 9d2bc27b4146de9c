/*
 * Loads an account's albums and photos from the Picasa web feed into the gallery. executeRequest
 * fetches the album list. processAlbums then clears this account's cached rows, registers each
 * qualifying album as a folder and calls getAlbum, which requests every page of that album through
 * one shared client; each page goes to its own PicasaPageProcessor. httpClientCount tracks
 * requests in flight: it rises before each request and falls in the response handlers, and
 * hideRefreshingIndicator hides the fragment's indicator once the count reaches zero or below.
 */
package com.brarorel.photocast.googlephotos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.brarorel.photocast.GalleryAdapter;
import com.brarorel.photocast.GalleryDataStore;
import com.brarorel.photocast.GalleryFolderAdapter;
import com.brarorel.photocast.GridviewFragment;
import com.brarorel.photocast.sqlitescanner.SqLiteContract;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicasaScanner {

    private static final String API_PREFIX = "https://picasaweb.google.com/data/feed/api/user/default?alt=json&fields=entry(title,gphoto:numphotos,link,media:group(media:thumbnail))&thumbsize=320c";
    // A key of the default SharedPreferences that points the album-list request at another address.
    public static final String API_PREFIX_KEY = "picasaApiPrefix";
    private String authToken;
    public Context context;
    public GalleryAdapter galleryAdapter;
    public String email;
    public GalleryFolderAdapter galleryFolderAdapter;
    public GalleryDataStore mGalleryDataStore;
    public SQLiteDatabase db;
    private GridviewFragment mGridviewFragment;
    private AsyncHttpClient albumHttpClient;
    /**
     * Raised before each request is sent and lowered once per response, success or failure.
     */
    public int httpClientCount = 0;

    public PicasaScanner(GalleryFolderAdapter galleryFolderAdapter, GalleryAdapter galleryAdapter, String authToken,
                         Context context, GalleryDataStore mGalleryDataStore, String email, SQLiteDatabase db,
                         GridviewFragment mGridviewFragment) {
        this.galleryAdapter = galleryAdapter;
        this.galleryFolderAdapter = galleryFolderAdapter;
        this.authToken = authToken;
        this.context = context;
        this.email = email;
        this.db = db;
        this.mGridviewFragment = mGridviewFragment;
        this.mGalleryDataStore = mGalleryDataStore;
        // One client serves all page requests of all albums, with at most five connections at a
        // time, 30-second timeouts and up to three retries, and it already carries the bearer
        // token.
        this.albumHttpClient = new AsyncHttpClient();
        this.albumHttpClient.addHeader("Authorization", "Bearer " + authToken);
        this.albumHttpClient.setMaxRetriesAndTimeout(3, 15);
        this.albumHttpClient.setTimeout(30000);
        this.albumHttpClient.setConnectTimeout(30000);
        this.albumHttpClient.setResponseTimeout(30000);
        this.albumHttpClient.setMaxConnections(5);
    }

    public void processAlbums(byte[] responseBody) {
        try{
            String response = new String(responseBody, "UTF-8");
            JSONObject jsonResponse = new JSONObject(response);
            JSONArray entryJson = jsonResponse.getJSONObject("feed").getJSONArray("entry");
            // Clears this account's cached rows once a fresh album list is in hand, so the cache
            // holds only the fresh results and a failed request keeps the old ones.
            this.db.delete(
                    SqLiteContract.ImageMetaEntry.TABLE_NAME,
                    SqLiteContract.ImageMetaEntry.EMAIL + "=?",
                    new String[] {this.email}
            );
             // Any exception in this loop, such as a missing field, ends it and leaves later
             // albums unrequested.
             for (int i = 0; i < entryJson.length(); i++) {
                String albumTitle = entryJson.getJSONObject(i).getJSONObject("title").getString("$t");
                Integer numphotos = entryJson.getJSONObject(i).getJSONObject("gphoto$numphotos").getInt("$t");
                String thumbImageUri = entryJson.getJSONObject(i).getJSONObject("media$group").getJSONArray("media$thumbnail").getJSONObject(0).getString("url");
                // Only albums with more than one photo whose title does not start with "Hangout: "
                // become folders and get fetched.
                if (numphotos > 1 && !albumTitle.startsWith("Hangout: ")) {
                    String albumFeedUri = entryJson.getJSONObject(i).getJSONArray("link").getJSONObject(0).getString("href");
                    // Caps the count at 9999, matching the view positions page*1000 + i that
                    // PicasaPageProcessor keeps below 9999; an album of 12000 photos is listed as
                    // 9999.
                    int limitNumPhotos = (numphotos <= 9999) ? numphotos : 9999;
                    this.mGalleryDataStore.addFolder(
                            albumTitle,
                            limitNumPhotos,
                            thumbImageUri
                    );
                    // The fields parameter narrows each page to what PicasaPageProcessor reads.
                    // The album's position i+1, counting skipped albums, becomes its albumindex,
                    // so the first album is 1.
                    getAlbum(albumFeedUri + "&fields=title,entry(content,published,title,gphoto:width,gphoto:height,georss:where,gphoto:videostatus,media:group(media:content))", 0, limitNumPhotos, i+1);
                    this.galleryFolderAdapter.notifyDataSetChanged();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void executeRequest() {
        try {
            RequestParams params = new RequestParams();
            // Uses a fresh client for each album-list request, with up to three retries. The
            // address comes from the API_PREFIX_KEY preference when set, otherwise API_PREFIX.
            AsyncHttpClient httpClient = new AsyncHttpClient();
            this.httpClientCount++;
            httpClient.addHeader("Authorization", "Bearer " + this.authToken);
            httpClient.setMaxRetriesAndTimeout(3, 5);
            String apiPrefix = PreferenceManager.getDefaultSharedPreferences(this.context).getString(API_PREFIX_KEY, PicasaScanner.API_PREFIX);
            httpClient.get(apiPrefix, params, new PicasaResponseHandler(
                    apiPrefix,
                    this,
                    this.context,
                    "Albums"
            ));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getAlbum(String requestUri, int page, int numphotos, int albumindex) {
        // Recurses before sending, so pages go out from last to first: numphotos 2500 yields pages
        // 2, 1 and 0 with start-index 2001, 1001 and 1. The page < 9 test stops at page 9, giving
        // at most ten pages of 1000.
        if (page < 9 && (page+1)*1000 < numphotos) {
            getAlbum(requestUri, page + 1, numphotos, albumindex);
        }
        // Appending after the recursive call matters: the deeper calls receive the URI without
        // this page's start-index, since only the local copy is changed.
        requestUri += "&start-index=" + (page*1000+1);
        Log.d("getAlbum", requestUri);

        try {
            this.httpClientCount++;
            albumHttpClient.get(requestUri, new RequestParams(), new PicasaPageResponseHandler(
                    new PicasaPageProcessor(this, page, albumindex),
                    this
            ));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideRefreshingIndicator() {
        // Zero or below counts as done, meaning every counted request has been answered.
        if (this.httpClientCount <= 0) {
            mGridviewFragment.hideRefreshingIndicator();
        }
    }

}
