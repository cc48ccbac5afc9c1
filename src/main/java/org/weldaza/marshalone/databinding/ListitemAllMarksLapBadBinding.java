/*
 * Binds the listitem_all_marks_lap_bad layout, a RelativeLayout holding an ImageButton btnAdd and
 * a TextView lap, into one object. inflate builds the tree and calls bind, which looks up both
 * views by id and throws if either is missing. The ids and fields match
 * ListitemAllMarksLapGoodBinding; only the layout resource differs.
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

public final class ListitemAllMarksLapBadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnAdd;

  @NonNull
  public final TextView lap;

  private ListitemAllMarksLapBadBinding(@NonNull RelativeLayout rootView,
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
  public static ListitemAllMarksLapBadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemAllMarksLapBadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attaching is done by hand below, inflate returns the layout root that bind casts. A
    // true attachToParent then requires a non-null parent.
    View root = inflater.inflate(R.layout.listitem_all_marks_lap_bad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemAllMarksLapBadBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // btnAdd is checked before lap. If both are absent, only btnAdd is reported, because id still
    // holds R.id.btnAdd when the block is left.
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

      // The root must be a RelativeLayout; any other type makes this cast throw
      // ClassCastException.
      return new ListitemAllMarksLapBadBinding((RelativeLayout) rootView, btnAdd, lap);
    }
    // Looks up the full resource name for the id that failed, so the message can name it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
