/*
 * Holds the views of the listitem_race_info layout: a LinearLayout root with a checkbox and two
 * text labels. Both inflate methods build the view tree and pass it to bind. bind looks up the
 * three children by id and constructs the binding, and getRoot then returns the LinearLayout for
 * the caller to display.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ListitemRaceInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox chkShowInMarksList;

  @NonNull
  public final TextView lblClassInfo;

  @NonNull
  public final TextView lblClassName;

  private ListitemRaceInfoBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox chkShowInMarksList, @NonNull TextView lblClassInfo,
      @NonNull TextView lblClassName) {
    this.rootView = rootView;
    this.chkShowInMarksList = chkShowInMarksList;
    this.lblClassInfo = lblClassInfo;
    this.lblClassName = lblClassName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemRaceInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemRaceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent requires a non-null parent, because the root is added with
    // parent.addView rather than by the inflater.
    View root = inflater.inflate(R.layout.listitem_race_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemRaceInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Lookups run in the order checkbox, class info, class name. If only lblClassName is absent,
    // id ends as R.id.lblClassName and that name is reported.
    missingId: {
      id = R.id.chkShowInMarksList;
      CheckBox chkShowInMarksList = ViewBindings.findChildViewById(rootView, id);
      if (chkShowInMarksList == null) {
        break missingId;
      }

      id = R.id.lblClassInfo;
      TextView lblClassInfo = ViewBindings.findChildViewById(rootView, id);
      if (lblClassInfo == null) {
        break missingId;
      }

      id = R.id.lblClassName;
      TextView lblClassName = ViewBindings.findChildViewById(rootView, id);
      if (lblClassName == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ListitemRaceInfoBinding((LinearLayout) rootView, chkShowInMarksList, lblClassInfo,
          lblClassName);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
