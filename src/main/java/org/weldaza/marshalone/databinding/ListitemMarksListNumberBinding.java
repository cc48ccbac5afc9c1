/*
 * Binds the four labels of the number marks-list row, class, info, name and number, to final
 * fields. The inflate pair inflates detached, attaches to the parent on request and delegates to
 * bind. bind checks each label in turn and either returns a fully populated binding or throws with
 * the name of the first id it did not find.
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

public final class ListitemMarksListNumberBinding implements ViewBinding {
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

  /**
   * Private; the only caller is bind, after all four lookups have returned non-null views.
   */
  private ListitemMarksListNumberBinding(@NonNull LinearLayout rootView,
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
  public static ListitemMarksListNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemMarksListNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; passing false keeps the add under the control of
    // attachToParent below.
    View root = inflater.inflate(R.layout.listitem_marks_list_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemMarksListNumberBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id left in 'id'.
    int id;
    // Each id is stored before its lookup, so a break leaves the failing id behind; with lblName
    // missing, id is R.id.lblName and lblNumber is not looked up.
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

      // The root must be a LinearLayout; any other view type makes this cast throw
      // ClassCastException.
      return new ListitemMarksListNumberBinding((LinearLayout) rootView, lblClass, lblInfo, lblName,
          lblNumber);
    }
    // The resource name, not the raw int, goes into the message so the missing id can be read.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
