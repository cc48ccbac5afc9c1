/*
 * Holds direct references to the views of the registration edit-profile layout so callers can
 * reach them without repeated lookups. Either inflate overload builds the tree from
 * R.layout.fragment_registration_edit_profile and hands its root to bind. bind looks up each
 * required child by id in a fixed order and passes them all to the private constructor. If any
 * lookup returns null, bind stops at that id and throws a NullPointerException naming the
 * resource, so a returned instance never has a null field. The root must be a MaterialCardView,
 * and that same object also fills the cardView field.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.weldaza.marshalone.R;

/**
 * Instances do not change after construction: every field is final and is set once by the
 * constructor, which only bind calls.
 */
public final class FragmentRegistrationEditProfileBinding implements ViewBinding {
  /**
   * Top of the inflated tree, handed out by getRoot; it is the same object as cardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton cancelImageButton;

  /**
   * Not looked up by id: bind casts the root itself, so this field and rootView point to one
   * MaterialCardView.
   */
  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextInputEditText clSensorEditText;

  @NonNull
  public final TextInputLayout clSensorTextInputLayout;

  @NonNull
  public final MaterialAutoCompleteTextView classAutocompleteTextView;

  @NonNull
  public final TextInputLayout classTextInputLayout;

  @NonNull
  public final ImageButton clearGpsImageButton;

  @NonNull
  public final ImageButton clearNfcImageButton;

  @NonNull
  public final ImageButton clearRfidImageButton;

  @NonNull
  public final ImageView confirmedImageView;

  @NonNull
  public final SwitchMaterial confirmedSwitchMaterial;

  @NonNull
  public final ImageView currentLoopImageView;

  @NonNull
  public final LinearLayout currentLoopLayout;

  @NonNull
  public final ImageView gpsImageView;

  @NonNull
  public final LinearLayout gpsLayout;

  @NonNull
  public final TextView gpsTextView;

  @NonNull
  public final TextInputEditText infoEditText;

  @NonNull
  public final TextInputLayout infoTextInputLayout;

  @NonNull
  public final FrameLayout loadingFrameLayout;

  @NonNull
  public final ConstraintLayout mainOrgRoleAccessLayout;

  @NonNull
  public final ImageView nfcImageView;

  @NonNull
  public final LinearLayout nfcLayout;

  @NonNull
  public final TextView nfcTextView;

  @NonNull
  public final TextInputEditText numberEditText;

  @NonNull
  public final TextInputLayout numberTextInputLayout;

  @NonNull
  public final TextInputEditText orgCommentEditText;

  @NonNull
  public final TextInputLayout orgCommentTextInputLayout;

  @NonNull
  public final ImageView rfidImageView;

  @NonNull
  public final LinearLayout rfidLayout;

  @NonNull
  public final TextView rfidTextView;

  @NonNull
  public final ImageButton saveImageButton;

  @NonNull
  public final TextInputEditText startingFeeEditText;

  @NonNull
  public final TextInputLayout startingFeeTextInputLayout;

  @NonNull
  public final ProgressBar uploadProgressBar;

  private FragmentRegistrationEditProfileBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton cancelImageButton, @NonNull MaterialCardView cardView,
      @NonNull TextInputEditText clSensorEditText,
      @NonNull TextInputLayout clSensorTextInputLayout,
      @NonNull MaterialAutoCompleteTextView classAutocompleteTextView,
      @NonNull TextInputLayout classTextInputLayout, @NonNull ImageButton clearGpsImageButton,
      @NonNull ImageButton clearNfcImageButton, @NonNull ImageButton clearRfidImageButton,
      @NonNull ImageView confirmedImageView, @NonNull SwitchMaterial confirmedSwitchMaterial,
      @NonNull ImageView currentLoopImageView, @NonNull LinearLayout currentLoopLayout,
      @NonNull ImageView gpsImageView, @NonNull LinearLayout gpsLayout,
      @NonNull TextView gpsTextView, @NonNull TextInputEditText infoEditText,
      @NonNull TextInputLayout infoTextInputLayout, @NonNull FrameLayout loadingFrameLayout,
      @NonNull ConstraintLayout mainOrgRoleAccessLayout, @NonNull ImageView nfcImageView,
      @NonNull LinearLayout nfcLayout, @NonNull TextView nfcTextView,
      @NonNull TextInputEditText numberEditText, @NonNull TextInputLayout numberTextInputLayout,
      @NonNull TextInputEditText orgCommentEditText,
      @NonNull TextInputLayout orgCommentTextInputLayout, @NonNull ImageView rfidImageView,
      @NonNull LinearLayout rfidLayout, @NonNull TextView rfidTextView,
      @NonNull ImageButton saveImageButton, @NonNull TextInputEditText startingFeeEditText,
      @NonNull TextInputLayout startingFeeTextInputLayout,
      @NonNull ProgressBar uploadProgressBar) {
    // Each view added to the layout needs a field, a parameter here, a lookup in bind and an
    // argument in bind's constructor call. Keep the positions matched, because neighbouring
    // parameters often share a type and a swap would still compile.
    this.rootView = rootView;
    this.cancelImageButton = cancelImageButton;
    this.cardView = cardView;
    this.clSensorEditText = clSensorEditText;
    this.clSensorTextInputLayout = clSensorTextInputLayout;
    this.classAutocompleteTextView = classAutocompleteTextView;
    this.classTextInputLayout = classTextInputLayout;
    this.clearGpsImageButton = clearGpsImageButton;
    this.clearNfcImageButton = clearNfcImageButton;
    this.clearRfidImageButton = clearRfidImageButton;
    this.confirmedImageView = confirmedImageView;
    this.confirmedSwitchMaterial = confirmedSwitchMaterial;
    this.currentLoopImageView = currentLoopImageView;
    this.currentLoopLayout = currentLoopLayout;
    this.gpsImageView = gpsImageView;
    this.gpsLayout = gpsLayout;
    this.gpsTextView = gpsTextView;
    this.infoEditText = infoEditText;
    this.infoTextInputLayout = infoTextInputLayout;
    this.loadingFrameLayout = loadingFrameLayout;
    this.mainOrgRoleAccessLayout = mainOrgRoleAccessLayout;
    this.nfcImageView = nfcImageView;
    this.nfcLayout = nfcLayout;
    this.nfcTextView = nfcTextView;
    this.numberEditText = numberEditText;
    this.numberTextInputLayout = numberTextInputLayout;
    this.orgCommentEditText = orgCommentEditText;
    this.orgCommentTextInputLayout = orgCommentTextInputLayout;
    this.rfidImageView = rfidImageView;
    this.rfidLayout = rfidLayout;
    this.rfidTextView = rfidTextView;
    this.saveImageButton = saveImageButton;
    this.startingFeeEditText = startingFeeEditText;
    this.startingFeeTextInputLayout = startingFeeTextInputLayout;
    this.uploadProgressBar = uploadProgressBar;
  }

  /**
   * Satisfies ViewBinding by returning the root card, the view a caller attaches or displays.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegistrationEditProfileBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root gets no layout params from a container;
    // use the three-argument form when a container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationEditProfileBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attachToParent is true, so inflate returns the layout's own root
    // rather than parent. The parent, when given, still supplies layout params, and the attach is
    // done by hand below.
    View root = inflater.inflate(R.layout.fragment_registration_edit_profile, parent, false);
    // attachToParent true needs a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // The lookups run after any attach, so if bind throws, root has already been added to parent.
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a MaterialCardView holding these ids, not only one from
   * the inflate methods here.
   */
  @NonNull
  public static FragmentRegistrationEditProfileBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.cancelImageButton;
      // findChildViewById searches the children of rootView for the id and returns null when none
      // matches. Its generic result is cast to the local's type, so a view of another class with
      // this id throws ClassCastException instead of breaking out.
      ImageButton cancelImageButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelImageButton == null) {
        break missingId;
      }

      // The cast comes after the first lookup, so a missing cancelImageButton is reported before a
      // root of the wrong class would throw ClassCastException here.
      MaterialCardView cardView = (MaterialCardView) rootView;

      id = R.id.clSensorEditText;
      TextInputEditText clSensorEditText = ViewBindings.findChildViewById(rootView, id);
      if (clSensorEditText == null) {
        break missingId;
      }

      id = R.id.clSensorTextInputLayout;
      TextInputLayout clSensorTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (clSensorTextInputLayout == null) {
        break missingId;
      }

      id = R.id.classAutocompleteTextView;
      MaterialAutoCompleteTextView classAutocompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (classAutocompleteTextView == null) {
        break missingId;
      }

      id = R.id.classTextInputLayout;
      TextInputLayout classTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (classTextInputLayout == null) {
        break missingId;
      }

      // Lookups run in alphabetical order of id name, and the first null ends the block. With both
      // gpsLayout and rfidLayout absent, the message names only gpsLayout.
      id = R.id.clearGpsImageButton;
      ImageButton clearGpsImageButton = ViewBindings.findChildViewById(rootView, id);
      if (clearGpsImageButton == null) {
        break missingId;
      }

      id = R.id.clearNfcImageButton;
      ImageButton clearNfcImageButton = ViewBindings.findChildViewById(rootView, id);
      if (clearNfcImageButton == null) {
        break missingId;
      }

      id = R.id.clearRfidImageButton;
      ImageButton clearRfidImageButton = ViewBindings.findChildViewById(rootView, id);
      if (clearRfidImageButton == null) {
        break missingId;
      }

      id = R.id.confirmedImageView;
      ImageView confirmedImageView = ViewBindings.findChildViewById(rootView, id);
      if (confirmedImageView == null) {
        break missingId;
      }

      id = R.id.confirmedSwitchMaterial;
      SwitchMaterial confirmedSwitchMaterial = ViewBindings.findChildViewById(rootView, id);
      if (confirmedSwitchMaterial == null) {
        break missingId;
      }

      id = R.id.currentLoopImageView;
      ImageView currentLoopImageView = ViewBindings.findChildViewById(rootView, id);
      if (currentLoopImageView == null) {
        break missingId;
      }

      id = R.id.currentLoopLayout;
      LinearLayout currentLoopLayout = ViewBindings.findChildViewById(rootView, id);
      if (currentLoopLayout == null) {
        break missingId;
      }

      id = R.id.gpsImageView;
      ImageView gpsImageView = ViewBindings.findChildViewById(rootView, id);
      if (gpsImageView == null) {
        break missingId;
      }

      id = R.id.gpsLayout;
      LinearLayout gpsLayout = ViewBindings.findChildViewById(rootView, id);
      if (gpsLayout == null) {
        break missingId;
      }

      id = R.id.gpsTextView;
      TextView gpsTextView = ViewBindings.findChildViewById(rootView, id);
      if (gpsTextView == null) {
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

      id = R.id.loadingFrameLayout;
      FrameLayout loadingFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingFrameLayout == null) {
        break missingId;
      }

      id = R.id.mainOrgRoleAccessLayout;
      ConstraintLayout mainOrgRoleAccessLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainOrgRoleAccessLayout == null) {
        break missingId;
      }

      id = R.id.nfcImageView;
      ImageView nfcImageView = ViewBindings.findChildViewById(rootView, id);
      if (nfcImageView == null) {
        break missingId;
      }

      id = R.id.nfcLayout;
      LinearLayout nfcLayout = ViewBindings.findChildViewById(rootView, id);
      if (nfcLayout == null) {
        break missingId;
      }

      id = R.id.nfcTextView;
      TextView nfcTextView = ViewBindings.findChildViewById(rootView, id);
      if (nfcTextView == null) {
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

      id = R.id.orgCommentEditText;
      TextInputEditText orgCommentEditText = ViewBindings.findChildViewById(rootView, id);
      if (orgCommentEditText == null) {
        break missingId;
      }

      id = R.id.orgCommentTextInputLayout;
      TextInputLayout orgCommentTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (orgCommentTextInputLayout == null) {
        break missingId;
      }

      id = R.id.rfidImageView;
      ImageView rfidImageView = ViewBindings.findChildViewById(rootView, id);
      if (rfidImageView == null) {
        break missingId;
      }

      id = R.id.rfidLayout;
      LinearLayout rfidLayout = ViewBindings.findChildViewById(rootView, id);
      if (rfidLayout == null) {
        break missingId;
      }

      id = R.id.rfidTextView;
      TextView rfidTextView = ViewBindings.findChildViewById(rootView, id);
      if (rfidTextView == null) {
        break missingId;
      }

      id = R.id.saveImageButton;
      ImageButton saveImageButton = ViewBindings.findChildViewById(rootView, id);
      if (saveImageButton == null) {
        break missingId;
      }

      id = R.id.startingFeeEditText;
      TextInputEditText startingFeeEditText = ViewBindings.findChildViewById(rootView, id);
      if (startingFeeEditText == null) {
        break missingId;
      }

      id = R.id.startingFeeTextInputLayout;
      TextInputLayout startingFeeTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (startingFeeTextInputLayout == null) {
        break missingId;
      }

      // Last check; reaching the return below means every local is non-null.
      id = R.id.uploadProgressBar;
      ProgressBar uploadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressBar == null) {
        break missingId;
      }

      // The root is cast again instead of reusing cardView, and both expressions name the same
      // object.
      return new FragmentRegistrationEditProfileBinding((MaterialCardView) rootView,
          cancelImageButton, cardView, clSensorEditText, clSensorTextInputLayout,
          classAutocompleteTextView, classTextInputLayout, clearGpsImageButton, clearNfcImageButton,
          clearRfidImageButton, confirmedImageView, confirmedSwitchMaterial, currentLoopImageView,
          currentLoopLayout, gpsImageView, gpsLayout, gpsTextView, infoEditText, infoTextInputLayout,
          loadingFrameLayout, mainOrgRoleAccessLayout, nfcImageView, nfcLayout, nfcTextView,
          numberEditText, numberTextInputLayout, orgCommentEditText, orgCommentTextInputLayout,
          rfidImageView, rfidLayout, rfidTextView, saveImageButton, startingFeeEditText,
          startingFeeTextInputLayout, uploadProgressBar);
    }
    // Reached only through a break. id still holds the resource whose lookup returned null,
    // because each assignment comes before its lookup. getResourceName turns that int into the
    // full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException for a layout that lacks a required view. For example,
    // with saveImageButton absent, the message ends in id/saveImageButton.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
