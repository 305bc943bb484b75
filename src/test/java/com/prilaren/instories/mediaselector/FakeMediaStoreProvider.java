/*
 * Answers ContentResolver calls for MediaStore's authority from one SQLite table, files, created
 * in memory when the provider starts. Every operation ignores the Uri and runs on that table, so
 * callers' projection, selection and sort order go to SQLite as written. insertDeviceMedia
 * registers the provider with Robolectric and adds five rows through the ContentResolver. Each row
 * is backed by a one-byte file in the app's cache directory.
 */
package com.prilaren.instories.mediaselector;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The device's media library for tests: MediaStore's "media" authority answered from an
 * in-memory table of what the test inserts, queried with the caller's own selection and order.
 */
public class FakeMediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path opens an in-memory database, so each new provider instance starts with an
        // empty table.
        db = SQLiteDatabase.create(null);
        // Columns carry MediaStore's names, so a caller's projection and selection on them resolve
        // here; a query naming a column not listed fails in SQLite.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT,"
                + " width INTEGER, height INTEGER, duration INTEGER, date_added INTEGER, media_type INTEGER,"
                + " _display_name TEXT, relative_path TEXT, title TEXT, _size INTEGER, orientation INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The Uri is ignored: every content Uri reads the same table, with no grouping or having
        // clause.
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Appends the new row id to the given Uri; SQLite returns -1 when the insert fails.
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any Uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, selection, selectionArgs);
    }

    /**
     * Registers the test media library and fills it: three photos in two albums (newest b.jpg),
     * a 4 s video and a gif.
     */
    public static void insertDeviceMedia(Application app) throws Exception {
        // Registering under MediaStore.AUTHORITY routes resolver calls on MediaStore Uris here.
        Robolectric.setupContentProvider(FakeMediaStoreProvider.class, MediaStore.AUTHORITY);
        // Arguments are relative path, MIME type, media type (1 image, 3 video, as in MediaStore),
        // duration in ms and date added; the photos are dated 100, 300 and 200, the video 400 and
        // the gif 500.
        insert(app, "DCIM/Camera/a.jpg", "image/jpeg", 1, 0, 100);
        insert(app, "DCIM/Camera/b.jpg", "image/jpeg", 1, 0, 300);
        insert(app, "Pictures/Screenshots/c.png", "image/png", 1, 0, 200);
        insert(app, "DCIM/Camera/v.mp4", "video/mp4", 3, 4000, 400);
        insert(app, "Download/d.gif", "image/gif", 1, 0, 500);
    }

    private static void insert(Application app, String relative, String mime, int mediaType, long duration, long dateAdded) throws Exception {
        // Each row gets a real one-byte file at its relative path under the cache directory, and
        // its DATA column holds that file's path.
        File file = new File(app.getCacheDir(), relative);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        values.put(MediaStore.MediaColumns.DURATION, duration);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        // Every item is 100 by 100; display name, size, orientation and the other unset columns
        // stay null.
        values.put(MediaStore.MediaColumns.WIDTH, 100);
        values.put(MediaStore.MediaColumns.HEIGHT, 100);
        // Goes through the resolver, so the row reaches the provider registered above, which must
        // be in place first.
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

}
