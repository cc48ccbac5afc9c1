/*
 * Inflates the listitem_crew_member layout and holds its root MaterialCardView and ten view
 * fields. Nine of these are found by id; the tenth, cardView, is the root itself. Both inflate
 * overloads feed the new root into bind. bind runs the lookups in field order, takes the card from
 * the root by a cast, and passes everything to the private constructor. A missing child ends in a
 * NullPointerException naming the first absent id, and a root that is not a MaterialCardView fails
 * its cast before the lookups after birthdayImageView run.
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

public final class ListitemCrewMemberBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView ageImageView;

  @NonNull
  public final TextView ageTextView;

  @NonNull
  public final ImageView birthdayImageView;

  /**
   * The same object as the root: bind takes it by casting rootView rather than by an id lookup. It
   * therefore never appears as the missing view in an error.
   */
  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ImageView cityImageView;

  @NonNull
  public final TextView cityTextView;

  /**
   * A ConstraintLayout found by id under the card root; getRoot returns the card, not this layout.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ImageView photoImageView;

  @NonNull
  public final TextView teamTextView;

  private ListitemCrewMemberBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView ageImageView, @NonNull TextView ageTextView,
      @NonNull ImageView birthdayImageView, @NonNull MaterialCardView cardView,
      @NonNull ImageView cityImageView, @NonNull TextView cityTextView,
      @NonNull ConstraintLayout mainLayout, @NonNull TextView nameTextView,
      @NonNull ImageView photoImageView, @NonNull TextView teamTextView) {
    this.rootView = rootView;
    this.ageImageView = ageImageView;
    this.ageTextView = ageTextView;
    this.birthdayImageView = birthdayImageView;
    this.cardView = cardView;
    this.cityImageView = cityImageView;
    this.cityTextView = cityTextView;
    this.mainLayout = mainLayout;
    this.nameTextView = nameTextView;
    this.photoImageView = photoImageView;
    this.teamTextView = teamTextView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemCrewMemberBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemCrewMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent only supplies layout params. Attaching is done by hand
    // below, so bind gets the same root either way.
    View root = inflater.inflate(R.layout.listitem_crew_member, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemCrewMemberBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block
    // with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.ageImageView;
      ImageView ageImageView = ViewBindings.findChildViewById(rootView, id);
      if (ageImageView == null) {
        break missingId;
      }

      id = R.id.ageTextView;
      TextView ageTextView = ViewBindings.findChildViewById(rootView, id);
      if (ageTextView == null) {
        break missingId;
      }

      id = R.id.birthdayImageView;
      ImageView birthdayImageView = ViewBindings.findChildViewById(rootView, id);
      if (birthdayImageView == null) {
        break missingId;
      }

      // No null check is needed, because the card is the root. If the root is another type,
      // ClassCastException is thrown here, before the remaining six lookups run.
      MaterialCardView cardView = (MaterialCardView) rootView;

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

      id = R.id.mainLayout;
      ConstraintLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.photoImageView;
      ImageView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }

      id = R.id.teamTextView;
      TextView teamTextView = ViewBindings.findChildViewById(rootView, id);
      if (teamTextView == null) {
        break missingId;
      }

      // Casts the same root again, so cardView and getRoot() return one and the same instance.
      return new ListitemCrewMemberBinding((MaterialCardView) rootView, ageImageView, ageTextView,
          birthdayImageView, cardView, cityImageView, cityTextView, mainLayout, nameTextView,
          photoImageView, teamTextView);
    }
    // Example: a row missing only teamTextView throws after the eight earlier lookups succeed, and
    // the message names teamTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
