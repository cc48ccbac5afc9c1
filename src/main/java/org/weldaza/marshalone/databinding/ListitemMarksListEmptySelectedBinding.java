/*
 * Gives typed access to the delete button and two labels of the selected empty marks-list row.
 * Creation runs inflate, then an optional addView on the parent, then bind. bind checks btnDelete,
 * lblInfo and lblNumber in that order and throws on the first it cannot find, so a returned
 * instance never carries a null view.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ListitemMarksListEmptySelectedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final TextView lblInfo;

  @NonNull
  public final TextView lblNumber;

  private ListitemMarksListEmptySelectedBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnDelete, @NonNull TextView lblInfo, @NonNull TextView lblNumber) {
    // Fields are final and set once here, so the binding keeps pointing at the same views for as
    // long as it exists.
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.lblInfo = lblInfo;
    this.lblNumber = lblNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemMarksListEmptySelectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemMarksListEmptySelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is forced false so the inflater only derives layout params from parent; the
    // step below is the one place the row is added to the parent.
    View root = inflater.inflate(R.layout.listitem_marks_list_empty_selected, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemMarksListEmptySelectedBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id left in 'id'.
    int id;
    // Example: a layout with btnDelete and lblInfo but no lblNumber leaves id at R.id.lblNumber
    // after the break, and that name ends up in the message.
    missingId: {
      id = R.id.btnDelete;
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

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

      // Only reached with all three views found; the root must be a LinearLayout or the cast
      // throws ClassCastException.
      return new ListitemMarksListEmptySelectedBinding((LinearLayout) rootView, btnDelete, lblInfo,
          lblNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
