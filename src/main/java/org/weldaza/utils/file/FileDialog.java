/*
 * An activity that lists one folder at a time and returns the path the user picks. onCreate reads
 * the mode and the start path; after the activity is recreated, the saved path is used instead.
 * showFolder then rebuilds the shared rows list and notifies the adapter. RowAdapter draws each
 * row from that list and labels it by comparing it with currentFolder. A tap either opens a folder
 * through showFolder or ends the activity with the chosen path in FileDialogOptions.RESULT_PATH.
 */
package org.weldaza.utils.file;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AppCompatActivity;

import org.weldaza.marshalone.R;
import org.weldaza.marshalone.databinding.FileDialogMainBinding;
import org.weldaza.marshalone.databinding.FileDialogRowBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the file system from FileDialogOptions.currentPath. Rows: "select this folder" (folder
 * mode), "..", the folders, then the files (file mode). A pick returns RESULT_OK with its path.
 */
public class FileDialog extends AppCompatActivity {

    /**
     * The shown folder is saved under this key, so a recreated activity reopens that folder rather
     * than the start path.
     */
    private static final String STATE_PATH = "STATE_PATH";

    private FileDialogMainBinding binding;
    private boolean selectFolderMode;
    private File currentFolder;
    /**
     * Rows in display order. The adapter reads this list directly, so every change must be
     * followed by notifyDataSetChanged.
     */
    private final List<File> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = FileDialogMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        selectFolderMode = getIntent().getBooleanExtra(FileDialogOptions.SELECT_FOLDER_MODE, false);
        String path = savedInstanceState != null ? savedInstanceState.getString(STATE_PATH)
                : getIntent().getStringExtra(FileDialogOptions.CURRENT_PATH);
        binding.list.setAdapter(new RowAdapter());
        binding.list.setOnItemClickListener((parent, view, position, id) -> onRowClick(position));
        showFolder(new File(path == null || path.isEmpty() ? "/" : path));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // showFolder sets currentFolder during onCreate, so a folder is always present when state
        // is saved.
        outState.putString(STATE_PATH, currentFolder.getPath());
    }

    private void showFolder(File folder) {
        // a missing start folder opens its nearest existing parent
        while (!folder.isDirectory() && folder.getParentFile() != null) {
            folder = folder.getParentFile();
        }
        currentFolder = folder;
        setTitle(folder.getPath());
        rows.clear();
        // In folder mode the shown folder is the first row, and rowText labels it as the select
        // entry. The parent row follows as the up entry; it is absent at the root, whose parent is
        // null.
        if (selectFolderMode) rows.add(folder);
        if (folder.getParentFile() != null) rows.add(folder.getParentFile());
        // listFiles gives null for a folder that can't be read, which then shows only the select
        // and up rows.
        File[] children = folder.listFiles();
        if (children != null) {
            // Folders come before files, and each group is sorted by name ignoring case: Docs,
            // music, a.txt, B.jpg.
            Arrays.sort(children, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1)
                    : a.getName().compareToIgnoreCase(b.getName()));
            for (File child : children) {
                // Folder mode hides files, so only folders can be opened or chosen there.
                if (child.isDirectory() || !selectFolderMode) rows.add(child);
            }
        }
        ((BaseAdapter) binding.list.getAdapter()).notifyDataSetChanged();
        // Scrolls back to the top for the new folder.
        binding.list.setSelection(0);
    }

    private void onRowClick(int position) {
        File file = rows.get(position);
        // Only the select row equals currentFolder, and a file is always a final pick. Any other
        // folder, including the up row, is opened instead.
        if (file.equals(currentFolder) || !file.isDirectory()) {
            setResult(RESULT_OK, new Intent().putExtra(FileDialogOptions.RESULT_PATH, file.getPath()));
            finish();
        } else {
            showFolder(file);
        }
    }

    private String rowText(File file) {
        // Rows are labelled by File equality rather than by position, so the select and up entries
        // keep their text.
        if (file.equals(currentFolder)) return getString(R.string.fd_select_this_folder);
        if (file.equals(currentFolder.getParentFile())) return getString(R.string.fd_folder_up);
        return file.getName();
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public File getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is bound again instead of being inflated.
            FileDialogRowBinding row = convertView == null
                    ? FileDialogRowBinding.inflate(getLayoutInflater(), parent, false)
                    : FileDialogRowBinding.bind(convertView);
            File file = getItem(position);
            row.fdrowimage.setImageResource(file.isDirectory() ? R.drawable.ic_fd_folder : R.drawable.ic_fd_document);
            row.fdrowtext.setText(rowText(file));
            return row.getRoot();
        }
    }
}
