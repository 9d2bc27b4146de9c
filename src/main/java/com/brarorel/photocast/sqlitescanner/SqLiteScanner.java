/*
 * Loads the cached image rows for one account from SQLite into the gallery data store on a
 * background thread, and refreshes the two gallery adapters as rows arrive. execute starts an
 * AsyncTask whose doInBackground queries the rows whose email matches, turns each row into an
 * ImageMeta added to the store, and calls publishProgress periodically. onProgressUpdate and
 * onPostExecute then run on the main thread and notify both adapters. The task reads the fields
 * set by the constructor after execute returns, so they must stay valid until it finishes.
 */
package com.brarorel.photocast.sqlitescanner;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.brarorel.photocast.GalleryAdapter;
import com.brarorel.photocast.GalleryDataStore;
import com.brarorel.photocast.GalleryFolderAdapter;
import com.brarorel.photocast.ImageMeta;

public class SqLiteScanner {

    public SQLiteDatabase db;
    public String email;
    public GalleryDataStore mGalleryDataStore;
    public GalleryFolderAdapter galleryFolderAdapter;
    public GalleryAdapter galleryAdapter;

    public SqLiteScanner( SQLiteDatabase db, String email, GalleryDataStore mGalleryDataStore,
                          GalleryFolderAdapter galleryFolderAdapter, GalleryAdapter galleryAdapter ) {

        this.db = db;
        this.email = email;
        this.mGalleryDataStore = mGalleryDataStore;
        this.galleryFolderAdapter = galleryFolderAdapter;
        this.galleryAdapter = galleryAdapter;

    }

    /**
     * Returns at once while the load runs asynchronously, and each call starts a fresh task.
     */
    public void execute() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                Cursor cursor = null;
                try {

                    // Email is left out because the selection already fixes it; the cursor column
                    // indices read below follow this order, 0 through 11.
                    String[] projection = {
                            SqLiteContract.ImageMetaEntry.FULLIMAGEURI,
                            SqLiteContract.ImageMetaEntry.THUMBIMAGEURI,
                            SqLiteContract.ImageMetaEntry.DATA,
                            SqLiteContract.ImageMetaEntry.DATE,
                            SqLiteContract.ImageMetaEntry.DISPLAYNAME,
                            SqLiteContract.ImageMetaEntry.FOLDERNAME,
                            SqLiteContract.ImageMetaEntry.LATITUDE,
                            SqLiteContract.ImageMetaEntry.LONGITUDE,
                            SqLiteContract.ImageMetaEntry.VIDEOURI,
                            SqLiteContract.ImageMetaEntry.WIDTH,
                            SqLiteContract.ImageMetaEntry.HEIGHT,
                            SqLiteContract.ImageMetaEntry.ORIENTATION
                    };

                    // The email is passed as a bound argument instead of being spliced into the
                    // SQL text.
                    String selection = SqLiteContract.ImageMetaEntry.EMAIL + "=?";
                    String[] selectionArgs = { email };
                    String sortOrder = SqLiteContract.ImageMetaEntry._ID;

                    cursor = db.query(
                            SqLiteContract.ImageMetaEntry.TABLE_NAME,
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder
                    );

                    int len = cursor.getCount();

                    for( int i=0; i<len; i++ ) {

                        // Rows are visited by position in ascending _ID order, as set by
                        // sortOrder.
                        cursor.moveToPosition(i);

                        ImageMeta image = new ImageMeta();
                        image.fullImageUri = cursor.getString(0);
                        image.thumbImageUri = cursor.getString(1);
                        image.data = cursor.getString(2);
                        image.date = cursor.getLong(3);
                        image.displayName = cursor.getString(4);
                        image.folderName = cursor.getString(5);
                        image.latitude = cursor.getString(6);
                        image.longitude = cursor.getString(7);
                        image.videoUri = cursor.getString(8);
                        image.width = cursor.getInt(9);
                        image.height = cursor.getInt(10);
                        image.orientation = cursor.getInt(11);
                        // Marks images loaded from this cache as cloud images.
                        image.type = ImageMeta.TYPE_CLOUD;

                        mGalleryDataStore.addImage( image );

                        // Fires at rows 0, 1000, 2000 and so on; with 2500 rows this gives three
                        // progress updates.
                        if( i % 1000 == 0 ) {
                            publishProgress();
                        }
                    }
                }
                catch( Exception e ) {
                    // Any failure ends the load early and keeps the images already added.
                    Log.d("PhotoCast SqLite Cache", String.valueOf(e.getLocalizedMessage()) );
                }
                finally {
                    // The cursor is still null when the query itself threw, so this check avoids a
                    // second exception here.
                    if( cursor != null ) {
                        cursor.close();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void photoResults) {
                super.onPostExecute(photoResults);

                // An empty store, for example when no rows matched or the query failed at once,
                // leaves the adapters untouched.
                if( mGalleryDataStore.getCount() > 0 ) {
                    galleryAdapter.notifyDataSetChanged();
                    galleryFolderAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
                // Runs on the main thread, so the adapters can be notified here even though the
                // rows are added on the background thread.
                galleryAdapter.notifyDataSetChanged();
                galleryFolderAdapter.notifyDataSetChanged();
            }

        }.execute();
    }
}
