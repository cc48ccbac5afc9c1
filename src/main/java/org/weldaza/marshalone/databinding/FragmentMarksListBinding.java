/*
 * Binds the marks list layout, a LinearLayout root holding two labels and a ListView, to three
 * non-null fields. inflate delegates to bind, which finds each view by id in order and builds the
 * binding, or throws naming the first missing id.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class FragmentMarksListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblCurNumber;

  @NonNull
  public final TextView lblJudgeHint;

  @NonNull
  public final ListView lstMarks;

  private FragmentMarksListBinding(@NonNull LinearLayout rootView,
      @NonNull TextView lblCurNumber, @NonNull TextView lblJudgeHint, @NonNull ListView lstMarks) {
    this.rootView = rootView;
    this.lblCurNumber = lblCurNumber;
    this.lblJudgeHint = lblJudgeHint;
    this.lstMarks = lstMarks;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMarksListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMarksListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root rather than the parent,
    // which is what bind needs.
    View root = inflater.inflate(R.layout.fragment_marks_list, parent, false);
    // Requires a non-null parent when attachToParent is true; the view is attached before bind
    // checks it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMarksListBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the block; id then names the view that was not found.
    int id;
    // Checked in order lblCurNumber, lblJudgeHint, lstMarks. If all three are missing, only
    // lblCurNumber is named.
    missingId: {
      id = R.id.lblCurNumber;
      TextView lblCurNumber = ViewBindings.findChildViewById(rootView, id);
      if (lblCurNumber == null) {
        break missingId;
      }

      id = R.id.lblJudgeHint;
      TextView lblJudgeHint = ViewBindings.findChildViewById(rootView, id);
      if (lblJudgeHint == null) {
        break missingId;
      }

      id = R.id.lstMarks;
      ListView lstMarks = ViewBindings.findChildViewById(rootView, id);
      if (lstMarks == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws a ClassCastException.
      return new FragmentMarksListBinding((LinearLayout) rootView, lblCurNumber, lblJudgeHint,
          lstMarks);
    }
    // id is still the value assigned just before the failed lookup, so the resource name
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
