/*
 * Read-only content provider that exposes the app's configured API, upload and resource hosts as a
 * single-row cursor read from HostPrefs. query answers only for the hostinfo authority with
 * host_info as the first path segment, and any other URI yields null. Inserts, deletes and updates
 * all throw IllegalArgumentException.
 */
package com.zalvafen.tv189.elippadtm.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.zalvafen.tv189.elippadtm.utils.HostPrefs;

import java.util.List;

public class HostInfoProvider extends ContentProvider {
    /**
     * Column order must match the row built in getHostInfoCursor.
     */
    private static final String[] HOST_COLUMNS = { "api", "upload", "res" };
    
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // An authority mismatch and an unknown or missing path all return null rather than
        // throwing, and any segments after host_info are ignored.
        if (!"com.zalvafen.tv189.elippadtm.hostinfo".equals(uri.getAuthority())) {
            cursor = null;
        } else {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null && pathSegments.size() > 0) {
                String segment = pathSegments.get(0);
                if ("host_info".equals(segment)) {
                    cursor = getHostInfoCursor();
                } else {
                    cursor = null;
                }
            } else {
                cursor = null;
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // The same MIME type is returned for every URI, including ones that query rejects.
        return "vnd.android.cursor.item/vnd.com.telecom.tv189.elippadtm.hostinfo";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
    
    /**
     * Reads all three hosts again on each query, so a changed preference shows up on the next
     * query. Any exception while reading leaves the cursor null, which callers must handle.
     */
    private Cursor getHostInfoCursor() {
        MatrixCursor cursor = null;
        try {
            String api = HostPrefs.getApiHost(getContext());
            String upload = HostPrefs.getUploadHost(getContext());
            String download = HostPrefs.getResHost(getContext());
            cursor = new MatrixCursor(HOST_COLUMNS, 1);
            cursor.addRow(new Object[] { api, upload, download });
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return cursor;
    }

}
