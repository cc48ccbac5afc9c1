/*
 * Holds direct references to the delete button and the class, name, number and position labels of
 * the listitem_race_results_onstart row layout. An instance is made either by inflating that
 * layout or by binding a view that is already inflated. Both inflate overloads end in bind, which
 * finds every required child by id and passes them all to the private constructor. Every field is
 * final and set once, so a binding exists only if all five children were found. getRoot returns
 * the row's LinearLayout.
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

public final class ListitemRaceResultsOnstartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final TextView lblClass;

  @NonNull
  public final TextView lblName;

  @NonNull
  public final TextView lblNumber;

  @NonNull
  public final TextView lblPosition;

  /**
   * Private, so bind is the only path that creates an instance, and it runs only after every child
   * lookup has returned non-null.
   */
  private ListitemRaceResultsOnstartBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnDelete, @NonNull TextView lblClass, @NonNull TextView lblName,
      @NonNull TextView lblNumber, @NonNull TextView lblPosition) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.lblClass = lblClass;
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
  public static ListitemRaceResultsOnstartBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has no container to build layout params for the root from, and
    // the row is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemRaceResultsOnstartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can build layout params that
    // suit that parent, while attaching is left to the addView call below. If attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.listitem_race_results_onstart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemRaceResultsOnstartBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes its id into id before the lookup, so a break out of this block leaves id
    // holding the first missing view in this fixed order. For example, if btnDelete is found but
    // lblClass is not, id is R.id.lblClass.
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

      // The root must be a LinearLayout, or this cast throws ClassCastException even when all
      // children are present.
      return new ListitemRaceResultsOnstartBinding((LinearLayout) rootView, btnDelete, lblClass,
          lblName, lblNumber, lblPosition);
    }
    // getResourceName gives the full package:type/entry name, so the message reads like "Missing
    // required view with ID: org.weldaza.marshalone:id/lblClass".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
