/*
 * Creates and versions the local SQLite cache of image metadata. The constructor names the
 * database file and schema version. The framework calls onCreate the first time the file is
 * opened, which builds the table and its two indexes, and calls onUpgrade when the stored version
 * is lower than DATABASE_VERSION. Column names come from SqLiteContract, so this schema and the
 * query in SqLiteScanner use the same names.
 */
package com.brarorel.photocast.sqlitescanner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ImageMetaSqLiteHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the framework call onUpgrade on the next open, which discards
     * every cached row.
     */
    public static final int DATABASE_VERSION = 9;
    public static final String DATABASE_NAME = "GooglePhotos.db";

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String DATE_TYPE = " DATE";
    private static final String COMMA_SEP = ",";

    /**
     * SQLite gives a column declared DATE numeric affinity, which is why the scanner can read it
     * back with getLong; the last column has no COMMA_SEP before the closing parenthesis.
     */
    private static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + SqLiteContract.ImageMetaEntry.TABLE_NAME + " (" +
                    SqLiteContract.ImageMetaEntry._ID + INT_TYPE + COMMA_SEP +
                    SqLiteContract.ImageMetaEntry.FULLIMAGEURI + TEXT_TYPE + COMMA_SEP +
                    SqLiteContract.ImageMetaEntry.THUMBIMAGEURI + TEXT_TYPE + COMMA_SEP +
                    SqLiteContract.ImageMetaEntry.DATA + TEXT_TYPE + COMMA_SEP +
                    SqLiteContract.ImageMetaEntry.DATE + DATE_TYPE + COMMA_SEP +
                    SqLiteContract.ImageMetaEntry.DISPLAYNAME + TEXT_TYPE + COMMA_SEP +
                    SqLiteContract.ImageMetaEntry.FOLDERNAME + TEXT_TYPE + COMMA_SEP +
                    SqLiteContract.ImageMetaEntry.LATITUDE + TEXT_TYPE + COMMA_SEP +
                    SqLiteContract.ImageMetaEntry.LONGITUDE + TEXT_TYPE + COMMA_SEP +
                    SqLiteContract.ImageMetaEntry.VIDEOURI + TEXT_TYPE + COMMA_SEP +
                    SqLiteContract.ImageMetaEntry.WIDTH + INT_TYPE + COMMA_SEP +
                    SqLiteContract.ImageMetaEntry.HEIGHT + INT_TYPE + COMMA_SEP +
                    SqLiteContract.ImageMetaEntry.ORIENTATION + INT_TYPE + COMMA_SEP +
                    SqLiteContract.ImageMetaEntry.EMAIL + TEXT_TYPE +
                    " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + SqLiteContract.ImageMetaEntry.TABLE_NAME;

    /**
     * Backs the scanner's lookup, which filters rows by email.
     */
    public static final String SQL_CREATE_EMAIL_INDEX =
            "CREATE INDEX email_index ON " + SqLiteContract.ImageMetaEntry.TABLE_NAME +
                    " (" + SqLiteContract.ImageMetaEntry.EMAIL +
                    ");";

    public static final String SQL_CREATE_ID_INDEX =
            "CREATE INDEX id_index ON " + SqLiteContract.ImageMetaEntry.TABLE_NAME +
                    " (" + SqLiteContract.ImageMetaEntry._ID +
                    ");";

    public ImageMetaSqLiteHelper( Context context ) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION );
    }

    public void onCreate( SQLiteDatabase db ) {
        db.execSQL( SQL_CREATE_TABLE );
        db.execSQL( SQL_CREATE_EMAIL_INDEX );
        db.execSQL( SQL_CREATE_ID_INDEX );
    }

    /**
     * Drops the table and rebuilds it rather than migrating, so all cached rows are lost and must
     * be filled again.
     */
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
        db.execSQL( SQL_DELETE_ENTRIES );
        onCreate( db );
    }
}
