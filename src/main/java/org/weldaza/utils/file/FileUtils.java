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

public class FileUtils {

    /**
     * A file system path for the uri: the path itself for file uris and plain paths, the file
     * behind a content uri when the provider tells it and it can be read, else a copy of the
     * content in the app's cache (under the content's display name, so its extension stays).
     */
    public static String getPath(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String displayName = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataColumn >= 0) {
                    String data = cursor.getString(dataColumn);
                    if (data != null && new File(data).canRead()) return data;
                }
                int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameColumn >= 0) displayName = cursor.getString(nameColumn);
            }
        }
        if (displayName == null || displayName.isEmpty()) {
            displayName = uri.getLastPathSegment() == null ? "file" : uri.getLastPathSegment();
        }
        File folder = new File(context.getCacheDir(), "uri_files");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create " + folder);
        }
        File copy = new File(folder, new File(displayName).getName());
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) throw new IOException("Can't open " + uri);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
        return copy.getPath();
    }
}
