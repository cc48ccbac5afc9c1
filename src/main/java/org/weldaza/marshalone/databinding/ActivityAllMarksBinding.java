/*
 * Wraps the activity_all_marks layout in a holder that exposes its single list view as a typed,
 * non-null field. Both inflate overloads end in bind, and bind also accepts a view inflated
 * elsewhere, so the list view is looked up once rather than on every use.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ActivityAllMarksBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView listView;

  /**
   * Private, so bind is the only way to build an instance and both fields are always set.
   */
  private ActivityAllMarksBinding(@NonNull RelativeLayout rootView, @NonNull ListView listView) {
    this.rootView = rootView;
    this.listView = listView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAllMarksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAllMarksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, and parent only supplies layout parameters; attaching
    // happens below, so passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_all_marks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAllMarksBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // Throws ClassCastException if the top view of the layout is not a RelativeLayout.
      return new ActivityAllMarksBinding((RelativeLayout) rootView, listView);
    }
    // id still holds the lookup that failed, so the message names it, e.g.
    // "org.weldaza.marshalone:id/listView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
