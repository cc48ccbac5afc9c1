/*
 * Holds typed references to the views of the team profile layout: a LinearLayout root with a
 * FrameLayout container and a Toolbar below it. Callers use one of the two inflate methods, which
 * both end in bind, or call bind on a view tree they already have. bind looks up each child by id
 * in a fixed order and builds the binding only when both are found, so every public field is
 * non-null for the life of the object.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ActivityTeamProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout teamProfileContainer;

  @NonNull
  public final Toolbar toolbar;

  private ActivityTeamProfileBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout teamProfileContainer, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.teamProfileContainer = teamProfileContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTeamProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTeamProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only so the root gets layout parameters suited to it.
    // Attaching is left to the next step, so attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_team_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTeamProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.teamProfileContainer;
      FrameLayout teamProfileContainer = ViewBindings.findChildViewById(rootView, id);
      if (teamProfileContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityTeamProfileBinding((LinearLayout) rootView, teamProfileContainer, toolbar);
    }
    // id still holds the value set just before the break, so the message names the first missing
    // view. For example, if only the toolbar is absent, the message ends in <package>:id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
