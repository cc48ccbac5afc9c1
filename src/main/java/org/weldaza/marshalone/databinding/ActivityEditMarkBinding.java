/*
 * Holds typed references to the views of the activity_edit_mark layout, so callers reach the save
 * and cancel buttons, the date and time fields and the marshal number autocomplete field without
 * their own lookups. Both inflate overloads end in bind, which looks up each required child by ID,
 * casts the root to ConstraintLayout and calls the private constructor. A missing child stops
 * construction with a NullPointerException that names it. Instances hold no state beyond these
 * final references, set once at construction.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.weldaza.marshalone.R;

public final class ActivityEditMarkBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts it to ConstraintLayout, so a root
   * of any other type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton cancelMaterialButton;

  @NonNull
  public final TextInputEditText markDateEditText;

  @NonNull
  public final TextInputLayout markDateTextInputLayout;

  @NonNull
  public final TextInputEditText markTimeEditText;

  @NonNull
  public final TextInputLayout markTimeTextInputLayout;

  @NonNull
  public final MaterialAutoCompleteTextView marshalNumberAutocompleteText;

  @NonNull
  public final TextInputLayout marshalNumberTextInputLayout;

  @NonNull
  public final MaterialButton saveMaterialButton;

  /**
   * Private, so instances come only from bind, after every reference has been checked non-null.
   */
  private ActivityEditMarkBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton cancelMaterialButton, @NonNull TextInputEditText markDateEditText,
      @NonNull TextInputLayout markDateTextInputLayout,
      @NonNull TextInputEditText markTimeEditText,
      @NonNull TextInputLayout markTimeTextInputLayout,
      @NonNull MaterialAutoCompleteTextView marshalNumberAutocompleteText,
      @NonNull TextInputLayout marshalNumberTextInputLayout,
      @NonNull MaterialButton saveMaterialButton) {
    this.rootView = rootView;
    this.cancelMaterialButton = cancelMaterialButton;
    this.markDateEditText = markDateEditText;
    this.markDateTextInputLayout = markDateTextInputLayout;
    this.markTimeEditText = markTimeEditText;
    this.markTimeTextInputLayout = markTimeTextInputLayout;
    this.marshalNumberAutocompleteText = marshalNumberAutocompleteText;
    this.marshalNumberTextInputLayout = marshalNumberTextInputLayout;
    this.saveMaterialButton = saveMaterialButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditMarkBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditMarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params from the
    // parent without adding the view, so the returned root is the inflated view itself, not the
    // parent; attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_edit_mark, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditMarkBinding bind(@NonNull View rootView) {
    // Each required child view must be present; the first missing one is reported by its ID.
    int id;
    // The labeled block lets every failed lookup jump straight to the error path below, skipping
    // the return; id always holds the ID just tried, so after a break it names the missing view.
    missingId: {
      id = R.id.cancelMaterialButton;
      MaterialButton cancelMaterialButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelMaterialButton == null) {
        break missingId;
      }

      id = R.id.markDateEditText;
      TextInputEditText markDateEditText = ViewBindings.findChildViewById(rootView, id);
      if (markDateEditText == null) {
        break missingId;
      }

      id = R.id.markDateTextInputLayout;
      TextInputLayout markDateTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (markDateTextInputLayout == null) {
        break missingId;
      }

      id = R.id.markTimeEditText;
      TextInputEditText markTimeEditText = ViewBindings.findChildViewById(rootView, id);
      if (markTimeEditText == null) {
        break missingId;
      }

      id = R.id.markTimeTextInputLayout;
      TextInputLayout markTimeTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (markTimeTextInputLayout == null) {
        break missingId;
      }

      id = R.id.marshalNumberAutocompleteText;
      MaterialAutoCompleteTextView marshalNumberAutocompleteText = ViewBindings.findChildViewById(rootView, id);
      if (marshalNumberAutocompleteText == null) {
        break missingId;
      }

      id = R.id.marshalNumberTextInputLayout;
      TextInputLayout marshalNumberTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (marshalNumberTextInputLayout == null) {
        break missingId;
      }

      id = R.id.saveMaterialButton;
      MaterialButton saveMaterialButton = ViewBindings.findChildViewById(rootView, id);
      if (saveMaterialButton == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the lookup order above decides which ID is
      // reported when several views are missing, for example cancelMaterialButton is reported
      // ahead of saveMaterialButton.
      return new ActivityEditMarkBinding((ConstraintLayout) rootView, cancelMaterialButton,
          markDateEditText, markDateTextInputLayout, markTimeEditText, markTimeTextInputLayout,
          marshalNumberAutocompleteText, marshalNumberTextInputLayout, saveMaterialButton);
    }
    // getResourceName gives the full name. For example, it gives
    // "org.weldaza.marshalone:id/saveMaterialButton" when the save button is the only view absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of inflate and bind never receive a partly
    // bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
