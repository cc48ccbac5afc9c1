/*
 * Holds the views of the listitem_race_info_selected layout: the ids chkShowInMarksList,
 * lblClassInfo and lblClassName, as in listitem_race_info, plus btnSetOnStart, all under a
 * LinearLayout root. Inflating a new tree and binding an existing root both end in bind. bind
 * finds the four children, stops at the first absent one and throws. Otherwise it builds the
 * binding, whose fields give direct access to each view.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ListitemRaceInfoSelectedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSetOnStart;

  @NonNull
  public final CheckBox chkShowInMarksList;

  @NonNull
  public final TextView lblClassInfo;

  @NonNull
  public final TextView lblClassName;

  private ListitemRaceInfoSelectedBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnSetOnStart, @NonNull CheckBox chkShowInMarksList,
      @NonNull TextView lblClassInfo, @NonNull TextView lblClassName) {
    this.rootView = rootView;
    this.btnSetOnStart = btnSetOnStart;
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
  public static ListitemRaceInfoSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemRaceInfoSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; when attachToParent is true the root is
    // added by hand, so parent must then be non-null.
    View root = inflater.inflate(R.layout.listitem_race_info_selected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemRaceInfoSelectedBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      // The button is looked up first, so if it and the checkbox are both missing, only
      // btnSetOnStart appears in the message.
      id = R.id.btnSetOnStart;
      Button btnSetOnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnSetOnStart == null) {
        break missingId;
      }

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

      // The cast requires a LinearLayout root; any other root type throws ClassCastException
      // instead of the missing-view NullPointerException.
      return new ListitemRaceInfoSelectedBinding((LinearLayout) rootView, btnSetOnStart,
          chkShowInMarksList, lblClassInfo, lblClassName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, with id holding the lookup that returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
