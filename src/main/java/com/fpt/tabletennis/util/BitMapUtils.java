/*
 * Two image-file helpers. savePhoto writes a bitmap as a full-quality JPEG into the public
 * Downloads folder, named by FileUtils.generateImageName. getRealPathFromUri turns a file or
 * content Uri into a file system path. Neither throws on failure; each returns its own failure
 * value to the caller instead.
 */
package com.fpt.tabletennis.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

public class BitMapUtils {

    /**
     * Saves the bitmap as a JPEG in the public Downloads folder. Returns the file's absolute path,
     * or "" when it could not be saved.
     */
    public static String savePhoto(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // A missing folder is created first; if that fails, nothing is written.
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        // Names have one-second precision, so two saves within the same second get the same name
        // and the later file replaces the earlier one.
        File file = new File(dir, FileUtils.generateImageName());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality; compress returning false means the bitmap
            // could not be encoded.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return "";
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            return "";
        } finally {
            // The stream is closed on every path, including the early return after a failed
            // compress. A failing close is ignored because the result is already decided.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Resolves an album Uri to a file path; null when it cannot be resolved. */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme or the file scheme already carries the path itself.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String path = null;
        Cursor cursor = null;
        try {
            // A content Uri is resolved by asking its provider for the MediaStore DATA column of
            // the first row; a missing column or an empty cursor leaves path null.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Query errors become null, the same answer as a Uri that cannot be resolved.
            path = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
