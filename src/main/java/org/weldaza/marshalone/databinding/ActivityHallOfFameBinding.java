/*
 * Binds the activity_hall_of_fame layout, a ConstraintLayout root holding a competitor data text
 * view and a RecyclerView, into final typed fields. inflate creates the view tree and hands it to
 * bind, which requires both children and throws NullPointerException naming the first one absent.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ActivityHallOfFameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView competitorDataTextView;

  @NonNull
  public final RecyclerView hallOfFameRecyclerView;

  private ActivityHallOfFameBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView competitorDataTextView,
      @NonNull RecyclerView hallOfFameRecyclerView) {
    this.rootView = rootView;
    this.competitorDataTextView = competitorDataTextView;
    this.hallOfFameRecyclerView = hallOfFameRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHallOfFameBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no layout params are taken from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHallOfFameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout params here; attaching happens after inflation if
    // requested, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_hall_of_fame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHallOfFameBinding bind(@NonNull View rootView) {
    // Each required child view must be present; the first missing one is reported by its ID.
    int id;
    // A break leaves the block with id still set to the lookup that failed; competitorDataTextView
    // is checked first, so it is the one reported if both are missing.
    missingId: {
      id = R.id.competitorDataTextView;
      TextView competitorDataTextView = ViewBindings.findChildViewById(rootView, id);
      if (competitorDataTextView == null) {
        break missingId;
      }

      id = R.id.hallOfFameRecyclerView;
      RecyclerView hallOfFameRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (hallOfFameRecyclerView == null) {
        break missingId;
      }

      // The cast requires the bound root view to be a ConstraintLayout.
      return new ActivityHallOfFameBinding((ConstraintLayout) rootView, competitorDataTextView,
          hallOfFameRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
