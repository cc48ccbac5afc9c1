/*
 * Inflates the listitem_checkpoints layout and holds its root ConstraintLayout and six required
 * child views as typed final fields. Both inflate overloads end in bind, which looks up every
 * child by id and passes them to the private constructor. No other path creates an instance. A
 * root of another type fails the cast in bind, and a missing child ends in a NullPointerException
 * naming its id, so a binding is either complete or not created.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import org.weldaza.marshalone.R;

public final class ListitemCheckpointsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton deleteImageButton;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final View dividerView;

  @NonNull
  public final ShapeableImageView dragImageView;

  @NonNull
  public final ShapeableImageView markImageView;

  @NonNull
  public final TextView titleTextView;

  private ListitemCheckpointsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton deleteImageButton, @NonNull TextView descriptionTextView,
      @NonNull View dividerView, @NonNull ShapeableImageView dragImageView,
      @NonNull ShapeableImageView markImageView, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.deleteImageButton = deleteImageButton;
    this.descriptionTextView = descriptionTextView;
    this.dividerView = dividerView;
    this.dragImageView = dragImageView;
    this.markImageView = markImageView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemCheckpointsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemCheckpointsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach; parent only supplies layout params here. The view is
    // added by hand below, so bind receives the same root whether or not it was attached.
    View root = inflater.inflate(R.layout.listitem_checkpoints, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true, since parent is used here without
      // a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemCheckpointsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block
    // with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.deleteImageButton;
      ImageButton deleteImageButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteImageButton == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.dragImageView;
      ShapeableImageView dragImageView = ViewBindings.findChildViewById(rootView, id);
      if (dragImageView == null) {
        break missingId;
      }

      id = R.id.markImageView;
      ShapeableImageView markImageView = ViewBindings.findChildViewById(rootView, id);
      if (markImageView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here, after all six lookups have succeeded.
      return new ListitemCheckpointsBinding((ConstraintLayout) rootView, deleteImageButton,
          descriptionTextView, dividerView, dragImageView, markImageView, titleTextView);
    }
    // id still holds the last value set before the break. Example: with both descriptionTextView
    // and titleTextView absent, the block breaks at the second lookup, and only
    // descriptionTextView is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
