/*
 * Gives typed access to the race detail screen's toolbar and the frame that holds its detail
 * content. inflate builds the activity_race_detail tree and delegates to bind, which requires both
 * children and throws on the first one it cannot find. As a result, a returned binding never holds
 * a null field.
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

public final class ActivityRaceDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout raceDetailContainer;

  @NonNull
  public final Toolbar toolbar;

  private ActivityRaceDetailBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout raceDetailContainer, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.raceDetailContainer = raceDetailContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRaceDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller must add getRoot to a window or view
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRaceDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_race_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRaceDetailBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves the block with id set to the lookup that failed; for example, a layout
    // lacking the toolbar reaches the throw with id equal to R.id.toolbar.
    missingId: {
      id = R.id.race_detail_container;
      FrameLayout raceDetailContainer = ViewBindings.findChildViewById(rootView, id);
      if (raceDetailContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; another root type fails here with a
      // ClassCastException.
      return new ActivityRaceDetailBinding((LinearLayout) rootView, raceDetailContainer, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
