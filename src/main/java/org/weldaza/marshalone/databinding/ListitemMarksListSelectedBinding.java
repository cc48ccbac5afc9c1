/*
 * Gives typed access to the class, info, name and number labels of the selected marks-list row.
 * inflate builds the layout detached, adds it to the parent only if asked, and then calls bind,
 * which is also usable on an already inflated row. bind searches the four labels in order and
 * throws on the first absent one, so every field of a returned binding is non-null.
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

public final class ListitemMarksListSelectedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblClass;

  @NonNull
  public final TextView lblInfo;

  @NonNull
  public final TextView lblName;

  @NonNull
  public final TextView lblNumber;

  private ListitemMarksListSelectedBinding(@NonNull LinearLayout rootView,
      @NonNull TextView lblClass, @NonNull TextView lblInfo, @NonNull TextView lblName,
      @NonNull TextView lblNumber) {
    this.rootView = rootView;
    this.lblClass = lblClass;
    this.lblInfo = lblInfo;
    this.lblName = lblName;
    this.lblNumber = lblNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemMarksListSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false: the row stays detached and its root gets no
    // layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemMarksListSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root fitting layout params; attaching
    // happens below only when attachToParent is true.
    View root = inflater.inflate(R.layout.listitem_marks_list_selected, parent, false);
    if (attachToParent) {
      // Reached only with attachToParent true, which therefore requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemMarksListSelectedBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id left in 'id'.
    int id;
    // For example, a row layout missing only lblInfo breaks out with id equal to R.id.lblInfo
    // after lblClass has been found; lblName and lblNumber are skipped.
    missingId: {
      id = R.id.lblClass;
      TextView lblClass = ViewBindings.findChildViewById(rootView, id);
      if (lblClass == null) {
        break missingId;
      }

      id = R.id.lblInfo;
      TextView lblInfo = ViewBindings.findChildViewById(rootView, id);
      if (lblInfo == null) {
        break missingId;
      }

      id = R.id.lblName;
      TextView lblName = ViewBindings.findChildViewById(rootView, id);
      if (lblName == null) {
        break missingId;
      }

      id = R.id.lblNumber;
      TextView lblNumber = ViewBindings.findChildViewById(rootView, id);
      if (lblNumber == null) {
        break missingId;
      }

      // The cast requires the root view to be a LinearLayout, otherwise ClassCastException is
      // thrown.
      return new ListitemMarksListSelectedBinding((LinearLayout) rootView, lblClass, lblInfo,
          lblName, lblNumber);
    }
    // Builds the message from the id's package:type/entry name instead of its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
