/*
 * Gives typed access to the two text labels of the empty marks-list row. inflate builds the layout
 * detached, attaches it to the parent only on request and passes the root to bind, which finds
 * both labels or throws naming the first one missing.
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

public final class ListitemMarksListEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblInfo;

  @NonNull
  public final TextView lblNumber;

  private ListitemMarksListEmptyBinding(@NonNull LinearLayout rootView, @NonNull TextView lblInfo,
      @NonNull TextView lblNumber) {
    this.rootView = rootView;
    this.lblInfo = lblInfo;
    this.lblNumber = lblNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemMarksListEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root keeps no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemMarksListEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem_marks_list_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemMarksListEmptyBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id left in 'id'.
    int id;
    // lblInfo is looked up first; if it is absent, id still holds R.id.lblInfo and lblNumber is
    // never searched.
    missingId: {
      id = R.id.lblInfo;
      TextView lblInfo = ViewBindings.findChildViewById(rootView, id);
      if (lblInfo == null) {
        break missingId;
      }

      id = R.id.lblNumber;
      TextView lblNumber = ViewBindings.findChildViewById(rootView, id);
      if (lblNumber == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ListitemMarksListEmptyBinding((LinearLayout) rootView, lblInfo, lblNumber);
    }
    // getResourceName gives the package:type/entry name, so the message shows which id the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
