/*
 * Gives typed access to the views of the listitem_registration_class layout, whose root is a
 * ConstraintLayout. inflate builds the tree through LayoutInflater without attaching it, adds it
 * to the parent only on request, then hands the root to bind. bind looks up each required child by
 * id and either builds the binding or throws naming the first missing id. Only bind reaches the
 * private constructor, so every field is non-null once an instance exists.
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

public final class ListitemRegistrationClassBinding implements ViewBinding {
  /**
   * The ConstraintLayout root, exposed only through getRoot; no public field refers to it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkedImageView;

  @NonNull
  public final TextView checkedTextView;

  @NonNull
  public final TextView hintTextView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ImageView paidImageView;

  @NonNull
  public final TextView paidTextView;

  @NonNull
  public final ImageView totalImageView;

  @NonNull
  public final TextView totalTextView;

  @NonNull
  public final ImageButton viewClassProfileImageButton;

  private ListitemRegistrationClassBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView checkedImageView, @NonNull TextView checkedTextView,
      @NonNull TextView hintTextView, @NonNull TextView nameTextView,
      @NonNull ImageView paidImageView, @NonNull TextView paidTextView,
      @NonNull ImageView totalImageView, @NonNull TextView totalTextView,
      @NonNull ImageButton viewClassProfileImageButton) {
    this.rootView = rootView;
    this.checkedImageView = checkedImageView;
    this.checkedTextView = checkedTextView;
    this.hintTextView = hintTextView;
    this.nameTextView = nameTextView;
    this.paidImageView = paidImageView;
    this.paidTextView = paidTextView;
    this.totalImageView = totalImageView;
    this.totalTextView = totalTextView;
    this.viewClassProfileImageButton = viewClassProfileImageButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemRegistrationClassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemRegistrationClassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is this layout's root, not parent;
    // parent, if given, only supplies layout parameters. attachToParent true needs a non-null
    // parent, since addView is called on it.
    View root = inflater.inflate(R.layout.listitem_registration_class, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be this layout's ConstraintLayout root or the cast at the end throws
   * ClassCastException. The search covers only its descendants, and the nine checks run in field
   * order, so with paidTextView and totalTextView both missing the message names paidTextView.
   */
  @NonNull
  public static ListitemRegistrationClassBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.checkedImageView;
      ImageView checkedImageView = ViewBindings.findChildViewById(rootView, id);
      if (checkedImageView == null) {
        break missingId;
      }

      id = R.id.checkedTextView;
      TextView checkedTextView = ViewBindings.findChildViewById(rootView, id);
      if (checkedTextView == null) {
        break missingId;
      }

      id = R.id.hintTextView;
      TextView hintTextView = ViewBindings.findChildViewById(rootView, id);
      if (hintTextView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.paidImageView;
      ImageView paidImageView = ViewBindings.findChildViewById(rootView, id);
      if (paidImageView == null) {
        break missingId;
      }

      id = R.id.paidTextView;
      TextView paidTextView = ViewBindings.findChildViewById(rootView, id);
      if (paidTextView == null) {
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

      // Checked last, so if only this button is missing, every earlier view was found and id names
      // this button when the block is left.
      id = R.id.viewClassProfileImageButton;
      ImageButton viewClassProfileImageButton = ViewBindings.findChildViewById(rootView, id);
      if (viewClassProfileImageButton == null) {
        break missingId;
      }

      // The root cast happens only here, after all lookups succeed, so a wrong root type with
      // every child present fails with ClassCastException rather than the missing-view message.
      return new ListitemRegistrationClassBinding((ConstraintLayout) rootView, checkedImageView,
          checkedTextView, hintTextView, nameTextView, paidImageView, paidTextView, totalImageView,
          totalTextView, viewClassProfileImageButton);
    }
    // Builds the readable package:type/entry name of the first missing id for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
