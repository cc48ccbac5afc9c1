/*
 * Binds the race list screen's add button, race list and toolbar, found inside a CoordinatorLayout
 * root. Both inflate overloads inflate activity_race_list and finish through bind, so the lookup
 * and null checks live in one place. bind tries the three IDs in a fixed order and returns only if
 * all are found; otherwise it throws for the first absent one.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.weldaza.marshalone.R;

public final class ActivityRaceListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Public and final, so callers use it directly; it is non-null for any binding that bind
   * returned.
   */
  @NonNull
  public final FloatingActionButton fabAddNew;

  @NonNull
  public final RecyclerView lstRace;

  @NonNull
  public final Toolbar toolbar;

  private ActivityRaceListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton fabAddNew, @NonNull RecyclerView lstRace,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.fabAddNew = fabAddNew;
    this.lstRace = lstRace;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRaceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRaceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_race_list, parent, false);
    // The root is added only after inflation, so bind sees the same view whether or not it was
    // attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRaceListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fabAddNew;
      FloatingActionButton fabAddNew = ViewBindings.findChildViewById(rootView, id);
      if (fabAddNew == null) {
        break missingId;
      }

      id = R.id.lstRace;
      RecyclerView lstRace = ViewBindings.findChildViewById(rootView, id);
      if (lstRace == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityRaceListBinding((CoordinatorLayout) rootView, fabAddNew, lstRace, toolbar);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message reads
    // like a reference to id/lstRace rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
