/*
 * Binds the listitem_two_lines layout: a LinearLayout root with two required TextViews,
 * infoTextView and titleTextView. inflate builds the view detached, optionally adds it to the
 * parent, and passes it to bind. bind looks up infoTextView and then titleTextView, and the first
 * one it cannot find stops the search and is named in a NullPointerException.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ListitemTwoLinesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView infoTextView;

  @NonNull
  public final TextView titleTextView;

  private ListitemTwoLinesBinding(@NonNull LinearLayout rootView, @NonNull TextView infoTextView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.infoTextView = infoTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemTwoLinesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemTwoLinesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; a null parent together with attachToParent true fails at
    // addView.
    View root = inflater.inflate(R.layout.listitem_two_lines, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemTwoLinesBinding bind(@NonNull View rootView) {
    // Keeps the current id so that the error path can report which view was missing.
    int id;
    missingId: {
      id = R.id.infoTextView;
      TextView infoTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoTextView == null) {
        break missingId;
      }

      // Looked up only after infoTextView was found, so when both are missing only infoTextView is
      // reported.
      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new ListitemTwoLinesBinding((LinearLayout) rootView, infoTextView, titleTextView);
    }
    // The resource name, in the package:type/entry form, makes the message readable instead of a
    // bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
