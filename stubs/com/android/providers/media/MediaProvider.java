// Stand-in for the device's media store (Robolectric has none): a ContentProvider for the
// authority "media" that lists the image files under the folder root, each subfolder a bucket,
// with the values read from each file and its EXIF, and opens each file by its content:// URI.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
    /** The folder whose subfolders are the device's photo folders. */
    public static File root;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Row ids are the path's hash with the sign bit cleared, not numbers that the real media store
     * assigns, so openFile finds a file by working out the same id again.
     */
    private static long id(File file) {
        return file.getAbsolutePath().hashCode() & 0x7fffffffL;
    }

    private static File[] list(File folder) {
        File[] files = folder == null ? null : folder.listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * The uri is ignored, and each call builds the table again from the files, unlike the real
     * provider, which picks its table by the uri.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The rows go into a table in memory, which answers the query as the media store would.
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER, _data TEXT, _display_name TEXT, bucket_display_name TEXT,"
                + " _size INTEGER, mime_type TEXT, datetaken INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " orientation INTEGER, latitude REAL, longitude REAL, width INTEGER, height INTEGER)");
        for (File bucket : list(root)) {
            for (File file : list(bucket)) {
                if (!file.isFile() || !file.getName().toLowerCase(Locale.US).matches(".*\\.jpe?g")) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("_id", id(file));
                values.put("_data", file.getAbsolutePath());
                values.put("_display_name", file.getName());
                values.put("bucket_display_name", bucket.getName());
                values.put("_size", file.length());
                values.put("mime_type", "image/jpeg");
                values.put("date_added", file.lastModified() / 1000);
                values.put("date_modified", file.lastModified() / 1000);
                long dateTaken = file.lastModified();
                try {
                    ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                    String original = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                    if (original != null) {
                        dateTaken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(original).getTime();
                    }
                    int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    values.put("orientation", rotation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                            : rotation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                            : rotation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
                    float[] latLong = new float[2];
                    if (exif.getLatLong(latLong)) {
                        values.put("latitude", latLong[0]);
                        values.put("longitude", latLong[1]);
                    }
                    values.put("width", exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
                    values.put("height", exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
                } catch (IOException | ParseException e) {
                    values.put("orientation", 0);
                }
                values.put("datetaken", dateTaken);
                db.insert("images", null, values);
            }
        }
        return new CursorWrapper(db.query("images", projection, selection, selectionArgs, null, null, sortOrder)) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the last path segment is read and the mode is ignored, so every file opens
        // read-only.
        long wanted = Long.parseLong(uri.getLastPathSegment());
        for (File bucket : list(root)) {
            for (File file : list(bucket)) {
                if (id(file) == wanted) {
                    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                }
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    /**
     * The real provider accepts inserts, deletes and updates.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The media store stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media store stand-in is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media store stand-in is read-only");
    }
}
