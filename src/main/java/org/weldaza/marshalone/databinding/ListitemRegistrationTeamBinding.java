/*
 * Holds typed references to the views of the listitem_registration_team layout, whose root is a
 * ConstraintLayout. The inflate methods build the layout detached from any parent, add it to the
 * parent themselves if asked, then pass the root to bind. bind looks up ten required child views
 * by id in a fixed order and stops at the first one it cannot find. Callers show the view returned
 * by getRoot and fill it through the public fields.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ListitemRegistrationTeamBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView hintTextView;

  @NonNull
  public final ImageView logoImageView;

  @NonNull
  public final TextView mottoTextView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final TextView positionTextView;

  @NonNull
  public final TextView raceTimeTextView;

  @NonNull
  public final ImageView timerImageView;

  @NonNull
  public final ImageView totalImageView;

  @NonNull
  public final TextView totalTextView;

  @NonNull
  public final ImageButton viewTeamProfileImageButton;

  /**
   * Private so that instances come only from bind, which has already checked every argument
   * against null.
   */
  private ListitemRegistrationTeamBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView hintTextView, @NonNull ImageView logoImageView,
      @NonNull TextView mottoTextView, @NonNull TextView nameTextView,
      @NonNull TextView positionTextView, @NonNull TextView raceTimeTextView,
      @NonNull ImageView timerImageView, @NonNull ImageView totalImageView,
      @NonNull TextView totalTextView, @NonNull ImageButton viewTeamProfileImageButton) {
    this.rootView = rootView;
    this.hintTextView = hintTextView;
    this.logoImageView = logoImageView;
    this.mottoTextView = mottoTextView;
    this.nameTextView = nameTextView;
    this.positionTextView = positionTextView;
    this.raceTimeTextView = raceTimeTextView;
    this.timerImageView = timerImageView;
    this.totalImageView = totalImageView;
    this.totalTextView = totalTextView;
    this.viewTeamProfileImageButton = viewTeamProfileImageButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemRegistrationTeamBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflated root gets no layout params from a parent container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemRegistrationTeamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and attaches afterwards with addView; when attachToParent
    // is true the parent must be non-null, or addView fails with a NullPointerException.
    View root = inflater.inflate(R.layout.listitem_registration_team, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemRegistrationTeamBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so that after a failed lookup leaves the labeled block it
    // still names the missing view.
    int id;
    // Any failed lookup breaks out of this block to the error path below; the block is otherwise
    // left only by the return at its end.
    missingId: {
      id = R.id.hintTextView;
      // Searches rootView's descendants for this id and returns null if none matches; the order of
      // lookups decides which id is reported when several are missing.
      TextView hintTextView = ViewBindings.findChildViewById(rootView, id);
      if (hintTextView == null) {
        break missingId;
      }

      id = R.id.logoImageView;
      ImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.mottoTextView;
      TextView mottoTextView = ViewBindings.findChildViewById(rootView, id);
      if (mottoTextView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.positionTextView;
      TextView positionTextView = ViewBindings.findChildViewById(rootView, id);
      if (positionTextView == null) {
        break missingId;
      }

      id = R.id.raceTimeTextView;
      TextView raceTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (raceTimeTextView == null) {
        break missingId;
      }

      id = R.id.timerImageView;
      ImageView timerImageView = ViewBindings.findChildViewById(rootView, id);
      if (timerImageView == null) {
        break missingId;
      }

      id = R.id.totalImageView;
      ImageView totalImageView = ViewBindings.findChildViewById(rootView, id);
      if (totalImageView == null) {
        break missingId;
      }

      id = R.id.totalTextView;
      TextView totalTextView = ViewBindings.findChildViewById(rootView, id);
      if (totalTextView == null) {
        break missingId;
      }

      id = R.id.viewTeamProfileImageButton;
      ImageButton viewTeamProfileImageButton = ViewBindings.findChildViewById(rootView, id);
      if (viewTeamProfileImageButton == null) {
        break missingId;
      }

      // Casting assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ListitemRegistrationTeamBinding((ConstraintLayout) rootView, hintTextView,
          logoImageView, mottoTextView, nameTextView, positionTextView, raceTimeTextView,
          timerImageView, totalImageView, totalTextView, viewTeamProfileImageButton);
    }
    // Turns the numeric id into its resource name in the package:type/entry form, so the exception
    // message names the layout view that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
