/*
 * Holds the views of an image dialog layout under a ConstraintLayout root: an image, a text view,
 * a Material text input layout with an edit text, and a Material OK button. Inflation of
 * activity_show_image_dialog is followed by bind, which requires each of the five views and throws
 * for the first that is absent. The class only stores the views; setting the image or reading the
 * text is left to its callers.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.weldaza.marshalone.R;

public final class ActivityShowImageDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText descriptionEditText;

  /**
   * The text input layout and the edit text are bound as separate fields, so callers can reach
   * each directly without another lookup.
   */
  @NonNull
  public final TextInputLayout descriptionTextInputLayout;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final MaterialButton okMaterialButton;

  private ActivityShowImageDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText descriptionEditText,
      @NonNull TextInputLayout descriptionTextInputLayout,
      @NonNull TextView descriptionTextView, @NonNull ImageView imageView,
      @NonNull MaterialButton okMaterialButton) {
    this.rootView = rootView;
    this.descriptionEditText = descriptionEditText;
    this.descriptionTextInputLayout = descriptionTextInputLayout;
    this.descriptionTextView = descriptionTextView;
    this.imageView = imageView;
    this.okMaterialButton = okMaterialButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShowImageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShowImageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps inflate from attaching the root; attachment, when asked for, is the
    // explicit addView that follows.
    View root = inflater.inflate(R.layout.activity_show_image_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShowImageDialogBinding bind(@NonNull View rootView) {
    int id;
    // Because id is set just before each lookup, the throw after this block always refers to the
    // lookup that broke out.
    missingId: {
      id = R.id.descriptionEditText;
      TextInputEditText descriptionEditText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionEditText == null) {
        break missingId;
      }

      id = R.id.descriptionTextInputLayout;
      TextInputLayout descriptionTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextInputLayout == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.okMaterialButton;
      MaterialButton okMaterialButton = ViewBindings.findChildViewById(rootView, id);
      if (okMaterialButton == null) {
        break missingId;
      }

      // All five views were found, so the binding is created with the root cast to
      // ConstraintLayout, which throws ClassCastException for any other root type.
      return new ActivityShowImageDialogBinding((ConstraintLayout) rootView, descriptionEditText,
          descriptionTextInputLayout, descriptionTextView, imageView, okMaterialButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName resolves the ID to a full name, such as one ending in id/okMaterialButton,
    // giving a readable message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
