/*
 * Holds typed references to the class, info, name and number labels of the finish marks-list row.
 * inflate inflates the layout without attaching, adds it to the parent only when asked, and passes
 * the root to bind. bind alone builds instances and fails fast, throwing with the resource name of
 * the first label it cannot find.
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

public final class ListitemMarksListFinishBinding implements ViewBinding {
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

  private ListitemMarksListFinishBinding(@NonNull LinearLayout rootView, @NonNull TextView lblClass,
      @NonNull TextView lblInfo, @NonNull TextView lblName, @NonNull TextView lblNumber) {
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
  public static ListitemMarksListFinishBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent, so nothing is attached and no parent
    // layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemMarksListFinishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem_marks_list_finish, parent, false);
    if (attachToParent) {
      // Calls addView on parent directly, so attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemMarksListFinishBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id left in 'id'.
    int id;
    // The lookup order is lblClass, lblInfo, lblName, lblNumber; an early miss skips the rest, so
    // only the first missing id is ever reported.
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

      // All four labels exist here; the root must be a LinearLayout or the cast throws
      // ClassCastException.
      return new ListitemMarksListFinishBinding((LinearLayout) rootView, lblClass, lblInfo, lblName,
          lblNumber);
    }
    // Converts the int id into its resource name so the message identifies the label the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
