/*
 * Holds the five text labels of the listitem_race_results_finish layout under a LinearLayout root,
 * with the same ids and types as the DNF results row: class, info, name, number and position.
 * Inflating builds the tree and hands it to bind. bind resolves each label by id and throws on the
 * first absent one. Otherwise it returns a binding that exposes the five labels as fields.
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

public final class ListitemRaceResultsFinishBinding implements ViewBinding {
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
   * Private; bind is its only caller, so all five labels are non-null once an instance exists.
   */
  private ListitemRaceResultsFinishBinding(@NonNull LinearLayout rootView,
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
  public static ListitemRaceResultsFinishBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemRaceResultsFinishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem_race_results_finish, parent, false);
    // Attaching is done here rather than by the inflater, so the returned view is this row's root;
    // a true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemRaceResultsFinishBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // If only lblClass is missing, the first lookup fails and the block ends at once. The message
    // then names R.id.lblClass, and the other four ids are never searched.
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

      // Needs a LinearLayout root; any other root type throws ClassCastException here.
      return new ListitemRaceResultsFinishBinding((LinearLayout) rootView, lblClass, lblInfo,
          lblName, lblNumber, lblPosition);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
