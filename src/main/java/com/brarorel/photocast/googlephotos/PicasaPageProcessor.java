/*
 * Turns one JSON page of an album feed into gallery entries, then writes them to the local image
 * table. processPage starts addToView, which parses the bytes off the main thread, hands each
 * entry to the shared data store and collects it in imagesToCache. Its onPostExecute refreshes
 * both adapters and only then starts addToCache, which inserts the collected entries in one
 * transaction. The two tasks share imagesToCache, page and albumindex, and each instance serves a
 * single page, because each AsyncTask field can run only once.
 */
package com.brarorel.photocast.googlephotos;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.brarorel.photocast.ImageMeta;
import com.brarorel.photocast.sqlitescanner.SqLiteContract;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicasaPageProcessor {

    private PicasaScanner picasaScanner;
    private int page;
    /**
     * Zero-based page of the album feed and the album's position as passed by PicasaScanner;
     * together they keep row ids and view positions apart between pages and albums.
     */
    private int albumindex;

    /**
     * Entries parsed by addToView, keyed 0, 1, 2 and so on in parse order, so addToCache can read
     * them back by index.
     */
    private SparseArray<ImageMeta> imagesToCache;

    AsyncTask<Void, Void, Void> addToCache = new AsyncTask<Void, Void, Void>() {

        @Override
        protected Void doInBackground(Void... path) {
            SQLiteDatabase db = picasaScanner.db;
            // One transaction covers the whole page: if anything in the loop throws,
            // endTransaction without setTransactionSuccessful rolls back every row of the page.
            db.beginTransaction();
            try {
                for (int i = 0; i < imagesToCache.size(); i++) {
                    ImageMeta imageMeta = imagesToCache.get(i);
                    ContentValues cv = new ContentValues();
                    // Row id packs album, page and position in the cache list: albumindex 3, page
                    // 2 and i 5 give 3*1000000 + 2*1000 + 5 = 3002005.
                    cv.put(SqLiteContract.ImageMetaEntry._ID, albumindex*1000000+page*1000+i);
                    cv.put(SqLiteContract.ImageMetaEntry.FULLIMAGEURI, imageMeta.fullImageUri);
                    cv.put(SqLiteContract.ImageMetaEntry.THUMBIMAGEURI, imageMeta.thumbImageUri);
                    cv.put(SqLiteContract.ImageMetaEntry.DATA, imageMeta.data);
                    cv.put(SqLiteContract.ImageMetaEntry.DATE, imageMeta.date);
                    cv.put(SqLiteContract.ImageMetaEntry.DISPLAYNAME, imageMeta.displayName);
                    cv.put(SqLiteContract.ImageMetaEntry.FOLDERNAME, imageMeta.folderName);
                    cv.put(SqLiteContract.ImageMetaEntry.LATITUDE, imageMeta.latitude);
                    cv.put(SqLiteContract.ImageMetaEntry.LONGITUDE, imageMeta.longitude);
                    cv.put(SqLiteContract.ImageMetaEntry.VIDEOURI, imageMeta.videoUri);
                    cv.put(SqLiteContract.ImageMetaEntry.WIDTH, imageMeta.width);
                    cv.put(SqLiteContract.ImageMetaEntry.HEIGHT, imageMeta.height);
                    cv.put(SqLiteContract.ImageMetaEntry.ORIENTATION, imageMeta.orientation);
                    // Tags each row with the account, so processAlbums can delete exactly this
                    // account's rows on the next refresh.
                    cv.put(SqLiteContract.ImageMetaEntry.EMAIL, picasaScanner.email);
                    db.insert(SqLiteContract.ImageMetaEntry.TABLE_NAME, null, cv);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return null;
        }

    };

    AsyncTask<byte[], Void, Void> addToView = new AsyncTask<byte[], Void, Void>() {
        @Override
        protected Void doInBackground(byte[]... responseBodies) {
            try {
                String response = new String(responseBodies[0], "UTF-8");
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.has("feed")) {
                    JSONObject feedJson = jsonResponse.getJSONObject("feed");
                    String albumTitle = feedJson.getJSONObject("title").getString("$t");
                    if (feedJson.has("entry")) {
                        JSONArray entryJson = feedJson.getJSONArray("entry");
                        for (int i = 0; i < entryJson.length(); i++) {
                            JSONObject imageJson = entryJson.getJSONObject(i);
                            ImageMeta im = new ImageMeta();
                            String url = imageJson.getJSONObject("content").getString("src");
                            // The last path segment of the content URL is the file name. Inserting
                            // a size segment before it gives the full-size link, and swapping that
                            // segment gives the thumbnail: .../abc/photo.jpg becomes
                            // .../abc/s1280/photo.jpg and .../abc/s320-c/photo.jpg.
                            String imageId = Uri.parse(imageJson.getJSONObject("content").getString("src")).getLastPathSegment();
                            url = url.replace(imageId, "s1280/" + imageId);
                            im.fullImageUri = url;
                            im.thumbImageUri = im.fullImageUri.replace("s1280", "s320-c");
                            if (imageJson.has("georss$where")) {
                                // The position text holds two numbers split by one space; the
                                // first is stored as latitude and the second as longitude. Entries
                                // without it leave both fields unset.
                                String[] lonlat = imageJson.getJSONObject("georss$where").getJSONObject("gml$Point").getJSONObject("gml$pos").getString("$t").split(" ");
                                im.latitude = lonlat[0];
                                im.longitude = lonlat[1];
                            }
                            // Timestamps must match this exact pattern with milliseconds and a
                            // literal Z, read as UTC; anything else throws and ends the page.
                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
                            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            im.date = inputFormat.parse(imageJson.getJSONObject("published").getString("$t")).getTime();
                            im.data = imageJson.getJSONObject("title").getString("$t");
                            im.displayName = imageJson.getJSONObject("title").getString("$t");
                            im.orientation = 0;
                            im.folderName = albumTitle;
                            im.width = imageJson.getJSONObject("gphoto$width").getInt("$t");
                            im.height = imageJson.getJSONObject("gphoto$height").getInt("$t");
                            // For videos, the last media item whose medium is video and whose
                            // width or height is 1280 is used; if none matches, the last media
                            // item of any kind is the fallback.
                            if (imageJson.has("gphoto$videostatus")) {
                                JSONArray mediaJson = imageJson.getJSONObject("media$group").getJSONArray("media$content");
                                for (int j = 0; j < mediaJson.length(); j++) {
                                    if (mediaJson.getJSONObject(j).getString("medium").equals("video")) {
                                        if (mediaJson.getJSONObject(j).getInt("width") == 1280 || mediaJson.getJSONObject(j).getInt("height") == 1280) {
                                            im.videoUri = mediaJson.getJSONObject(j).getString("url");
                                        }
                                    }
                                }
                                if (im.videoUri == null) {
                                    im.videoUri = mediaJson.getJSONObject(mediaJson.length() - 1).getString("url");
                                }
                            }
                            im.type = ImageMeta.TYPE_CLOUD;
                            // View position is page*1000 + i, so page 2, entry 5 lands at 2005.
                            // Only positions up to 9998 are added, which on page 9 drops entries
                            // from i = 999 on.
                            if (page * 1000 + i < 9999) {
                                picasaScanner.mGalleryDataStore.addImage(im, page * 1000 + i);
                                // Keying by the current size keeps the keys dense from zero,
                                // matching the index loop in addToCache.
                                imagesToCache.append(imagesToCache.size(), im);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute (Void result){
            // Runs on the main thread, where the adapters are notified; addToCache starts only
            // here, so the table receives the page only after parsing has finished.
            picasaScanner.galleryAdapter.notifyDataSetChanged();
            picasaScanner.galleryFolderAdapter.notifyDataSetChanged();
            addToCache.execute();
        }

    };

    public PicasaPageProcessor(PicasaScanner picasaScanner, int page, int albumindex) {
        this.picasaScanner = picasaScanner;
        this.page = page;
        this.albumindex = albumindex;
        this.imagesToCache = new SparseArray<ImageMeta>();
    }

    /**
     * Call once per instance: a second call would execute the same AsyncTask again, which
     * AsyncTask rejects.
     */
    public void processPage(byte[] responseBody) {
        addToView.execute(responseBody);
    }

}
