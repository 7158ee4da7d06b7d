/*
 * Resolves an image Uri to a File. File Uris give their path directly. Any other Uri goes through
 * the ContentResolver as a one-column DATA query, and anything that cannot be resolved gives null.
 */
package com.bramerel.editor.live.pipcamera;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns a picked image's Uri into the file behind it.
 */
public class liveFileUtils {

    /**
     * A file Uri gives its path. A content Uri is looked up for its MediaStore DATA column, and one
     * that gives no path returns null.
     */
    public static File getFile(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }

        // Every non-file scheme lands here. A null cursor gives null rather than throwing.
        Cursor livecursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (livecursor == null) {
            return null;
        }
        try {
            // Only the first row is read, and the finally block closes the cursor on every return
            // path.
            return livecursor.moveToFirst() && !livecursor.isNull(0) ? new File(livecursor.getString(0)) : null;
        } finally {
            livecursor.close();
        }
    }
}
