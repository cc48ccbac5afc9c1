/*
 * Inflates the listitem_halloffame layout and holds its root ConstraintLayout and four required
 * child views as typed final fields. Both inflate overloads pass the new root to bind. bind looks
 * up each id in order and constructs the instance only when all four are found. A missing child
 * ends in a NullPointerException naming the first absent id, and a root of another type fails the
 * cast.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import org.weldaza.marshalone.R;

public final class ListitemHalloffameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final ShapeableImageView markImageView;

  @NonNull
  public final TextView resultTextView;

  @NonNull
  public final TextView titleTextView;

  private ListitemHalloffameBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dateTextView, @NonNull ShapeableImageView markImageView,
      @NonNull TextView resultTextView, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.dateTextView = dateTextView;
    this.markImageView = markImageView;
    this.resultTextView = resultTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemHalloffameBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemHalloffameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent only supplies layout params. A non-null parent is needed
    // when attachToParent is true, because addView below uses it unchecked.
    View root = inflater.inflate(R.layout.listitem_halloffame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemHalloffameBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block
    // with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.markImageView;
      ShapeableImageView markImageView = ViewBindings.findChildViewById(rootView, id);
      if (markImageView == null) {
        break missingId;
      }

      id = R.id.resultTextView;
      TextView resultTextView = ViewBindings.findChildViewById(rootView, id);
      if (resultTextView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; any other root type throws ClassCastException
      // after the four lookups pass.
      return new ListitemHalloffameBinding((ConstraintLayout) rootView, dateTextView, markImageView,
          resultTextView, titleTextView);
    }
    // Example: if markImageView and titleTextView are both absent, the block breaks at the second
    // lookup, and only markImageView is named, as a full package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
