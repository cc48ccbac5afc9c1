/*
 * Binds the fragment_attachment_galery layout, giving typed access to an ImageButton, a
 * RecyclerView, two TextViews and a ProgressBar under a ConstraintLayout root. The inflate
 * overloads create the layout and delegate to bind. bind resolves the five children in a fixed
 * order and builds the binding only when all of them are found, so an instance never holds a null
 * view.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class FragmentAttachmentGaleryBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton addMaterialButton;

    @NonNull
    public final RecyclerView attachmentsRecyclerView;

    @NonNull
    public final TextView countTextView;

    @NonNull
    public final ProgressBar loadingProgressBar;

    @NonNull
    public final TextView titleTextView;

    private FragmentAttachmentGaleryBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageButton addMaterialButton,
            @NonNull RecyclerView attachmentsRecyclerView, @NonNull TextView countTextView,
            @NonNull ProgressBar loadingProgressBar, @NonNull TextView titleTextView) {
        this.rootView = rootView;
        this.addMaterialButton = addMaterialButton;
        this.attachmentsRecyclerView = attachmentsRecyclerView;
        this.countTextView = countTextView;
        this.loadingProgressBar = loadingProgressBar;
        this.titleTextView = titleTextView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAttachmentGaleryBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflating with a null parent and no attach, so the root is returned
        // detached and without parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAttachmentGaleryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root's layout params are built for that container;
        // attaching is always left to the branch below, so the result is the layout root itself.
        View root = inflater.inflate(R.layout.fragment_attachment_galery, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true; otherwise addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAttachmentGaleryBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // The labelled block lets any failed lookup jump straight to the error path with id still
        // holding that view's id. For example, if countTextView is absent, the button and list are
        // found first, id becomes R.id.countTextView, and the message ends with id/countTextView.
        missingId: {
            id = R.id.addMaterialButton;
            ImageButton addMaterialButton = ViewBindings.findChildViewById(rootView, id);
            if (addMaterialButton == null) {
                break missingId;
            }

            id = R.id.attachmentsRecyclerView;
            // The lookup is generic, so a view of another class under this id throws
            // ClassCastException on assignment instead of taking the missing-id path.
            RecyclerView attachmentsRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (attachmentsRecyclerView == null) {
                break missingId;
            }

            id = R.id.countTextView;
            TextView countTextView = ViewBindings.findChildViewById(rootView, id);
            if (countTextView == null) {
                break missingId;
            }

            id = R.id.loadingProgressBar;
            ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (loadingProgressBar == null) {
                break missingId;
            }

            id = R.id.titleTextView;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            // The cast throws ClassCastException if rootView is not a ConstraintLayout, and it is
            // reached only after all five lookups succeed.
            return new FragmentAttachmentGaleryBinding((ConstraintLayout) rootView,
                    addMaterialButton, attachmentsRecyclerView, countTextView, loadingProgressBar,
                    titleTextView);
        }
        // getResourceName turns the integer id into its package:id/entry name, so the message
        // names the view as the layout does.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
