/*
 * Binds the listitem_attachment_galery layout, a ConstraintLayout root, into one object holding
 * six views: three ImageViews, a description TextView, a nested ConstraintLayout reloadLayout and
 * a ProgressBar. inflate builds the view tree and passes it to bind. bind looks up the six views
 * in field order and creates the object only when every one is present. The first absent view ends
 * the lookups, and its resource name goes into the NullPointerException.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ListitemAttachmentGaleryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView alertImageView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView reloadImageView;

  /**
   * reloadLayout is a ConstraintLayout nested inside the root. It is found by id like the other
   * views, and its own children are not exposed as separate fields.
   */
  @NonNull
  public final ConstraintLayout reloadLayout;

  @NonNull
  public final ProgressBar uploadProgressBar;

  private ListitemAttachmentGaleryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView alertImageView, @NonNull TextView descriptionTextView,
      @NonNull ImageView imageView, @NonNull ImageView reloadImageView,
      @NonNull ConstraintLayout reloadLayout, @NonNull ProgressBar uploadProgressBar) {
    this.rootView = rootView;
    this.alertImageView = alertImageView;
    this.descriptionTextView = descriptionTextView;
    this.imageView = imageView;
    this.reloadImageView = reloadImageView;
    this.reloadLayout = reloadLayout;
    this.uploadProgressBar = uploadProgressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemAttachmentGaleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemAttachmentGaleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout parameters only. Attaching is done below, so the view handed to bind is
    // the layout's root and not parent. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.listitem_attachment_galery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemAttachmentGaleryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The six lookups run in the order alertImageView, descriptionTextView, imageView,
    // reloadImageView, reloadLayout, uploadProgressBar. If reloadImageView is absent, the first
    // three have been found, id equals R.id.reloadImageView, and reloadLayout and
    // uploadProgressBar are never looked up. The message then names reloadImageView.
    missingId: {
      id = R.id.alertImageView;
      ImageView alertImageView = ViewBindings.findChildViewById(rootView, id);
      if (alertImageView == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.reloadImageView;
      ImageView reloadImageView = ViewBindings.findChildViewById(rootView, id);
      if (reloadImageView == null) {
        break missingId;
      }

      id = R.id.reloadLayout;
      // Views inside reloadLayout are searched from rootView too, so a view nested in the inner
      // layout is still found by its id.
      ConstraintLayout reloadLayout = ViewBindings.findChildViewById(rootView, id);
      if (reloadLayout == null) {
        break missingId;
      }

      id = R.id.uploadProgressBar;
      ProgressBar uploadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressBar == null) {
        break missingId;
      }

      // All six views were found before this point. Casting the root throws ClassCastException if
      // the layout's top element is not a ConstraintLayout.
      return new ListitemAttachmentGaleryBinding((ConstraintLayout) rootView, alertImageView,
          descriptionTextView, imageView, reloadImageView, reloadLayout, uploadProgressBar);
    }
    // id was last set just before the failed lookup, so this resource name is always that view's.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
