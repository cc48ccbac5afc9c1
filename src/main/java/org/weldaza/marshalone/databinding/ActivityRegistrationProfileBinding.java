/*
 * Collects the registration profile screen's nested scroll view, toolbar and two frame layouts
 * under a CoordinatorLayout root. Inflating activity_registration_profile hands the root to bind,
 * which looks up the four views in sequence. It stops at the first missing one with an exception
 * naming it. A binding is only constructed when all four lookups succeeded, so none of its public
 * fields is null.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ActivityRegistrationProfileBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final NestedScrollView activityScrollView;

  @NonNull
  public final FrameLayout competitorProfileFrame;

  @NonNull
  public final FrameLayout registrationProfileFrame;

  @NonNull
  public final Toolbar toolbar;

  private ActivityRegistrationProfileBinding(@NonNull CoordinatorLayout rootView,
      @NonNull NestedScrollView activityScrollView,
      @NonNull FrameLayout competitorProfileFrame,
      @NonNull FrameLayout registrationProfileFrame, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.activityScrollView = activityScrollView;
    this.competitorProfileFrame = competitorProfileFrame;
    this.registrationProfileFrame = registrationProfileFrame;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegistrationProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root gets no parent layout params and is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegistrationProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_registration_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegistrationProfileBinding bind(@NonNull View rootView) {
    int id;
    // Lookups search beneath rootView, so each ID must belong to a descendant of the inflated
    // root; a view with the same ID elsewhere in the window is not found.
    missingId: {
      id = R.id.activityScrollView;
      NestedScrollView activityScrollView = ViewBindings.findChildViewById(rootView, id);
      if (activityScrollView == null) {
        break missingId;
      }

      id = R.id.competitorProfileFrame;
      FrameLayout competitorProfileFrame = ViewBindings.findChildViewById(rootView, id);
      if (competitorProfileFrame == null) {
        break missingId;
      }

      id = R.id.registrationProfileFrame;
      FrameLayout registrationProfileFrame = ViewBindings.findChildViewById(rootView, id);
      if (registrationProfileFrame == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Only reached after the four null checks passed, so every field of the new binding is
      // non-null as its annotation promises.
      return new ActivityRegistrationProfileBinding((CoordinatorLayout) rootView,
          activityScrollView, competitorProfileFrame, registrationProfileFrame, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If, say, competitorProfileFrame and toolbar were both absent, only competitorProfileFrame
    // would be named, because the check for it runs first.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
