/*
 * Inflates the listitem_competitor_laps layout and holds its root FrameLayout and six required
 * child views, one of them a RaceProgressBar, as typed final fields. Both inflate overloads hand
 * the new root to bind. bind looks up each id in order and builds the instance through the private
 * constructor only when all six are found. A missing child ends in a NullPointerException naming
 * the first absent id, and a root that is not a FrameLayout fails the cast.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import org.weldaza.marshalone.R;
import org.weldaza.utils.views.RaceProgressBar;

public final class ListitemCompetitorLapsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The card is looked up by id as a child; it is not the root, which getRoot returns as the
   * FrameLayout.
   */
  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView numberTextView;

  @NonNull
  public final TextView penaltyTextView;

  /**
   * The lookup result is cast to RaceProgressBar at its assignment in bind, so the view at this id
   * must be that class or a subclass.
   */
  @NonNull
  public final RaceProgressBar raceProgressBar;

  @NonNull
  public final TextView resultsTitleTextView;

  @NonNull
  public final TextView resultsValueTextView;

  private ListitemCompetitorLapsBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView cardView, @NonNull TextView numberTextView,
      @NonNull TextView penaltyTextView, @NonNull RaceProgressBar raceProgressBar,
      @NonNull TextView resultsTitleTextView, @NonNull TextView resultsValueTextView) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.numberTextView = numberTextView;
    this.penaltyTextView = penaltyTextView;
    this.raceProgressBar = raceProgressBar;
    this.resultsTitleTextView = resultsTitleTextView;
    this.resultsValueTextView = resultsValueTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemCompetitorLapsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemCompetitorLapsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent only supplies layout params. A non-null parent is
    // required when attachToParent is true, because addView below uses it without a check.
    View root = inflater.inflate(R.layout.listitem_competitor_laps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemCompetitorLapsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block
    // with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.numberTextView;
      TextView numberTextView = ViewBindings.findChildViewById(rootView, id);
      if (numberTextView == null) {
        break missingId;
      }

      id = R.id.penaltyTextView;
      TextView penaltyTextView = ViewBindings.findChildViewById(rootView, id);
      if (penaltyTextView == null) {
        break missingId;
      }

      id = R.id.raceProgressBar;
      RaceProgressBar raceProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (raceProgressBar == null) {
        break missingId;
      }

      id = R.id.resultsTitleTextView;
      TextView resultsTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (resultsTitleTextView == null) {
        break missingId;
      }

      id = R.id.resultsValueTextView;
      TextView resultsValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (resultsValueTextView == null) {
        break missingId;
      }

      // The cast assumes a FrameLayout root; any other root type throws ClassCastException after
      // all six lookups pass.
      return new ListitemCompetitorLapsBinding((FrameLayout) rootView, cardView, numberTextView,
          penaltyTextView, raceProgressBar, resultsTitleTextView, resultsValueTextView);
    }
    // Example: a row missing raceProgressBar and resultsValueTextView breaks at raceProgressBar,
    // the fourth lookup, and only that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
