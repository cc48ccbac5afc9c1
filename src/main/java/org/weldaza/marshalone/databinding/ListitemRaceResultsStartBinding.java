/*
 * Holds direct references to the class, info, name, number and position labels of the
 * listitem_race_results_start row layout. An instance comes from inflating that layout or from
 * binding a view that is already inflated. Both inflate overloads end in bind, which finds all
 * five labels by id before the private constructor runs. As a result, a binding never holds a null
 * label, and getRoot returns the row's LinearLayout.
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

public final class ListitemRaceResultsStartBinding implements ViewBinding {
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

  @NonNull
  public final TextView lblPosition;

  /**
   * Private, so bind is the only way to build one. All five label parameters are TextView, so
   * their order must match the order of the lookups in bind.
   */
  private ListitemRaceResultsStartBinding(@NonNull LinearLayout rootView,
      @NonNull TextView lblClass, @NonNull TextView lblInfo, @NonNull TextView lblName,
      @NonNull TextView lblNumber, @NonNull TextView lblPosition) {
    this.rootView = rootView;
    this.lblClass = lblClass;
    this.lblInfo = lblInfo;
    this.lblName = lblName;
    this.lblNumber = lblNumber;
    this.lblPosition = lblPosition;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemRaceResultsStartBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemRaceResultsStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given with attach set to false only so the inflater can build matching layout
    // params. When attachToParent is true, the addView call below attaches the row and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.listitem_race_results_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemRaceResultsStartBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so a break leaves it at the first label missing in this
    // order. For example, if lblClass exists but lblInfo does not, the exception names lblInfo.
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

      id = R.id.lblPosition;
      TextView lblPosition = ViewBindings.findChildViewById(rootView, id);
      if (lblPosition == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ListitemRaceResultsStartBinding((LinearLayout) rootView, lblClass, lblInfo,
          lblName, lblNumber, lblPosition);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
