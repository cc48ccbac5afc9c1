/*
 * Holds typed references to the delete button, four labels and the comments field of the technical
 * selected marks-list row. inflate inflates the layout detached, adds it to the parent only when
 * asked, and passes the root to bind. bind finds the six child views in constructor order and
 * throws with the resource name of the first one missing, so a returned binding never holds a null
 * view.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ListitemMarksListTechnicalSelectedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final TextView lblClass;

  @NonNull
  public final TextView lblInfo;

  @NonNull
  public final TextView lblName;

  @NonNull
  public final TextView lblNumber;

  /**
   * Typed as EditText, so callers reach the editable text API of the comments field without a
   * cast.
   */
  @NonNull
  public final EditText txtComments;

  private ListitemMarksListTechnicalSelectedBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnDelete, @NonNull TextView lblClass, @NonNull TextView lblInfo,
      @NonNull TextView lblName, @NonNull TextView lblNumber, @NonNull EditText txtComments) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.lblClass = lblClass;
    this.lblInfo = lblInfo;
    this.lblName = lblName;
    this.lblNumber = lblNumber;
    this.txtComments = txtComments;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemMarksListTechnicalSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and false, so the row is inflated detached and its root takes no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemMarksListTechnicalSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; the row is added to it by the separate step below, which
    // keeps bind receiving the same root either way.
    View root = inflater.inflate(R.layout.listitem_marks_list_technical_selected, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and then parent must be non-null since addView is
      // called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemMarksListTechnicalSelectedBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id left in 'id'.
    int id;
    // txtComments is checked last; if the five earlier views exist but it does not, id equals
    // R.id.txtComments at the break and that name appears in the exception.
    missingId: {
      id = R.id.btnDelete;
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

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

      id = R.id.txtComments;
      EditText txtComments = ViewBindings.findChildViewById(rootView, id);
      if (txtComments == null) {
        break missingId;
      }

      // All six views were found; the root must be a LinearLayout, otherwise this cast throws
      // ClassCastException.
      return new ListitemMarksListTechnicalSelectedBinding((LinearLayout) rootView, btnDelete,
          lblClass, lblInfo, lblName, lblNumber, txtComments);
    }
    // The message carries the resource name rather than the raw int, so the missing view can be
    // identified.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
