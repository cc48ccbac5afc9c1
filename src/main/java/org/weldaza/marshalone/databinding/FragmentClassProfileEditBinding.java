/*
 * Turns the class-profile edit layout into one object that holds a typed reference to each named
 * view in it. Either inflate overload loads the layout resource, optionally adds it to a parent,
 * then passes the resulting root to bind, which is also usable on its own with an already inflated
 * view. bind resolves 56 child views by id in a fixed sequence and stops at the first one it
 * cannot find, throwing with that id's resource name. Only when all lookups succeed does it call
 * the private constructor, so a caller holding an instance can read every public view field
 * without null checks.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.weldaza.marshalone.R;

/**
 * Holds the root container plus 56 child views; every field is final and assigned once in the
 * constructor, so the references stay fixed for the life of the instance even if views are later
 * removed from the hierarchy.
 */
public final class FragmentClassProfileEditBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it with its concrete FrameLayout
   * type instead of plain View.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView ageRangeHintTextView;

  @NonNull
  public final TextView ageRangeTitleTextView;

  @NonNull
  public final ImageButton cancelImageButton;

  /**
   * Edit texts are paired with their TextInputLayout wrappers (checkpoints, description, finish
   * close time, from/to number, laps, ages, members, lap time, name, race time); the edit text
   * carries the typed content while the Material wrapper offers the hint and error display APIs,
   * so callers need both references.
   */
  @NonNull
  public final TextInputEditText checkpointsEditText;

  @NonNull
  public final TextInputLayout checkpointsTextInputLayout;

  @NonNull
  public final MaterialCardView competitorsRequirementsCardView;

  @NonNull
  public final TextView competitorsRequirementsTitleTextView;

  @NonNull
  public final SwitchMaterial crewClassSwitch;

  /**
   * A ConstraintLayout Group is itself a View that lists other views by id; changing its
   * visibility or elevation is applied to the views it references, so this one field can show or
   * hide several widgets together.
   */
  @NonNull
  public final Group crewMembersRangeGroup;

  @NonNull
  public final TextView dashAgeTextView;

  @NonNull
  public final TextView dashCrewMembersTextView;

  @NonNull
  public final TextView dashNumbersRangeTextView;

  @NonNull
  public final TextInputEditText descriptionEditText;

  @NonNull
  public final TextInputLayout descriptionTextInputLayout;

  @NonNull
  public final TextView finishAfterLeaderHintTextView;

  @NonNull
  public final TextInputEditText finishCloseTimeEditText;

  @NonNull
  public final TextView finishCloseTimeHintTextView;

  @NonNull
  public final SwitchMaterial finishCloseTimeSwitch;

  @NonNull
  public final TextInputLayout finishCloseTimeTextInputLayout;

  @NonNull
  public final MaterialCardView finishConditionsCardView;

  @NonNull
  public final TextView finishConditionsHintTextView;

  @NonNull
  public final TextView finishConditionsTitleTextView;

  @NonNull
  public final TextInputEditText fromNumberEditText;

  @NonNull
  public final TextInputLayout fromNumberTextInputLayout;

  /**
   * Unlike the other text inputs this one is a MaterialAutoCompleteTextView, which can show a list
   * of suggestions from an adapter, yet it is still wrapped by its own TextInputLayout in the
   * field below.
   */
  @NonNull
  public final MaterialAutoCompleteTextView genderAutocompleteText;

  @NonNull
  public final TextInputLayout genderTextInputLayout;

  @NonNull
  public final TextInputEditText lapsEditText;

  @NonNull
  public final TextInputLayout lapsTextInputLayout;

  @NonNull
  public final SwitchMaterial leaderFinishSwitch;

  /**
   * A second FrameLayout found by id inside the root; it is a separate view from rootView, so
   * changing it does not affect the container returned by getRoot.
   */
  @NonNull
  public final FrameLayout loadingFrameLayout;

  @NonNull
  public final MaterialCardView mainCardView;

  @NonNull
  public final TextInputEditText maxAgeEditText;

  @NonNull
  public final TextInputLayout maxAgeTextInputLayout;

  @NonNull
  public final TextInputEditText maxMembersEditText;

  @NonNull
  public final TextInputLayout maxMembersTextInputLayout;

  @NonNull
  public final TextInputEditText minAgeEditText;

  @NonNull
  public final TextInputLayout minAgeTextInputLayout;

  @NonNull
  public final TextInputEditText minLapTimeEditText;

  @NonNull
  public final TextInputLayout minLapTimeTextInputLayout;

  @NonNull
  public final TextInputEditText minMembersEditText;

  @NonNull
  public final TextInputLayout minMembersTextInputLayout;

  @NonNull
  public final TextInputEditText nameEditText;

  @NonNull
  public final TextInputLayout nameTextInputLayout;

  @NonNull
  public final SwitchMaterial numbersAssignedByOrgSwitch;

  @NonNull
  public final MaterialCardView numbersAssignmentCardView;

  @NonNull
  public final TextView numbersAssignmentHintTextView;

  @NonNull
  public final TextView numbersAssignmentTitleTextView;

  @NonNull
  public final TextView numbersRangeHintTextView;

  @NonNull
  public final TextView numbersRangeTextView;

  @NonNull
  public final TextInputEditText raceTimeEditText;

  @NonNull
  public final TextInputLayout raceTimeTextInputLayout;

  @NonNull
  public final ImageButton saveImageButton;

  @NonNull
  public final ImageButton selectCheckpointsImageButton;

  @NonNull
  public final TextInputEditText toNumberEditText;

  @NonNull
  public final TextInputLayout toNumberTextInputLayout;

  @NonNull
  public final ProgressBar uploadProgressBar;

  private FragmentClassProfileEditBinding(@NonNull FrameLayout rootView,
      @NonNull TextView ageRangeHintTextView, @NonNull TextView ageRangeTitleTextView,
      @NonNull ImageButton cancelImageButton, @NonNull TextInputEditText checkpointsEditText,
      @NonNull TextInputLayout checkpointsTextInputLayout,
      @NonNull MaterialCardView competitorsRequirementsCardView,
      @NonNull TextView competitorsRequirementsTitleTextView, @NonNull SwitchMaterial crewClassSwitch,
      @NonNull Group crewMembersRangeGroup, @NonNull TextView dashAgeTextView,
      @NonNull TextView dashCrewMembersTextView, @NonNull TextView dashNumbersRangeTextView,
      @NonNull TextInputEditText descriptionEditText,
      @NonNull TextInputLayout descriptionTextInputLayout,
      @NonNull TextView finishAfterLeaderHintTextView,
      @NonNull TextInputEditText finishCloseTimeEditText,
      @NonNull TextView finishCloseTimeHintTextView,
      @NonNull SwitchMaterial finishCloseTimeSwitch,
      @NonNull TextInputLayout finishCloseTimeTextInputLayout,
      @NonNull MaterialCardView finishConditionsCardView,
      @NonNull TextView finishConditionsHintTextView,
      @NonNull TextView finishConditionsTitleTextView, @NonNull TextInputEditText fromNumberEditText,
      @NonNull TextInputLayout fromNumberTextInputLayout,
      @NonNull MaterialAutoCompleteTextView genderAutocompleteText,
      @NonNull TextInputLayout genderTextInputLayout, @NonNull TextInputEditText lapsEditText,
      @NonNull TextInputLayout lapsTextInputLayout, @NonNull SwitchMaterial leaderFinishSwitch,
      @NonNull FrameLayout loadingFrameLayout, @NonNull MaterialCardView mainCardView,
      @NonNull TextInputEditText maxAgeEditText, @NonNull TextInputLayout maxAgeTextInputLayout,
      @NonNull TextInputEditText maxMembersEditText,
      @NonNull TextInputLayout maxMembersTextInputLayout, @NonNull TextInputEditText minAgeEditText,
      @NonNull TextInputLayout minAgeTextInputLayout, @NonNull TextInputEditText minLapTimeEditText,
      @NonNull TextInputLayout minLapTimeTextInputLayout,
      @NonNull TextInputEditText minMembersEditText,
      @NonNull TextInputLayout minMembersTextInputLayout, @NonNull TextInputEditText nameEditText,
      @NonNull TextInputLayout nameTextInputLayout,
      @NonNull SwitchMaterial numbersAssignedByOrgSwitch,
      @NonNull MaterialCardView numbersAssignmentCardView,
      @NonNull TextView numbersAssignmentHintTextView,
      @NonNull TextView numbersAssignmentTitleTextView,
      @NonNull TextView numbersRangeHintTextView, @NonNull TextView numbersRangeTextView,
      @NonNull TextInputEditText raceTimeEditText,
      @NonNull TextInputLayout raceTimeTextInputLayout, @NonNull ImageButton saveImageButton,
      @NonNull ImageButton selectCheckpointsImageButton,
      @NonNull TextInputEditText toNumberEditText,
      @NonNull TextInputLayout toNumberTextInputLayout, @NonNull ProgressBar uploadProgressBar) {
    // Plain field copies with no logic; the order of assignment has no effect because no
    // assignment reads another field.
    this.rootView = rootView;
    this.ageRangeHintTextView = ageRangeHintTextView;
    this.ageRangeTitleTextView = ageRangeTitleTextView;
    this.cancelImageButton = cancelImageButton;
    this.checkpointsEditText = checkpointsEditText;
    this.checkpointsTextInputLayout = checkpointsTextInputLayout;
    this.competitorsRequirementsCardView = competitorsRequirementsCardView;
    this.competitorsRequirementsTitleTextView = competitorsRequirementsTitleTextView;
    this.crewClassSwitch = crewClassSwitch;
    this.crewMembersRangeGroup = crewMembersRangeGroup;
    this.dashAgeTextView = dashAgeTextView;
    this.dashCrewMembersTextView = dashCrewMembersTextView;
    this.dashNumbersRangeTextView = dashNumbersRangeTextView;
    this.descriptionEditText = descriptionEditText;
    this.descriptionTextInputLayout = descriptionTextInputLayout;
    this.finishAfterLeaderHintTextView = finishAfterLeaderHintTextView;
    this.finishCloseTimeEditText = finishCloseTimeEditText;
    this.finishCloseTimeHintTextView = finishCloseTimeHintTextView;
    this.finishCloseTimeSwitch = finishCloseTimeSwitch;
    this.finishCloseTimeTextInputLayout = finishCloseTimeTextInputLayout;
    this.finishConditionsCardView = finishConditionsCardView;
    this.finishConditionsHintTextView = finishConditionsHintTextView;
    this.finishConditionsTitleTextView = finishConditionsTitleTextView;
    this.fromNumberEditText = fromNumberEditText;
    this.fromNumberTextInputLayout = fromNumberTextInputLayout;
    this.genderAutocompleteText = genderAutocompleteText;
    this.genderTextInputLayout = genderTextInputLayout;
    this.lapsEditText = lapsEditText;
    this.lapsTextInputLayout = lapsTextInputLayout;
    this.leaderFinishSwitch = leaderFinishSwitch;
    this.loadingFrameLayout = loadingFrameLayout;
    this.mainCardView = mainCardView;
    this.maxAgeEditText = maxAgeEditText;
    this.maxAgeTextInputLayout = maxAgeTextInputLayout;
    this.maxMembersEditText = maxMembersEditText;
    this.maxMembersTextInputLayout = maxMembersTextInputLayout;
    this.minAgeEditText = minAgeEditText;
    this.minAgeTextInputLayout = minAgeTextInputLayout;
    this.minLapTimeEditText = minLapTimeEditText;
    this.minLapTimeTextInputLayout = minLapTimeTextInputLayout;
    this.minMembersEditText = minMembersEditText;
    this.minMembersTextInputLayout = minMembersTextInputLayout;
    this.nameEditText = nameEditText;
    this.nameTextInputLayout = nameTextInputLayout;
    this.numbersAssignedByOrgSwitch = numbersAssignedByOrgSwitch;
    this.numbersAssignmentCardView = numbersAssignmentCardView;
    this.numbersAssignmentHintTextView = numbersAssignmentHintTextView;
    this.numbersAssignmentTitleTextView = numbersAssignmentTitleTextView;
    this.numbersRangeHintTextView = numbersRangeHintTextView;
    this.numbersRangeTextView = numbersRangeTextView;
    this.raceTimeEditText = raceTimeEditText;
    this.raceTimeTextInputLayout = raceTimeTextInputLayout;
    this.saveImageButton = saveImageButton;
    this.selectCheckpointsImageButton = selectCheckpointsImageButton;
    this.toNumberEditText = toNumberEditText;
    this.toNumberTextInputLayout = toNumberTextInputLayout;
    this.uploadProgressBar = uploadProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout passed to bind, which is the view a fragment or activity hands
    // to the framework as its content.
    return rootView;
  }

  @NonNull
  public static FragmentClassProfileEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so layout_* attributes on the root element
    // of the layout are not resolved against any parent and the root gets no parent-specific
    // LayoutParams from the inflater.
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with attachToParent true and a null
   * parent the call to addView fails with a NullPointerException after the layout has already been
   * inflated.
   */
  @NonNull
  public static FragmentClassProfileEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachment off even when the caller asked for it, because
    // LayoutInflater returns the parent rather than the new view when attaching; inflating
    // detached keeps root as the layout's own top view, while passing parent still lets the
    // inflater build LayoutParams from it.
    View root = inflater.inflate(R.layout.fragment_class_profile_edit, parent, false);
    if (attachToParent) {
      // Adding the view manually after inflation gives the same end result as inflating with
      // attachment on, but keeps the reference to the inflated root for bind.
      parent.addView(root);
    }
    // The binding object is built from the inflated root whether or not it was attached, so the
    // outcome of bind is the same in both cases.
    return bind(root);
  }

  /**
   * Works on any view that already contains this layout's ids, for example a root inflated
   * elsewhere; it allocates no views and only looks up existing ones.
   */
  @NonNull
  public static FragmentClassProfileEditBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id of the
    // lookup that failed and can be turned into a readable name for the exception.
    int id;
    // The labeled block acts as a single exit for failure: every null check breaks out of it to
    // the throw at the end, while success returns from inside it, so control reaches the code
    // after the block only when a view was not found.
    missingId: {
      // Each lookup step sets id first, then searches the root's children for it, then breaks on
      // null; because id is set before the search, a failure leaves id pointing at exactly the
      // view that was absent.
      id = R.id.ageRangeHintTextView;
      // findChildViewById is generic over the view type, so the result is cast to the declared
      // local type at assignment; if the id belongs to a view of another class, such as a plain
      // EditText where a TextInputEditText is expected, a ClassCastException is thrown here rather
      // than the missing-view exception.
      TextView ageRangeHintTextView = ViewBindings.findChildViewById(rootView, id);
      if (ageRangeHintTextView == null) {
        break missingId;
      }

      id = R.id.ageRangeTitleTextView;
      TextView ageRangeTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (ageRangeTitleTextView == null) {
        break missingId;
      }

      id = R.id.cancelImageButton;
      ImageButton cancelImageButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelImageButton == null) {
        break missingId;
      }

      // Example of a failure: if the layout had no checkpointsEditText, the first three lookups
      // succeed, this one returns null, the block is left with id equal to
      // R.id.checkpointsEditText, and the exception message names that id; none of the later
      // lookups run.
      id = R.id.checkpointsEditText;
      TextInputEditText checkpointsEditText = ViewBindings.findChildViewById(rootView, id);
      if (checkpointsEditText == null) {
        break missingId;
      }

      id = R.id.checkpointsTextInputLayout;
      TextInputLayout checkpointsTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkpointsTextInputLayout == null) {
        break missingId;
      }

      id = R.id.competitorsRequirementsCardView;
      MaterialCardView competitorsRequirementsCardView = ViewBindings.findChildViewById(rootView, id);
      if (competitorsRequirementsCardView == null) {
        break missingId;
      }

      id = R.id.competitorsRequirementsTitleTextView;
      TextView competitorsRequirementsTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (competitorsRequirementsTitleTextView == null) {
        break missingId;
      }

      id = R.id.crewClassSwitch;
      SwitchMaterial crewClassSwitch = ViewBindings.findChildViewById(rootView, id);
      if (crewClassSwitch == null) {
        break missingId;
      }

      // The Group is looked up like any other view; it must be present in the layout with this id
      // just as the visible widgets must, or bind fails here.
      id = R.id.crewMembersRangeGroup;
      Group crewMembersRangeGroup = ViewBindings.findChildViewById(rootView, id);
      if (crewMembersRangeGroup == null) {
        break missingId;
      }

      id = R.id.dashAgeTextView;
      TextView dashAgeTextView = ViewBindings.findChildViewById(rootView, id);
      if (dashAgeTextView == null) {
        break missingId;
      }

      id = R.id.dashCrewMembersTextView;
      TextView dashCrewMembersTextView = ViewBindings.findChildViewById(rootView, id);
      if (dashCrewMembersTextView == null) {
        break missingId;
      }

      id = R.id.dashNumbersRangeTextView;
      TextView dashNumbersRangeTextView = ViewBindings.findChildViewById(rootView, id);
      if (dashNumbersRangeTextView == null) {
        break missingId;
      }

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

      id = R.id.finishAfterLeaderHintTextView;
      TextView finishAfterLeaderHintTextView = ViewBindings.findChildViewById(rootView, id);
      if (finishAfterLeaderHintTextView == null) {
        break missingId;
      }

      id = R.id.finishCloseTimeEditText;
      TextInputEditText finishCloseTimeEditText = ViewBindings.findChildViewById(rootView, id);
      if (finishCloseTimeEditText == null) {
        break missingId;
      }

      id = R.id.finishCloseTimeHintTextView;
      TextView finishCloseTimeHintTextView = ViewBindings.findChildViewById(rootView, id);
      if (finishCloseTimeHintTextView == null) {
        break missingId;
      }

      id = R.id.finishCloseTimeSwitch;
      SwitchMaterial finishCloseTimeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (finishCloseTimeSwitch == null) {
        break missingId;
      }

      id = R.id.finishCloseTimeTextInputLayout;
      TextInputLayout finishCloseTimeTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (finishCloseTimeTextInputLayout == null) {
        break missingId;
      }

      id = R.id.finishConditionsCardView;
      MaterialCardView finishConditionsCardView = ViewBindings.findChildViewById(rootView, id);
      if (finishConditionsCardView == null) {
        break missingId;
      }

      id = R.id.finishConditionsHintTextView;
      TextView finishConditionsHintTextView = ViewBindings.findChildViewById(rootView, id);
      if (finishConditionsHintTextView == null) {
        break missingId;
      }

      id = R.id.finishConditionsTitleTextView;
      TextView finishConditionsTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (finishConditionsTitleTextView == null) {
        break missingId;
      }

      id = R.id.fromNumberEditText;
      TextInputEditText fromNumberEditText = ViewBindings.findChildViewById(rootView, id);
      if (fromNumberEditText == null) {
        break missingId;
      }

      id = R.id.fromNumberTextInputLayout;
      TextInputLayout fromNumberTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (fromNumberTextInputLayout == null) {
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

      id = R.id.lapsEditText;
      TextInputEditText lapsEditText = ViewBindings.findChildViewById(rootView, id);
      if (lapsEditText == null) {
        break missingId;
      }

      id = R.id.lapsTextInputLayout;
      TextInputLayout lapsTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (lapsTextInputLayout == null) {
        break missingId;
      }

      id = R.id.leaderFinishSwitch;
      SwitchMaterial leaderFinishSwitch = ViewBindings.findChildViewById(rootView, id);
      if (leaderFinishSwitch == null) {
        break missingId;
      }

      // This FrameLayout is found among the children of the root, not as the root itself, so it
      // must be a separate element with its own id in the layout.
      id = R.id.loadingFrameLayout;
      FrameLayout loadingFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingFrameLayout == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      MaterialCardView mainCardView = ViewBindings.findChildViewById(rootView, id);
      if (mainCardView == null) {
        break missingId;
      }

      id = R.id.maxAgeEditText;
      TextInputEditText maxAgeEditText = ViewBindings.findChildViewById(rootView, id);
      if (maxAgeEditText == null) {
        break missingId;
      }

      id = R.id.maxAgeTextInputLayout;
      TextInputLayout maxAgeTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (maxAgeTextInputLayout == null) {
        break missingId;
      }

      id = R.id.maxMembersEditText;
      TextInputEditText maxMembersEditText = ViewBindings.findChildViewById(rootView, id);
      if (maxMembersEditText == null) {
        break missingId;
      }

      id = R.id.maxMembersTextInputLayout;
      TextInputLayout maxMembersTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (maxMembersTextInputLayout == null) {
        break missingId;
      }

      id = R.id.minAgeEditText;
      TextInputEditText minAgeEditText = ViewBindings.findChildViewById(rootView, id);
      if (minAgeEditText == null) {
        break missingId;
      }

      id = R.id.minAgeTextInputLayout;
      TextInputLayout minAgeTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (minAgeTextInputLayout == null) {
        break missingId;
      }

      id = R.id.minLapTimeEditText;
      TextInputEditText minLapTimeEditText = ViewBindings.findChildViewById(rootView, id);
      if (minLapTimeEditText == null) {
        break missingId;
      }

      id = R.id.minLapTimeTextInputLayout;
      TextInputLayout minLapTimeTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (minLapTimeTextInputLayout == null) {
        break missingId;
      }

      id = R.id.minMembersEditText;
      TextInputEditText minMembersEditText = ViewBindings.findChildViewById(rootView, id);
      if (minMembersEditText == null) {
        break missingId;
      }

      id = R.id.minMembersTextInputLayout;
      TextInputLayout minMembersTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (minMembersTextInputLayout == null) {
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

      id = R.id.numbersAssignedByOrgSwitch;
      SwitchMaterial numbersAssignedByOrgSwitch = ViewBindings.findChildViewById(rootView, id);
      if (numbersAssignedByOrgSwitch == null) {
        break missingId;
      }

      id = R.id.numbersAssignmentCardView;
      MaterialCardView numbersAssignmentCardView = ViewBindings.findChildViewById(rootView, id);
      if (numbersAssignmentCardView == null) {
        break missingId;
      }

      id = R.id.numbersAssignmentHintTextView;
      TextView numbersAssignmentHintTextView = ViewBindings.findChildViewById(rootView, id);
      if (numbersAssignmentHintTextView == null) {
        break missingId;
      }

      id = R.id.numbersAssignmentTitleTextView;
      TextView numbersAssignmentTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (numbersAssignmentTitleTextView == null) {
        break missingId;
      }

      id = R.id.numbersRangeHintTextView;
      TextView numbersRangeHintTextView = ViewBindings.findChildViewById(rootView, id);
      if (numbersRangeHintTextView == null) {
        break missingId;
      }

      id = R.id.numbersRangeTextView;
      TextView numbersRangeTextView = ViewBindings.findChildViewById(rootView, id);
      if (numbersRangeTextView == null) {
        break missingId;
      }

      id = R.id.raceTimeEditText;
      TextInputEditText raceTimeEditText = ViewBindings.findChildViewById(rootView, id);
      if (raceTimeEditText == null) {
        break missingId;
      }

      id = R.id.raceTimeTextInputLayout;
      TextInputLayout raceTimeTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (raceTimeTextInputLayout == null) {
        break missingId;
      }

      id = R.id.saveImageButton;
      ImageButton saveImageButton = ViewBindings.findChildViewById(rootView, id);
      if (saveImageButton == null) {
        break missingId;
      }

      id = R.id.selectCheckpointsImageButton;
      ImageButton selectCheckpointsImageButton = ViewBindings.findChildViewById(rootView, id);
      if (selectCheckpointsImageButton == null) {
        break missingId;
      }

      id = R.id.toNumberEditText;
      TextInputEditText toNumberEditText = ViewBindings.findChildViewById(rootView, id);
      if (toNumberEditText == null) {
        break missingId;
      }

      id = R.id.toNumberTextInputLayout;
      TextInputLayout toNumberTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (toNumberTextInputLayout == null) {
        break missingId;
      }

      // The last of the 56 lookups; reaching the constructor call below therefore means every id
      // in the sequence resolved to a non-null view of the expected type.
      id = R.id.uploadProgressBar;
      ProgressBar uploadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressBar == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout; if bind is called on a view of another
      // type whose children all match, it throws a ClassCastException at this point even though
      // every lookup succeeded.
      return new FragmentClassProfileEditBinding((FrameLayout) rootView, ageRangeHintTextView,
          ageRangeTitleTextView, cancelImageButton, checkpointsEditText,
          checkpointsTextInputLayout, competitorsRequirementsCardView,
          competitorsRequirementsTitleTextView, crewClassSwitch, crewMembersRangeGroup,
          dashAgeTextView, dashCrewMembersTextView, dashNumbersRangeTextView, descriptionEditText,
          descriptionTextInputLayout, finishAfterLeaderHintTextView, finishCloseTimeEditText,
          finishCloseTimeHintTextView, finishCloseTimeSwitch, finishCloseTimeTextInputLayout,
          finishConditionsCardView, finishConditionsHintTextView, finishConditionsTitleTextView,
          fromNumberEditText, fromNumberTextInputLayout, genderAutocompleteText,
          genderTextInputLayout, lapsEditText, lapsTextInputLayout, leaderFinishSwitch,
          loadingFrameLayout, mainCardView, maxAgeEditText, maxAgeTextInputLayout, maxMembersEditText,
          maxMembersTextInputLayout, minAgeEditText, minAgeTextInputLayout, minLapTimeEditText,
          minLapTimeTextInputLayout, minMembersEditText, minMembersTextInputLayout, nameEditText,
          nameTextInputLayout, numbersAssignedByOrgSwitch, numbersAssignmentCardView,
          numbersAssignmentHintTextView, numbersAssignmentTitleTextView, numbersRangeHintTextView,
          numbersRangeTextView, raceTimeEditText, raceTimeTextInputLayout, saveImageButton,
          selectCheckpointsImageButton, toNumberEditText, toNumberTextInputLayout,
          uploadProgressBar);
    }
    // Reached only after a break, so id holds the failing lookup; getResourceName turns it into
    // the package:type/entry form, such as a name ending in id/checkpointsEditText, and would
    // itself throw Resources.NotFoundException if the id were not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals the absent view with a NullPointerException carrying the resource name, so the
    // caller learns which single id was missing; only the first missing id is reported even if
    // several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
