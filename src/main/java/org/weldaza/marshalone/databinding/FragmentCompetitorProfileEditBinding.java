/*
 * Wraps the edit-competitor-profile layout so callers get typed, non-null references to its views
 * in place of repeated id lookups. Either inflate overload ends in bind. bind searches the
 * inflated tree for each required id in a fixed order and stops at the first one it cannot find.
 * When every view is found, it hands them all to the private constructor, which stores them in
 * final fields. When a view is missing, no instance is built and a NullPointerException names the
 * absent id.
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
import android.widget.TextView;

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
import com.hbb20.CountryCodePicker;

import org.weldaza.marshalone.R;

/**
 * Instances come only from bind, because the constructor is private, so each instance holds a
 * complete set of views from one inflated tree. None of the fields can be reassigned after
 * construction.
 */
public final class FragmentCompetitorProfileEditBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot. Its type is FrameLayout because bind casts the
   * view it is given to that type before construction.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Every public field is final and is set exactly once, from the matching lookup in bind.
   * Replacing a view means inflating or binding again, which gives a new instance.
   */
  @NonNull
  public final TextInputEditText birthDateEditText;

  @NonNull
  public final TextInputLayout birthDateTextInputLayout;

  @NonNull
  public final ImageButton cancelImageButton;

  @NonNull
  public final CountryCodePicker citizenshipCountryCodePicker;

  @NonNull
  public final TextView citizenshipTextView;

  @NonNull
  public final MaterialAutoCompleteTextView cityAutocompleteText;

  @NonNull
  public final TextInputLayout cityTextInputLayout;

  @NonNull
  public final TextInputEditText emailEditText;

  @NonNull
  public final TextInputLayout emailTextInputLayout;

  @NonNull
  public final MaterialCardView filesGalleryCard;

  @NonNull
  public final FrameLayout filesGalleryFrame;

  @NonNull
  public final MaterialAutoCompleteTextView findCompetitorAutocompleteTextView;

  @NonNull
  public final MaterialCardView findCompetitorCardView;

  @NonNull
  public final ConstraintLayout findCompetitorLayout;

  @NonNull
  public final TextInputLayout findCompetitorTextInputLayout;

  @NonNull
  public final MaterialAutoCompleteTextView genderAutocompleteText;

  @NonNull
  public final TextInputLayout genderTextInputLayout;

  @NonNull
  public final MaterialCardView imagesGalleryCard;

  @NonNull
  public final FrameLayout imagesGalleryFrame;

  @NonNull
  public final TextInputEditText infoEditText;

  @NonNull
  public final TextInputLayout infoTextInputLayout;

  @NonNull
  public final TextInputEditText insuranceEditText;

  @NonNull
  public final TextInputLayout insuranceTextInputLayout;

  @NonNull
  public final TextInputEditText insuranceValidThruEditText;

  @NonNull
  public final TextInputLayout insuranceValidThruInputLayout;

  /**
   * Looked up by the id R.id.linearLayout, like every other field, so it is required in the layout
   * even though nothing else in this class uses it.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final MaterialCardView linksGalleryCard;

  @NonNull
  public final FrameLayout linksGalleryFrame;

  @NonNull
  public final FrameLayout loadingFrameLayout;

  @NonNull
  public final TextInputEditText nameEditText;

  @NonNull
  public final TextInputLayout nameTextInputLayout;

  @NonNull
  public final MaterialButton newCompetitorMaterialButton;

  @NonNull
  public final MaterialCardView personalDataCardView;

  @NonNull
  public final CountryCodePicker phoneCountryCodePicker;

  @NonNull
  public final TextInputEditText phoneEditText;

  @NonNull
  public final TextInputLayout phoneTextInputLayout;

  @NonNull
  public final ImageView photoImageView;

  @NonNull
  public final ImageButton saveImageButton;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextInputEditText sportTitleEditText;

  @NonNull
  public final TextInputLayout sportTitleTextInputLayout;

  @NonNull
  public final MaterialAutoCompleteTextView teamAutocompleteTextView;

  @NonNull
  public final TextInputLayout teamTextInputLayout;

  @NonNull
  public final ProgressBar uploadProgressBar;

  private FragmentCompetitorProfileEditBinding(@NonNull FrameLayout rootView,
      @NonNull TextInputEditText birthDateEditText,
      @NonNull TextInputLayout birthDateTextInputLayout, @NonNull ImageButton cancelImageButton,
      @NonNull CountryCodePicker citizenshipCountryCodePicker,
      @NonNull TextView citizenshipTextView,
      @NonNull MaterialAutoCompleteTextView cityAutocompleteText,
      @NonNull TextInputLayout cityTextInputLayout, @NonNull TextInputEditText emailEditText,
      @NonNull TextInputLayout emailTextInputLayout, @NonNull MaterialCardView filesGalleryCard,
      @NonNull FrameLayout filesGalleryFrame,
      @NonNull MaterialAutoCompleteTextView findCompetitorAutocompleteTextView,
      @NonNull MaterialCardView findCompetitorCardView,
      @NonNull ConstraintLayout findCompetitorLayout,
      @NonNull TextInputLayout findCompetitorTextInputLayout,
      @NonNull MaterialAutoCompleteTextView genderAutocompleteText,
      @NonNull TextInputLayout genderTextInputLayout, @NonNull MaterialCardView imagesGalleryCard,
      @NonNull FrameLayout imagesGalleryFrame, @NonNull TextInputEditText infoEditText,
      @NonNull TextInputLayout infoTextInputLayout,
      @NonNull TextInputEditText insuranceEditText,
      @NonNull TextInputLayout insuranceTextInputLayout,
      @NonNull TextInputEditText insuranceValidThruEditText,
      @NonNull TextInputLayout insuranceValidThruInputLayout, @NonNull LinearLayout linearLayout,
      @NonNull MaterialCardView linksGalleryCard, @NonNull FrameLayout linksGalleryFrame,
      @NonNull FrameLayout loadingFrameLayout, @NonNull TextInputEditText nameEditText,
      @NonNull TextInputLayout nameTextInputLayout,
      @NonNull MaterialButton newCompetitorMaterialButton,
      @NonNull MaterialCardView personalDataCardView,
      @NonNull CountryCodePicker phoneCountryCodePicker, @NonNull TextInputEditText phoneEditText,
      @NonNull TextInputLayout phoneTextInputLayout, @NonNull ImageView photoImageView,
      @NonNull ImageButton saveImageButton, @NonNull NestedScrollView scrollView,
      @NonNull TextInputEditText sportTitleEditText,
      @NonNull TextInputLayout sportTitleTextInputLayout,
      @NonNull MaterialAutoCompleteTextView teamAutocompleteTextView,
      @NonNull TextInputLayout teamTextInputLayout, @NonNull ProgressBar uploadProgressBar) {
    // The root is kept apart from the public fields so that callers reach it only through getRoot.
    this.rootView = rootView;
    this.birthDateEditText = birthDateEditText;
    this.birthDateTextInputLayout = birthDateTextInputLayout;
    this.cancelImageButton = cancelImageButton;
    this.citizenshipCountryCodePicker = citizenshipCountryCodePicker;
    this.citizenshipTextView = citizenshipTextView;
    this.cityAutocompleteText = cityAutocompleteText;
    this.cityTextInputLayout = cityTextInputLayout;
    this.emailEditText = emailEditText;
    this.emailTextInputLayout = emailTextInputLayout;
    this.filesGalleryCard = filesGalleryCard;
    this.filesGalleryFrame = filesGalleryFrame;
    this.findCompetitorAutocompleteTextView = findCompetitorAutocompleteTextView;
    this.findCompetitorCardView = findCompetitorCardView;
    this.findCompetitorLayout = findCompetitorLayout;
    this.findCompetitorTextInputLayout = findCompetitorTextInputLayout;
    this.genderAutocompleteText = genderAutocompleteText;
    this.genderTextInputLayout = genderTextInputLayout;
    this.imagesGalleryCard = imagesGalleryCard;
    this.imagesGalleryFrame = imagesGalleryFrame;
    this.infoEditText = infoEditText;
    this.infoTextInputLayout = infoTextInputLayout;
    this.insuranceEditText = insuranceEditText;
    this.insuranceTextInputLayout = insuranceTextInputLayout;
    this.insuranceValidThruEditText = insuranceValidThruEditText;
    this.insuranceValidThruInputLayout = insuranceValidThruInputLayout;
    this.linearLayout = linearLayout;
    this.linksGalleryCard = linksGalleryCard;
    this.linksGalleryFrame = linksGalleryFrame;
    this.loadingFrameLayout = loadingFrameLayout;
    this.nameEditText = nameEditText;
    this.nameTextInputLayout = nameTextInputLayout;
    this.newCompetitorMaterialButton = newCompetitorMaterialButton;
    this.personalDataCardView = personalDataCardView;
    this.phoneCountryCodePicker = phoneCountryCodePicker;
    this.phoneEditText = phoneEditText;
    this.phoneTextInputLayout = phoneTextInputLayout;
    this.photoImageView = photoImageView;
    this.saveImageButton = saveImageButton;
    this.scrollView = scrollView;
    this.sportTitleEditText = sportTitleEditText;
    this.sportTitleTextInputLayout = sportTitleTextInputLayout;
    this.teamAutocompleteTextView = teamAutocompleteTextView;
    this.teamTextInputLayout = teamTextInputLayout;
    this.uploadProgressBar = uploadProgressBar;
  }

  /**
   * Narrows the View return type of the ViewBinding interface to FrameLayout, so callers can use
   * FrameLayout methods without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so LayoutInflater has no parent from which to build
   * layout params for the root. The returned root is detached. The caller must add it to a
   * hierarchy, for example by returning getRoot from a fragment's view-creation callback.
   */
  @NonNull
  public static FragmentCompetitorProfileEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. If attachToParent is true and parent is
   * null, the addView call below throws a NullPointerException.
   */
  @NonNull
  public static FragmentCompetitorProfileEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when the caller asked to attach. With true, LayoutInflater would return
    // parent rather than the layout root, and bind would then search and cast the wrong view.
    // Passing parent still lets the root receive layout params that suit that parent.
    View root = inflater.inflate(R.layout.fragment_competitor_profile_edit, parent, false);
    // Attachment happens before binding, but bind does not depend on it, so both paths bind the
    // same detached or attached root.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing view makes bind throw here. The root has already been added to parent by then
    // when attachToParent is true.
    return bind(root);
  }

  /**
   * rootView must be the root of this layout. findChildViewById searches the views below rootView
   * and not rootView itself, and it returns null when nothing with the id is found, which drives
   * every break below.
   */
  @NonNull
  public static FragmentCompetitorProfileEditBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its value survives a break. After a failure it holds
    // the id of the lookup that returned null, which the code after the block turns into a name.
    int id;
    // A labeled block used as a single exit for failure. Success returns from inside it, so
    // falling out of it can only come from one of the breaks.
    missingId: {
      // Each id is stored before its lookup, so a failing null check leaves id pointing at the
      // view that was not found. Swapping the order of an assignment and its lookup would make the
      // error name the wrong view.
      id = R.id.birthDateEditText;
      TextInputEditText birthDateEditText = ViewBindings.findChildViewById(rootView, id);
      if (birthDateEditText == null) {
        break missingId;
      }

      id = R.id.birthDateTextInputLayout;
      TextInputLayout birthDateTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (birthDateTextInputLayout == null) {
        break missingId;
      }

      id = R.id.cancelImageButton;
      ImageButton cancelImageButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelImageButton == null) {
        break missingId;
      }

      id = R.id.citizenshipCountryCodePicker;
      CountryCodePicker citizenshipCountryCodePicker = ViewBindings.findChildViewById(rootView, id);
      if (citizenshipCountryCodePicker == null) {
        break missingId;
      }

      id = R.id.citizenshipTextView;
      TextView citizenshipTextView = ViewBindings.findChildViewById(rootView, id);
      if (citizenshipTextView == null) {
        break missingId;
      }

      id = R.id.cityAutocompleteText;
      MaterialAutoCompleteTextView cityAutocompleteText = ViewBindings.findChildViewById(rootView, id);
      if (cityAutocompleteText == null) {
        break missingId;
      }

      id = R.id.cityTextInputLayout;
      TextInputLayout cityTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (cityTextInputLayout == null) {
        break missingId;
      }

      // The lookups run in a fixed order, alphabetical by id name, and stop at the first null. If
      // both emailEditText and phoneEditText are missing, the error names emailEditText, and
      // phoneEditText is never searched for.
      id = R.id.emailEditText;
      TextInputEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.emailTextInputLayout;
      TextInputLayout emailTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailTextInputLayout == null) {
        break missingId;
      }

      id = R.id.filesGalleryCard;
      MaterialCardView filesGalleryCard = ViewBindings.findChildViewById(rootView, id);
      if (filesGalleryCard == null) {
        break missingId;
      }

      id = R.id.filesGalleryFrame;
      FrameLayout filesGalleryFrame = ViewBindings.findChildViewById(rootView, id);
      if (filesGalleryFrame == null) {
        break missingId;
      }

      id = R.id.findCompetitorAutocompleteTextView;
      MaterialAutoCompleteTextView findCompetitorAutocompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (findCompetitorAutocompleteTextView == null) {
        break missingId;
      }

      id = R.id.findCompetitorCardView;
      MaterialCardView findCompetitorCardView = ViewBindings.findChildViewById(rootView, id);
      if (findCompetitorCardView == null) {
        break missingId;
      }

      id = R.id.findCompetitorLayout;
      ConstraintLayout findCompetitorLayout = ViewBindings.findChildViewById(rootView, id);
      if (findCompetitorLayout == null) {
        break missingId;
      }

      id = R.id.findCompetitorTextInputLayout;
      TextInputLayout findCompetitorTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (findCompetitorTextInputLayout == null) {
        break missingId;
      }

      id = R.id.genderAutocompleteText;
      MaterialAutoCompleteTextView genderAutocompleteText = ViewBindings.findChildViewById(rootView, id);
      if (genderAutocompleteText == null) {
        break missingId;
      }

      id = R.id.genderTextInputLayout;
      TextInputLayout genderTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (genderTextInputLayout == null) {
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

      id = R.id.infoEditText;
      TextInputEditText infoEditText = ViewBindings.findChildViewById(rootView, id);
      if (infoEditText == null) {
        break missingId;
      }

      id = R.id.infoTextInputLayout;
      TextInputLayout infoTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoTextInputLayout == null) {
        break missingId;
      }

      id = R.id.insuranceEditText;
      TextInputEditText insuranceEditText = ViewBindings.findChildViewById(rootView, id);
      if (insuranceEditText == null) {
        break missingId;
      }

      id = R.id.insuranceTextInputLayout;
      TextInputLayout insuranceTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (insuranceTextInputLayout == null) {
        break missingId;
      }

      id = R.id.insuranceValidThruEditText;
      TextInputEditText insuranceValidThruEditText = ViewBindings.findChildViewById(rootView, id);
      if (insuranceValidThruEditText == null) {
        break missingId;
      }

      id = R.id.insuranceValidThruInputLayout;
      TextInputLayout insuranceValidThruInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (insuranceValidThruInputLayout == null) {
        break missingId;
      }

      // A failure this late means the earlier lookups all succeeded. Their results are simply
      // dropped, because the locals go out of scope when the block is left.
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

      id = R.id.newCompetitorMaterialButton;
      MaterialButton newCompetitorMaterialButton = ViewBindings.findChildViewById(rootView, id);
      if (newCompetitorMaterialButton == null) {
        break missingId;
      }

      id = R.id.personalDataCardView;
      MaterialCardView personalDataCardView = ViewBindings.findChildViewById(rootView, id);
      if (personalDataCardView == null) {
        break missingId;
      }

      id = R.id.phoneCountryCodePicker;
      CountryCodePicker phoneCountryCodePicker = ViewBindings.findChildViewById(rootView, id);
      if (phoneCountryCodePicker == null) {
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

      id = R.id.photoImageView;
      ImageView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }

      id = R.id.saveImageButton;
      ImageButton saveImageButton = ViewBindings.findChildViewById(rootView, id);
      if (saveImageButton == null) {
        break missingId;
      }

      // scrollView is searched for like any other child. The other views may sit inside it, but
      // the search covers the whole subtree below rootView, so nesting does not change whether
      // they are found.
      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.sportTitleEditText;
      TextInputEditText sportTitleEditText = ViewBindings.findChildViewById(rootView, id);
      if (sportTitleEditText == null) {
        break missingId;
      }

      id = R.id.sportTitleTextInputLayout;
      TextInputLayout sportTitleTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (sportTitleTextInputLayout == null) {
        break missingId;
      }

      id = R.id.teamAutocompleteTextView;
      MaterialAutoCompleteTextView teamAutocompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (teamAutocompleteTextView == null) {
        break missingId;
      }

      id = R.id.teamTextInputLayout;
      TextInputLayout teamTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (teamTextInputLayout == null) {
        break missingId;
      }

      // This is the last lookup. Passing it is the only way to reach the constructor call, so a
      // complete instance exists only when all views are present.
      id = R.id.uploadProgressBar;
      ProgressBar uploadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressBar == null) {
        break missingId;
      }

      // The cast comes only after every lookup succeeds. A root that is not a FrameLayout
      // therefore throws a ClassCastException here, not the missing-view NullPointerException.
      return new FragmentCompetitorProfileEditBinding((FrameLayout) rootView, birthDateEditText,
          birthDateTextInputLayout, cancelImageButton, citizenshipCountryCodePicker,
          citizenshipTextView, cityAutocompleteText, cityTextInputLayout, emailEditText,
          emailTextInputLayout, filesGalleryCard, filesGalleryFrame,
          findCompetitorAutocompleteTextView, findCompetitorCardView, findCompetitorLayout,
          findCompetitorTextInputLayout, genderAutocompleteText, genderTextInputLayout,
          imagesGalleryCard, imagesGalleryFrame, infoEditText, infoTextInputLayout,
          insuranceEditText, insuranceTextInputLayout, insuranceValidThruEditText,
          insuranceValidThruInputLayout, linearLayout, linksGalleryCard, linksGalleryFrame,
          loadingFrameLayout, nameEditText, nameTextInputLayout, newCompetitorMaterialButton,
          personalDataCardView, phoneCountryCodePicker, phoneEditText, phoneTextInputLayout,
          photoImageView, saveImageButton, scrollView, sportTitleEditText,
          sportTitleTextInputLayout, teamAutocompleteTextView, teamTextInputLayout,
          uploadProgressBar);
    }
    // This runs only after a break, so id is always one of the ids above. getResourceName returns
    // the "package:type/entry" form, for example "org.weldaza.marshalone:id/scrollView".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so code that wants to handle a missing view must catch
    // that type. For a missing emailEditText, the message ends with the full resource name of that
    // id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
