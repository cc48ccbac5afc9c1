package org.weldaza.utils.file;

import android.app.Activity;
import android.content.Intent;

/** What FileDialog starts with; its result carries the chosen path in RESULT_PATH. */
public class FileDialogOptions {
    public static final String CURRENT_PATH = "CURRENT_PATH";
    public static final String SELECT_FOLDER_MODE = "SELECT_FOLDER_MODE";
    public static final String RESULT_PATH = "RESULT_PATH";

    /** The folder shown first. */
    public String currentPath = "/";
    /** true: a folder is chosen and files are not listed; false: a file is chosen. */
    public boolean selectFolderMode = false;

    public Intent createFileDialogIntent(Activity activity) {
        return new Intent(activity, FileDialog.class)
                .putExtra(CURRENT_PATH, currentPath)
                .putExtra(SELECT_FOLDER_MODE, selectFolderMode);
    }
}
