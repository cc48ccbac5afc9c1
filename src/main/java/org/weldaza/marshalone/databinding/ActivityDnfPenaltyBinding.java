/*
 * Binds activity_dnf_penalty, exposing eleven views under a ConstraintLayout root: cancel and save
 * image buttons, a text view, an autocomplete field, three text input edit texts and four text
 * input layouts. Callers get an instance by inflating through either overload or by passing an
 * already inflated view to bind. bind resolves the views in declaration order, one ID at a time,
 * and builds the binding only after every lookup has returned a view. A single miss stops the
 * sequence and throws with that view's resource name, so the fields of an existing binding are
 * never null.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.weldaza.marshalone.R;

public final class ActivityDnfPenaltyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton cancelImageButton;

  @NonNull
  public final TextView competitorDataTextView;

  /**
   * A Material autocomplete text view, held under its own field separate from dnfTextInputLayout;
   * both are found by their own IDs.
   */
  @NonNull
  public final MaterialAutoCompleteTextView dnfAutocompleteTextView;

  /**
   * Each comment edit text and its text input layout are separate fields, so code can reach either
   * the edit text itself or the layout without searching the tree.
   */
  @NonNull
  public final TextInputEditText dnfCommentEditText;

  @NonNull
  public final TextInputLayout dnfCommentTextInputLayout;

  @NonNull
  public final TextInputLayout dnfTextInputLayout;

  @NonNull
  public final TextInputEditText penaltyCommentEditText;

  @NonNull
  public final TextInputLayout penaltyCommentTextInputLayout;

  @NonNull
  public final TextInputEditText penaltyEditText;

  @NonNull
  public final TextInputLayout penaltyTextInputLayout;

  @NonNull
  public final ImageButton saveImageButton;

  /**
   * Private; only bind calls it, after checking each of the eleven views for null, so every field
   * is set.
   */
  private ActivityDnfPenaltyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton cancelImageButton, @NonNull TextView competitorDataTextView,
      @NonNull MaterialAutoCompleteTextView dnfAutocompleteTextView,
      @NonNull TextInputEditText dnfCommentEditText,
      @NonNull TextInputLayout dnfCommentTextInputLayout,
      @NonNull TextInputLayout dnfTextInputLayout,
      @NonNull TextInputEditText penaltyCommentEditText,
      @NonNull TextInputLayout penaltyCommentTextInputLayout,
      @NonNull TextInputEditText penaltyEditText,
      @NonNull TextInputLayout penaltyTextInputLayout, @NonNull ImageButton saveImageButton) {
    this.rootView = rootView;
    this.cancelImageButton = cancelImageButton;
    this.competitorDataTextView = competitorDataTextView;
    this.dnfAutocompleteTextView = dnfAutocompleteTextView;
    this.dnfCommentEditText = dnfCommentEditText;
    this.dnfCommentTextInputLayout = dnfCommentTextInputLayout;
    this.dnfTextInputLayout = dnfTextInputLayout;
    this.penaltyCommentEditText = penaltyCommentEditText;
    this.penaltyCommentTextInputLayout = penaltyCommentTextInputLayout;
    this.penaltyEditText = penaltyEditText;
    this.penaltyTextInputLayout = penaltyTextInputLayout;
    this.saveImageButton = saveImageButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout root, narrowing the ViewBinding return type.
    return rootView;
  }

  @NonNull
  public static ActivityDnfPenaltyBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is returned detached and without parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDnfPenaltyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent only supplies layout parameters, and attaching
    // happens below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_dnf_penalty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDnfPenaltyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each block assigns id before its lookup and breaks on null, so the later lookups never run
    // and id keeps the ID that failed for the message below.
    missingId: {
      id = R.id.cancelImageButton;
      ImageButton cancelImageButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelImageButton == null) {
        break missingId;
      }

      id = R.id.competitorDataTextView;
      TextView competitorDataTextView = ViewBindings.findChildViewById(rootView, id);
      if (competitorDataTextView == null) {
        break missingId;
      }

      // Declared type MaterialAutoCompleteTextView; findChildViewById returns whatever view has
      // this ID, so a different widget type in the layout would surface as a ClassCastException
      // here rather than as the missing-view exception.
      id = R.id.dnfAutocompleteTextView;
      MaterialAutoCompleteTextView dnfAutocompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (dnfAutocompleteTextView == null) {
        break missingId;
      }

      id = R.id.dnfCommentEditText;
      TextInputEditText dnfCommentEditText = ViewBindings.findChildViewById(rootView, id);
      if (dnfCommentEditText == null) {
        break missingId;
      }

      id = R.id.dnfCommentTextInputLayout;
      TextInputLayout dnfCommentTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (dnfCommentTextInputLayout == null) {
        break missingId;
      }

      // Looked up after both comment views even though it holds the main DNF field, because
      // lookups follow field declaration order, not screen order.
      id = R.id.dnfTextInputLayout;
      TextInputLayout dnfTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (dnfTextInputLayout == null) {
        break missingId;
      }

      id = R.id.penaltyCommentEditText;
      TextInputEditText penaltyCommentEditText = ViewBindings.findChildViewById(rootView, id);
      if (penaltyCommentEditText == null) {
        break missingId;
      }

      id = R.id.penaltyCommentTextInputLayout;
      TextInputLayout penaltyCommentTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (penaltyCommentTextInputLayout == null) {
        break missingId;
      }

      id = R.id.penaltyEditText;
      TextInputEditText penaltyEditText = ViewBindings.findChildViewById(rootView, id);
      if (penaltyEditText == null) {
        break missingId;
      }

      id = R.id.penaltyTextInputLayout;
      TextInputLayout penaltyTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (penaltyTextInputLayout == null) {
        break missingId;
      }

      // Last lookup; a missing save button is reported only when the ten views before it were all
      // found.
      id = R.id.saveImageButton;
      ImageButton saveImageButton = ViewBindings.findChildViewById(rootView, id);
      if (saveImageButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the root view is not a ConstraintLayout.
      return new ActivityDnfPenaltyBinding((ConstraintLayout) rootView, cancelImageButton,
          competitorDataTextView, dnfAutocompleteTextView, dnfCommentEditText,
          dnfCommentTextInputLayout, dnfTextInputLayout, penaltyCommentEditText,
          penaltyCommentTextInputLayout, penaltyEditText, penaltyTextInputLayout,
          saveImageButton);
    }
    // Only the first missing ID is reported, e.g. "org.weldaza.marshalone:id/saveImageButton" if
    // only the save button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
