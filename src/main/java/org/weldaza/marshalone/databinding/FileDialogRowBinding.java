/*
 * Wraps one row of the file_dialog_row layout, giving typed access to its image and text views.
 * Both inflate overloads create the row view and hand it to bind. bind looks up the two children
 * by id, then either builds the binding around the RelativeLayout root or throws naming the first
 * child it could not find.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class FileDialogRowBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView fdrowimage;

    @NonNull
    public final TextView fdrowtext;

    private FileDialogRowBinding(@NonNull RelativeLayout rootView, @NonNull ImageView fdrowimage,
            @NonNull TextView fdrowtext) {
        this.rootView = rootView;
        this.fdrowimage = fdrowimage;
        this.fdrowtext = fdrowtext;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FileDialogRowBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed, so the root gets no parent-derived layout params and is returned
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FileDialogRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so the returned View is the row root rather than the
        // parent; attaching is done below instead.
        View root = inflater.inflate(R.layout.file_dialog_row, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true makes this call throw NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FileDialogRowBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each id is stored before its lookup, so a break leaves id naming the first absent view,
        // e.g. R.id.fdrowtext when only the text view is missing.
        missingId: {
            id = R.id.fdrowimage;
            ImageView fdrowimage = ViewBindings.findChildViewById(rootView, id);
            if (fdrowimage == null) {
                break missingId;
            }

            id = R.id.fdrowtext;
            TextView fdrowtext = ViewBindings.findChildViewById(rootView, id);
            if (fdrowtext == null) {
                break missingId;
            }

            return new FileDialogRowBinding((RelativeLayout) rootView, fdrowimage, fdrowtext);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
