/*
 * Wraps the views of the listitem_marshals_selected layout: a FrameLayout root, three text-input
 * layouts with their edit texts for name, number and phone, and cancel and save buttons. Both
 * inflate methods build the view tree and pass it to bind. bind finds all eight children and is
 * the only place an instance is constructed. After that the public final fields give direct access
 * to each view, and getRoot returns the container to put on screen.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.weldaza.marshalone.R;

public final class ListitemMarshalsSelectedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final TextInputEditText nameEditText;

  @NonNull
  public final TextInputLayout nameTextInputLayout;

  @NonNull
  public final TextInputEditText numberEditText;

  @NonNull
  public final TextInputLayout numberTextInputLayout;

  @NonNull
  public final TextInputEditText phoneEditText;

  @NonNull
  public final TextInputLayout phoneTextInputLayout;

  @NonNull
  public final MaterialButton saveButton;

  /**
   * Private, so bind is the only caller, and by then every argument has been found and checked
   * non-null.
   */
  private ListitemMarshalsSelectedBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton cancelButton, @NonNull TextInputEditText nameEditText,
      @NonNull TextInputLayout nameTextInputLayout, @NonNull TextInputEditText numberEditText,
      @NonNull TextInputLayout numberTextInputLayout, @NonNull TextInputEditText phoneEditText,
      @NonNull TextInputLayout phoneTextInputLayout, @NonNull MaterialButton saveButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.nameEditText = nameEditText;
    this.nameTextInputLayout = nameTextInputLayout;
    this.numberEditText = numberEditText;
    this.numberTextInputLayout = numberTextInputLayout;
    this.phoneEditText = phoneEditText;
    this.phoneTextInputLayout = phoneTextInputLayout;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemMarshalsSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_ attributes have no ViewGroup to resolve against, so
    // they may be ignored; use the three-argument form when the parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemMarshalsSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so the inflater returns the layout root itself; the parent is
    // still passed so the root gets matching layout parameters.
    View root = inflater.inflate(R.layout.listitem_marshals_selected, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemMarshalsSelectedBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // The label and the String declared after the block share a name; Java keeps labels in a
    // separate namespace, so they don't clash. Leaving the block by break is the only way to reach
    // the throw.
    missingId: {
      id = R.id.cancelButton;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.nameEditText;
      TextInputEditText nameEditText = ViewBindings.findChildViewById(rootView, id);
      if (nameEditText == null) {
        break missingId;
      }

      id = R.id.nameTextInputLayout;
      TextInputLayout nameTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameTextInputLayout == null) {
        break missingId;
      }

      id = R.id.numberEditText;
      TextInputEditText numberEditText = ViewBindings.findChildViewById(rootView, id);
      if (numberEditText == null) {
        break missingId;
      }

      id = R.id.numberTextInputLayout;
      TextInputLayout numberTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (numberTextInputLayout == null) {
        break missingId;
      }

      id = R.id.phoneEditText;
      TextInputEditText phoneEditText = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditText == null) {
        break missingId;
      }

      id = R.id.phoneTextInputLayout;
      TextInputLayout phoneTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneTextInputLayout == null) {
        break missingId;
      }

      id = R.id.saveButton;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // The cast assumes the layout root is a FrameLayout; any other root fails here with
      // ClassCastException, even after all eight lookups succeed.
      return new ListitemMarshalsSelectedBinding((FrameLayout) rootView, cancelButton, nameEditText,
          nameTextInputLayout, numberEditText, numberTextInputLayout, phoneEditText,
          phoneTextInputLayout, saveButton);
    }
    // Only the first missing view in lookup order is reported. For example, if both name views are
    // absent, the message is "Missing required view with ID:
    // org.weldaza.marshalone:id/nameEditText".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never receive a binding with an empty field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
