/*
 * Wraps one import-registration list row so callers reach its check box, edit button, status
 * images and text views through typed fields rather than repeated lookups. inflate inflates the
 * layout detached, adds it to the parent only on request, then hands the root to bind, which can
 * also be called on an existing row view. bind finds the seven child views in a fixed order and
 * throws on the first one missing, so a returned instance never holds a null view.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ListitemImportRegistrationViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageButton editImageView;

  @NonNull
  public final ImageView errorImageView;

  @NonNull
  public final TextView importedCompetitorDataTextView;

  @NonNull
  public final TextView importedRegistrationDataTextView;

  @NonNull
  public final ImageView okImageView;

  @NonNull
  public final TextView stateRegistrationTextView;

  /**
   * Private, so every instance comes from bind, which has already checked each view for null.
   */
  private ListitemImportRegistrationViewBinding(@NonNull FrameLayout rootView,
      @NonNull CheckBox checkBox, @NonNull ImageButton editImageView,
      @NonNull ImageView errorImageView, @NonNull TextView importedCompetitorDataTextView,
      @NonNull TextView importedRegistrationDataTextView, @NonNull ImageView okImageView,
      @NonNull TextView stateRegistrationTextView) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.editImageView = editImageView;
    this.errorImageView = errorImageView;
    this.importedCompetitorDataTextView = importedCompetitorDataTextView;
    this.importedRegistrationDataTextView = importedRegistrationDataTextView;
    this.okImageView = okImageView;
    this.stateRegistrationTextView = stateRegistrationTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Narrows the ViewBinding return type to FrameLayout; it is the very view that was passed to
    // bind.
    return rootView;
  }

  @NonNull
  public static ListitemImportRegistrationViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the row is inflated detached and its root gets no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemImportRegistrationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so layout params can be derived; attaching is left to the check
    // below, so both paths reach bind with the same root.
    View root = inflater.inflate(R.layout.listitem_import_registration_view, parent, false);
    if (attachToParent) {
      // With attachToParent true the parent must be non-null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemImportRegistrationViewBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id left in 'id'.
    int id;
    // Lookups follow constructor order; for example, if checkBox is found but editImageView is
    // not, id holds R.id.editImageView and the five later lookups never run.
    missingId: {
      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.editImageView;
      ImageButton editImageView = ViewBindings.findChildViewById(rootView, id);
      if (editImageView == null) {
        break missingId;
      }

      id = R.id.errorImageView;
      ImageView errorImageView = ViewBindings.findChildViewById(rootView, id);
      if (errorImageView == null) {
        break missingId;
      }

      id = R.id.importedCompetitorDataTextView;
      TextView importedCompetitorDataTextView = ViewBindings.findChildViewById(rootView, id);
      if (importedCompetitorDataTextView == null) {
        break missingId;
      }

      id = R.id.importedRegistrationDataTextView;
      TextView importedRegistrationDataTextView = ViewBindings.findChildViewById(rootView, id);
      if (importedRegistrationDataTextView == null) {
        break missingId;
      }

      id = R.id.okImageView;
      ImageView okImageView = ViewBindings.findChildViewById(rootView, id);
      if (okImageView == null) {
        break missingId;
      }

      id = R.id.stateRegistrationTextView;
      TextView stateRegistrationTextView = ViewBindings.findChildViewById(rootView, id);
      if (stateRegistrationTextView == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned a view; the cast needs the root to be a
      // FrameLayout, otherwise it throws ClassCastException.
      return new ListitemImportRegistrationViewBinding((FrameLayout) rootView, checkBox,
          editImageView, errorImageView, importedCompetitorDataTextView,
          importedRegistrationDataTextView, okImageView, stateRegistrationTextView);
    }
    // Resolves the numeric id to its full resource name, in package:type/entry form, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so bind and both inflate methods declare no throws; a
    // layout lacking any of these ids fails on the first bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
