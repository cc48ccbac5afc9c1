/*
 * Binds the listitem_all_marks_lap_good layout, a RelativeLayout with an ImageButton btnAdd and a
 * TextView lap, into one immutable object. inflate creates the tree and passes it to bind. bind
 * checks both ids, builds the object only when both views exist, and throws otherwise. The shape
 * is the same as ListitemAllMarksLapBadBinding, but this class inflates a different layout
 * resource.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ListitemAllMarksLapGoodBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnAdd;

  @NonNull
  public final TextView lap;

  private ListitemAllMarksLapGoodBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnAdd, @NonNull TextView lap) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.lap = lap;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemAllMarksLapGoodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemAllMarksLapGoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root the right layout parameters and
    // keeps it as the return value. addView then attaches it when asked, which fails on a null
    // parent.
    View root = inflater.inflate(R.layout.listitem_all_marks_lap_good, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemAllMarksLapGoodBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A break on the first null lookup leaves id pointing at that view. For example, if lap is
    // absent, btnAdd was already found and the message names lap.
    missingId: {
      id = R.id.btnAdd;
      ImageButton btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.lap;
      TextView lap = ViewBindings.findChildViewById(rootView, id);
      if (lap == null) {
        break missingId;
      }

      // Reached only after both lookups succeed. The cast throws if the root is not a
      // RelativeLayout.
      return new ListitemAllMarksLapGoodBinding((RelativeLayout) rootView, btnAdd, lap);
    }
    // The failure path always runs with an id whose view was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
