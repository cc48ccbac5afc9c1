/*
 * Binds R.layout.fragment_tracker_data, whose root is a LinearLayout, to two TextViews,
 * headerTextView and receiveTextView. inflate builds the tree and passes its root to bind. bind
 * returns a binding only when both views exist, and throws otherwise.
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

public final class FragmentTrackerDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView headerTextView;

  @NonNull
  public final TextView receiveTextView;

  private FragmentTrackerDataBinding(@NonNull LinearLayout rootView,
      @NonNull TextView headerTextView, @NonNull TextView receiveTextView) {
    this.rootView = rootView;
    this.headerTextView = headerTextView;
    this.receiveTextView = receiveTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrackerDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent. Inflating with false and adding afterwards keeps
   * the returned root the LinearLayout itself.
   */
  @NonNull
  public static FragmentTrackerDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tracker_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrackerDataBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Example: if headerTextView is found and receiveTextView is not, the second break leaves id
    // equal to R.id.receiveTextView, so the message names that view.
    missingId: {
      id = R.id.headerTextView;
      TextView headerTextView = ViewBindings.findChildViewById(rootView, id);
      if (headerTextView == null) {
        break missingId;
      }

      id = R.id.receiveTextView;
      TextView receiveTextView = ViewBindings.findChildViewById(rootView, id);
      if (receiveTextView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException. Both arguments
      // are TextViews, so their order must match the constructor.
      return new FragmentTrackerDataBinding((LinearLayout) rootView, headerTextView,
          receiveTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
