package org.weldaza.utils.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a Uri picked by the user into a path of a file that can be read with java.io.File.
 */
public class FileUtils {

    /**
     * A file Uri gives its own path. A content Uri gives the file its provider names in the
     * MediaStore data column when that file can be read; otherwise its content is copied into the
     * app's cache folder, under its display name, and the copy's path is returned. Null when the
     * Uri can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) return null;

        String path = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        if (path != null && new File(path).canRead()) return path;
        return copyToCache(context, uri);
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception ignored) {
            // the provider has no such column
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        if (name == null || name.isEmpty()) name = uri.getLastPathSegment();
        if (name == null || name.isEmpty()) name = "file";
        name = name.replace('/', '_').replace(':', '_');

        File folder = new File(context.getCacheDir(), "picked");
        if (!folder.exists() && !folder.mkdirs()) return null;
        File target = new File(folder, name);

        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        } catch (IOException | SecurityException e) {
            return null;
        }
        return target.getAbsolutePath();
    }
}
