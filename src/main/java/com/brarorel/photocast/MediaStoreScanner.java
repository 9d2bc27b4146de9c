/*
 * Queries the media store for all images on a background thread and turns each row into an
 * ImageMeta that it adds to the given GalleryDataStore. Rows reach addImage in the order that the
 * folder adapter's sort string gives the query. Back on the main thread, onPostExecute notifies
 * the adapter, hides the refresh and progress indicators and asks the grid fragment to check for
 * an empty gallery. The store is written off the main thread, and the adapter hears of it only
 * afterwards.
 */
package com.brarorel.photocast;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

/**
 * Reads the device's images from the media store into a data store, one folder per bucket, in the
 * order that the folder adapter's sort preference asks for.
 */
public class MediaStoreScanner extends AsyncTask<Void, Void, Void> {
    private MainActivity mActivity;
    private GalleryFolderAdapter mGalleryFolderAdapter;
    private GridviewFragment mGridviewFragment;
    private GalleryDataStore mGalleryDataStore;

    public MediaStoreScanner(MainActivity activity, GalleryFolderAdapter galleryFolderAdapter,
                             GridviewFragment gridviewFragment, GalleryDataStore galleryDataStore) {
        mActivity = activity;
        mGalleryFolderAdapter = galleryFolderAdapter;
        mGridviewFragment = gridviewFragment;
        mGalleryDataStore = galleryDataStore;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.LATITUDE,
                MediaStore.Images.Media.LONGITUDE,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT
        };
        // A null selection returns every image in the external collection. The adapter's sort
        // string is passed as the ORDER BY clause, so it must be valid column text such as
        // "bucket_display_name ASC".
        Cursor cursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, mGalleryFolderAdapter.getSortOrder());
        // Returning early still lets onPostExecute run, so the indicators are hidden even when the
        // query gives no cursor.
        if (cursor == null) {
            return null;
        }
        while (cursor.moveToNext()) {
            ImageMeta imageMeta = new ImageMeta();
            // Indexes follow the projection: 0 is _ID, 1 the bucket name, and so on up to 8 for
            // height. Reordering the projection means changing every index below.
            imageMeta.folderName = cursor.getString(1);
            // Picasso and BitmapTransform both open the image through the content resolver.
            imageMeta.fullImageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)).toString();
            // The thumbnail uses the same content URI, so thumbnails are loaded from the full
            // image.
            imageMeta.thumbImageUri = imageMeta.fullImageUri;
            imageMeta.displayName = cursor.getString(2);
            imageMeta.date = cursor.getLong(3);
            imageMeta.orientation = cursor.getInt(4);
            // isNull is checked so that a missing coordinate is stored as null.
            imageMeta.latitude = cursor.isNull(5) ? null : cursor.getString(5);
            imageMeta.longitude = cursor.isNull(6) ? null : cursor.getString(6);
            imageMeta.width = cursor.getInt(7);
            imageMeta.height = cursor.getInt(8);
            imageMeta.type = ImageMeta.TYPE_LOCAL;
            mGalleryDataStore.addImage(imageMeta);
        }
        cursor.close();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // This runs on the main thread only after every row has been added, so the adapter never
        // sees a half-scanned store.
        mGalleryFolderAdapter.notifyDataSetChanged();
        mGridviewFragment.hideRefreshingIndicator();
        mActivity.setProgressBarIndeterminateVisibility(false);
        mGridviewFragment.checkGalleryEmpty(true);
    }
}
