/*
 * Holds typed references to the views of the team profile edit layout, so callers can reach them
 * without repeated id lookups. Either inflate method builds the view tree from
 * R.layout.fragment_team_profile_edit and passes its root to bind. bind looks up twenty-one child
 * views by id and hands them to the private constructor, with the root cast to FrameLayout. bind
 * can also be called on its own, on a tree that was inflated elsewhere. Every field is final and
 * set once, so a binding is either complete or never created, because any absent view makes bind
 * throw.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.weldaza.marshalone.R;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. Instances come only
 * from bind, because the constructor is private.
 */
public final class FragmentTeamProfileEditBinding implements ViewBinding {
  /**
   * The top of the inflated tree. It is kept private and exposed through getRoot with its
   * FrameLayout type.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field matches the view with the same id name in the layout. None is null once a
   * binding exists, because bind refuses to build one while any view is absent.
   */
  @NonNull
  public final ImageButton cancelImageButton;

  @NonNull
  public final MaterialAutoCompleteTextView findTeamAutocompleteTextView;

  @NonNull
  public final MaterialCardView findTeamCardView;

  @NonNull
  public final ConstraintLayout findTeamLayout;

  @NonNull
  public final TextInputLayout findTeamTextInputLayout;

  @NonNull
  public final MaterialCardView imagesGalleryCard;

  @NonNull
  public final FrameLayout imagesGalleryFrame;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final MaterialCardView linksGalleryCard;

  @NonNull
  public final FrameLayout linksGalleryFrame;

  @NonNull
  public final FrameLayout loadingFrameLayout;

  @NonNull
  public final ImageView logoImageView;

  @NonNull
  public final TextInputEditText mottoEditText;

  @NonNull
  public final TextInputLayout mottoTextInputLayout;

  @NonNull
  public final TextInputEditText nameEditText;

  @NonNull
  public final TextInputLayout nameTextInputLayout;

  @NonNull
  public final MaterialButton newTeamMaterialButton;

  @NonNull
  public final ImageButton saveImageButton;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final MaterialCardView teamDataCardView;

  @NonNull
  public final ProgressBar uploadProgressBar;

  /**
   * Private, so bind is the only caller, and bind has already found every argument in one view
   * tree. The values are stored as given, with no further checks.
   */
  private FragmentTeamProfileEditBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton cancelImageButton,
      @NonNull MaterialAutoCompleteTextView findTeamAutocompleteTextView,
      @NonNull MaterialCardView findTeamCardView, @NonNull ConstraintLayout findTeamLayout,
      @NonNull TextInputLayout findTeamTextInputLayout, @NonNull MaterialCardView imagesGalleryCard,
      @NonNull FrameLayout imagesGalleryFrame, @NonNull LinearLayout linearLayout,
      @NonNull MaterialCardView linksGalleryCard, @NonNull FrameLayout linksGalleryFrame,
      @NonNull FrameLayout loadingFrameLayout, @NonNull ImageView logoImageView,
      @NonNull TextInputEditText mottoEditText, @NonNull TextInputLayout mottoTextInputLayout,
      @NonNull TextInputEditText nameEditText, @NonNull TextInputLayout nameTextInputLayout,
      @NonNull MaterialButton newTeamMaterialButton, @NonNull ImageButton saveImageButton,
      @NonNull NestedScrollView scrollView, @NonNull MaterialCardView teamDataCardView,
      @NonNull ProgressBar uploadProgressBar) {
    this.rootView = rootView;
    this.cancelImageButton = cancelImageButton;
    this.findTeamAutocompleteTextView = findTeamAutocompleteTextView;
    this.findTeamCardView = findTeamCardView;
    this.findTeamLayout = findTeamLayout;
    this.findTeamTextInputLayout = findTeamTextInputLayout;
    this.imagesGalleryCard = imagesGalleryCard;
    this.imagesGalleryFrame = imagesGalleryFrame;
    this.linearLayout = linearLayout;
    this.linksGalleryCard = linksGalleryCard;
    this.linksGalleryFrame = linksGalleryFrame;
    this.loadingFrameLayout = loadingFrameLayout;
    this.logoImageView = logoImageView;
    this.mottoEditText = mottoEditText;
    this.mottoTextInputLayout = mottoTextInputLayout;
    this.nameEditText = nameEditText;
    this.nameTextInputLayout = nameTextInputLayout;
    this.newTeamMaterialButton = newTeamMaterialButton;
    this.saveImageButton = saveImageButton;
    this.scrollView = scrollView;
    this.teamDataCardView = teamDataCardView;
    this.uploadProgressBar = uploadProgressBar;
  }

  /**
   * Returns the same root instance on every call. This is the view a fragment would hand back as
   * its content.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attaching. With a null parent the inflater has nothing to build
   * layout params from, so the root's layout attributes that need a parent are not applied.
   */
  @NonNull
  public static FragmentTeamProfileEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent always false, so the returned view is the layout root itself
   * rather than the parent, and the parent, when given, still supplies the root's layout params.
   * The view is then added by hand only when asked. attachToParent true needs a non-null parent,
   * because addView is called on it.
   */
  @NonNull
  public static FragmentTeamProfileEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_team_profile_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind checks every required child, so a layout lacking one fails here instead of later at
    // first use.
    return bind(root);
  }

  /**
   * Looks the views up in field order and builds the binding only when all are present. rootView
   * must itself be a FrameLayout, or the cast at the end throws ClassCastException after every
   * lookup has succeeded.
   */
  @NonNull
  public static FragmentTeamProfileEditBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Each break skips the return and drops to the throw, with id still holding the id just looked
    // up. Example: if cancelImageButton is found and findTeamAutocompleteTextView is not, the
    // block exits with id equal to R.id.findTeamAutocompleteTextView.
    missingId: {
      id = R.id.cancelImageButton;
      // ViewBindings.findChildViewById searches below rootView and yields null when no view
      // carries the id. The result is cast to the declared type, so a view of another class under
      // this id fails with ClassCastException, not with null.
      ImageButton cancelImageButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelImageButton == null) {
        break missingId;
      }

      id = R.id.findTeamAutocompleteTextView;
      MaterialAutoCompleteTextView findTeamAutocompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (findTeamAutocompleteTextView == null) {
        break missingId;
      }

      id = R.id.findTeamCardView;
      MaterialCardView findTeamCardView = ViewBindings.findChildViewById(rootView, id);
      if (findTeamCardView == null) {
        break missingId;
      }

      id = R.id.findTeamLayout;
      ConstraintLayout findTeamLayout = ViewBindings.findChildViewById(rootView, id);
      if (findTeamLayout == null) {
        break missingId;
      }

      id = R.id.findTeamTextInputLayout;
      TextInputLayout findTeamTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (findTeamTextInputLayout == null) {
        break missingId;
      }

      id = R.id.imagesGalleryCard;
      MaterialCardView imagesGalleryCard = ViewBindings.findChildViewById(rootView, id);
      if (imagesGalleryCard == null) {
        break missingId;
      }

      id = R.id.imagesGalleryFrame;
      FrameLayout imagesGalleryFrame = ViewBindings.findChildViewById(rootView, id);
      if (imagesGalleryFrame == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.linksGalleryCard;
      MaterialCardView linksGalleryCard = ViewBindings.findChildViewById(rootView, id);
      if (linksGalleryCard == null) {
        break missingId;
      }

      id = R.id.linksGalleryFrame;
      FrameLayout linksGalleryFrame = ViewBindings.findChildViewById(rootView, id);
      if (linksGalleryFrame == null) {
        break missingId;
      }

      id = R.id.loadingFrameLayout;
      FrameLayout loadingFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingFrameLayout == null) {
        break missingId;
      }

      id = R.id.logoImageView;
      ImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.mottoEditText;
      TextInputEditText mottoEditText = ViewBindings.findChildViewById(rootView, id);
      if (mottoEditText == null) {
        break missingId;
      }

      id = R.id.mottoTextInputLayout;
      TextInputLayout mottoTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (mottoTextInputLayout == null) {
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

      id = R.id.newTeamMaterialButton;
      MaterialButton newTeamMaterialButton = ViewBindings.findChildViewById(rootView, id);
      if (newTeamMaterialButton == null) {
        break missingId;
      }

      id = R.id.saveImageButton;
      ImageButton saveImageButton = ViewBindings.findChildViewById(rootView, id);
      if (saveImageButton == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.teamDataCardView;
      MaterialCardView teamDataCardView = ViewBindings.findChildViewById(rootView, id);
      if (teamDataCardView == null) {
        break missingId;
      }

      id = R.id.uploadProgressBar;
      ProgressBar uploadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressBar == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeeded. The argument order must follow the
      // constructor's parameter list. Neighbours often share a type (four MaterialCardViews, three
      // FrameLayouts, three TextInputLayouts), so a swap would still compile and bind a field to
      // the wrong view.
      return new FragmentTeamProfileEditBinding((FrameLayout) rootView, cancelImageButton,
          findTeamAutocompleteTextView, findTeamCardView, findTeamLayout, findTeamTextInputLayout,
          imagesGalleryCard, imagesGalleryFrame, linearLayout, linksGalleryCard, linksGalleryFrame,
          loadingFrameLayout, logoImageView, mottoEditText, mottoTextInputLayout, nameEditText,
          nameTextInputLayout, newTeamMaterialButton, saveImageButton, scrollView, teamDataCardView,
          uploadProgressBar);
    }
    // Turns the numeric id into its full resource name, e.g.
    // "org.weldaza.marshalone:id/saveImageButton", so the message names the view. Only the first
    // missing view is reported.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers never receive a half-filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
