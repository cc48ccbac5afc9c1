/*
 * Holds the views of the listitem_race_list layout, whose root is a MaterialCardView. Under the
 * card it holds sixteen children: six icon-and-text pairs for title, sport type, date, city,
 * competitors count and rate, an organizer label, lock and logo images, and the ConstraintLayout
 * mainLayout. Both inflate methods hand the new tree to bind. bind looks up all sixteen in a fixed
 * order and constructs the binding only if each one is found; otherwise it throws, naming the
 * first absent id.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import org.weldaza.marshalone.R;

public final class ListitemRaceListBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView cityImageView;

  @NonNull
  public final TextView cityTextView;

  @NonNull
  public final ImageView competitorsCountImageView;

  @NonNull
  public final TextView competitorsCountTextView;

  @NonNull
  public final ImageView dateImageView;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final ImageView lockImageView;

  @NonNull
  public final ImageView logoImageView;

  /**
   * mainLayout is found by id like any other child and is not the root; getRoot returns the card.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final TextView organizerTextView;

  @NonNull
  public final ImageView rateImageView;

  @NonNull
  public final TextView rateTextView;

  @NonNull
  public final ImageView sportTypeImageView;

  @NonNull
  public final TextView sportTypeTextView;

  @NonNull
  public final ImageView titleImageView;

  @NonNull
  public final TextView titleTextView;

  /**
   * Only bind calls this, after every one of the sixteen children has been found, so none of the
   * public fields holds null.
   */
  private ListitemRaceListBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView cityImageView, @NonNull TextView cityTextView,
      @NonNull ImageView competitorsCountImageView, @NonNull TextView competitorsCountTextView,
      @NonNull ImageView dateImageView, @NonNull TextView dateTextView,
      @NonNull ImageView lockImageView, @NonNull ImageView logoImageView,
      @NonNull ConstraintLayout mainLayout, @NonNull TextView organizerTextView,
      @NonNull ImageView rateImageView, @NonNull TextView rateTextView,
      @NonNull ImageView sportTypeImageView, @NonNull TextView sportTypeTextView,
      @NonNull ImageView titleImageView, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.cityImageView = cityImageView;
    this.cityTextView = cityTextView;
    this.competitorsCountImageView = competitorsCountImageView;
    this.competitorsCountTextView = competitorsCountTextView;
    this.dateImageView = dateImageView;
    this.dateTextView = dateTextView;
    this.lockImageView = lockImageView;
    this.logoImageView = logoImageView;
    this.mainLayout = mainLayout;
    this.organizerTextView = organizerTextView;
    this.rateImageView = rateImageView;
    this.rateTextView = rateTextView;
    this.sportTypeImageView = sportTypeImageView;
    this.sportTypeTextView = sportTypeTextView;
    this.titleImageView = titleImageView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemRaceListBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the card's own layout_ attributes have nothing to resolve against, so they
    // may be ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemRaceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so that inflate returns the card itself, which bind needs as
    // its root; when attaching is wanted, the card is added by hand below.
    View root = inflater.inflate(R.layout.listitem_race_list, parent, false);
    // With attachToParent true, parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemRaceListBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // The sixteen lookups run in alphabetical order of id name. For example, if logoImageView and
    // titleTextView are both missing, the block breaks at logoImageView, the eighth lookup, and
    // titleTextView is never checked.
    missingId: {
      id = R.id.cityImageView;
      ImageView cityImageView = ViewBindings.findChildViewById(rootView, id);
      if (cityImageView == null) {
        break missingId;
      }

      id = R.id.cityTextView;
      TextView cityTextView = ViewBindings.findChildViewById(rootView, id);
      if (cityTextView == null) {
        break missingId;
      }

      id = R.id.competitorsCountImageView;
      ImageView competitorsCountImageView = ViewBindings.findChildViewById(rootView, id);
      if (competitorsCountImageView == null) {
        break missingId;
      }

      id = R.id.competitorsCountTextView;
      TextView competitorsCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (competitorsCountTextView == null) {
        break missingId;
      }

      id = R.id.dateImageView;
      ImageView dateImageView = ViewBindings.findChildViewById(rootView, id);
      if (dateImageView == null) {
        break missingId;
      }

      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.lockImageView;
      ImageView lockImageView = ViewBindings.findChildViewById(rootView, id);
      if (lockImageView == null) {
        break missingId;
      }

      id = R.id.logoImageView;
      ImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      ConstraintLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.organizerTextView;
      TextView organizerTextView = ViewBindings.findChildViewById(rootView, id);
      if (organizerTextView == null) {
        break missingId;
      }

      id = R.id.rateImageView;
      ImageView rateImageView = ViewBindings.findChildViewById(rootView, id);
      if (rateImageView == null) {
        break missingId;
      }

      id = R.id.rateTextView;
      TextView rateTextView = ViewBindings.findChildViewById(rootView, id);
      if (rateTextView == null) {
        break missingId;
      }

      id = R.id.sportTypeImageView;
      ImageView sportTypeImageView = ViewBindings.findChildViewById(rootView, id);
      if (sportTypeImageView == null) {
        break missingId;
      }

      id = R.id.sportTypeTextView;
      TextView sportTypeTextView = ViewBindings.findChildViewById(rootView, id);
      if (sportTypeTextView == null) {
        break missingId;
      }

      id = R.id.titleImageView;
      ImageView titleImageView = ViewBindings.findChildViewById(rootView, id);
      if (titleImageView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast needs the layout root to be a MaterialCardView; a root of any other type throws
      // ClassCastException here, even though all sixteen lookups passed.
      return new ListitemRaceListBinding((MaterialCardView) rootView, cityImageView, cityTextView,
          competitorsCountImageView, competitorsCountTextView, dateImageView, dateTextView,
          lockImageView, logoImageView, mainLayout, organizerTextView, rateImageView, rateTextView,
          sportTypeImageView, sportTypeTextView, titleImageView, titleTextView);
    }
    // The message gives the id's full resource name, for example
    // org.weldaza.marshalone:id/logoImageView for the case traced above.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout missing any of these ids therefore fails at bind time, not later when a field is
    // used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
