/*
 * Gives typed access to the delete and edit buttons and the four labels of the selected current
 * marks-list row. Instances come only from bind, reached directly or through inflate, which
 * inflates detached, adds the root to the parent on request and then binds it. bind looks up the
 * six child views in constructor order and throws on the first missing one, naming it by resource
 * name.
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

public final class ListitemMarksListSelectedCurrentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final ImageButton btnEdit;

  @NonNull
  public final TextView lblClass;

  @NonNull
  public final TextView lblInfo;

  @NonNull
  public final TextView lblName;

  @NonNull
  public final TextView lblNumber;

  /**
   * Private and called only from bind once all six views are found; each reference is final, so it
   * cannot be swapped later.
   */
  private ListitemMarksListSelectedCurrentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnDelete, @NonNull ImageButton btnEdit, @NonNull TextView lblClass,
      @NonNull TextView lblInfo, @NonNull TextView lblName, @NonNull TextView lblNumber) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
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
  public static ListitemMarksListSelectedCurrentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the row is built detached and without layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemMarksListSelectedCurrentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here so the inflater only uses parent for layout params; the add is
    // done below when attachToParent is true.
    View root = inflater.inflate(R.layout.listitem_marks_list_selected_current, parent, false);
    if (attachToParent) {
      // parent is dereferenced here, so attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemMarksListSelectedCurrentBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id left in 'id'.
    int id;
    // The two buttons are checked before the labels; if btnDelete is found but btnEdit is not, id
    // holds R.id.btnEdit and none of the four labels is searched.
    missingId: {
      id = R.id.btnDelete;
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      ImageButton btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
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

      // Reached only with all six views present; the root must be a LinearLayout for the cast to
      // succeed.
      return new ListitemMarksListSelectedCurrentBinding((LinearLayout) rootView, btnDelete, btnEdit,
          lblClass, lblInfo, lblName, lblNumber);
    }
    // getResourceName turns the stored id into its package:type/entry name, so the thrown message
    // names the first view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
