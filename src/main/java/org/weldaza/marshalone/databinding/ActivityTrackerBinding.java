/*
 * Binds the tracker screen, whose CoordinatorLayout root has below it a RelativeLayout with the id
 * fragment and a Toolbar. Both inflate overloads end in bind. bind looks up the two children in
 * order and throws on the first missing one; otherwise it wraps all three views in an immutable
 * holder.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ActivityTrackerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RelativeLayout fragment;

  @NonNull
  public final Toolbar toolbar;

  private ActivityTrackerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RelativeLayout fragment, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.fragment = fragment;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTrackerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTrackerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout parameters here. Attaching happens in
    // the next step and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_tracker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTrackerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.fragment;
      RelativeLayout fragment = ViewBindings.findChildViewById(rootView, id);
      if (fragment == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after both lookups succeed. The cast throws ClassCastException if the root is
      // not a CoordinatorLayout.
      return new ActivityTrackerBinding((CoordinatorLayout) rootView, fragment, toolbar);
    }
    // For a layout lacking the toolbar, id still equals R.id.toolbar here, so the message names
    // toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
