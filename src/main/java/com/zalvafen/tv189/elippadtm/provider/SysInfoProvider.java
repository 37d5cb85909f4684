/*
 * Read-only content provider that reports device details from SystemInfo.getSystemInfo() as a
 * single-row cursor. Only the sysinfo authority with system_info as the first path segment is
 * answered, and other URIs get null. Inserts, deletes and updates throw IllegalArgumentException.
 */
package com.zalvafen.tv189.elippadtm.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.zalvafen.tv189.elippadtm.utils.SystemInfo;

import java.util.List;

public class SysInfoProvider extends ContentProvider {
    
    /**
     * Six columns. getSysInfoCursor fills its row by position, so the value array there must keep
     * this exact length and order.
     */
    private final static String[] SYS_COLUMNS = new String[] { "sn", "model", "manufacturer", "hardware_version",
            "software_version", "channelid" };

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // Any mismatch returns null, and extra path segments after system_info are ignored.
        if (!"com.zalvafen.tv189.elippadtm.sysinfo".equals(uri.getAuthority())) {
            cursor = null;
        } else {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null && pathSegments.size() > 0) {
                String segment = pathSegments.get(0);
                if ("system_info".equals(segment)) {
                    cursor = getSysInfoCursor();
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
        // Returned for every URI, even ones that query would reject.
        return "vnd.android.cursor.item/vnd.com.telecom.tv189.elippadtm.sysinfo";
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
     * When SystemInfo throws NoSystemInfoException, the stack trace is printed and null is
     * returned. A caller therefore cannot tell a missing device record apart from an unsupported
     * URI.
     */
    private Cursor getSysInfoCursor() {
        MatrixCursor cursor = null;
        try {
            SystemInfo.DeviceInfo info = SystemInfo.getSystemInfo();
            cursor = new MatrixCursor(SYS_COLUMNS, 1);
            cursor.addRow(new Object[] { info.getSerialNumber(), info.getHardware(), info.getManufacturer(),
                    info.getSdkVersion(), info.getRelease(), info.getReserved() });
        } catch (SystemInfo.NoSystemInfoException e) {
            e.printStackTrace();
        }

        return cursor;
    }
}
