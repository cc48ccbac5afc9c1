/*
 * Wraps an inflated fragment_marshals_list view tree and exposes its five required children as
 * typed final fields, so callers skip id lookups. The inflate overloads create the tree and hand
 * its root to bind, and a caller with a tree that is already inflated calls bind directly. bind
 * looks the children up in a fixed order and stops at the first one it cannot find. Only when all
 * five are found does it build the object through the private constructor.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.weldaza.marshalone.R;

public final class FragmentMarshalsListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FloatingActionButton fabAddNewMarshal;

    @NonNull
    public final FrameLayout loadingFrameLayout;

    @NonNull
    public final RecyclerView marshalsRecyclerView;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final ProgressBar uploadProgressBar;

    private FragmentMarshalsListBinding(@NonNull FrameLayout rootView,
                                        @NonNull FloatingActionButton fabAddNewMarshal,
                                        @NonNull FrameLayout loadingFrameLayout,
                                        @NonNull RecyclerView marshalsRecyclerView,
                                        @NonNull TextView titleTextView, @NonNull ProgressBar uploadProgressBar) {
        this.rootView = rootView;
        this.fabAddNewMarshal = fabAddNewMarshal;
        this.loadingFrameLayout = loadingFrameLayout;
        this.marshalsRecyclerView = marshalsRecyclerView;
        this.titleTextView = titleTextView;
        this.uploadProgressBar = uploadProgressBar;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMarshalsListBinding inflate(@NonNull LayoutInflater inflater) {
        // No container is given, so the root gets no layout parameters from one and is left
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMarshalsListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so inflate returns the new root itself, which bind needs. parent
        // still supplies layout parameters, and attaching by hand afterwards gives the same tree.
        // A true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_marshals_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMarshalsListBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // id is set before each lookup so that after a break it still holds the one that failed.
        // If loadingFrameLayout and titleTextView are both absent, the message names
        // loadingFrameLayout, because it is checked earlier.
        missingId: {
            id = R.id.fabAddNewMarshal;
            FloatingActionButton fabAddNewMarshal = ViewBindings.findChildViewById(rootView, id);
            if (fabAddNewMarshal == null) {
                break missingId;
            }

            id = R.id.loadingFrameLayout;
            FrameLayout loadingFrameLayout = ViewBindings.findChildViewById(rootView, id);
            if (loadingFrameLayout == null) {
                break missingId;
            }

            id = R.id.marshalsRecyclerView;
            RecyclerView marshalsRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (marshalsRecyclerView == null) {
                break missingId;
            }

            id = R.id.titleTextView;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            id = R.id.uploadProgressBar;
            ProgressBar uploadProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (uploadProgressBar == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a FrameLayout.
            return new FragmentMarshalsListBinding((FrameLayout) rootView, fabAddNewMarshal,
                    loadingFrameLayout, marshalsRecyclerView, titleTextView, uploadProgressBar);
        }
        // getResourceName yields the package:type/name form, so the message ends in something like
        // id/uploadProgressBar.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
