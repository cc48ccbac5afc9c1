/*
 * Wraps one inflated listitem_registration view tree so callers reach each child view through a
 * typed final field instead of repeated id lookups. Control runs through inflate into bind:
 * inflate builds the tree from the layout resource and attaches it only on request, and bind finds
 * each required child under the root, stopping at the first absent id and throwing with that id's
 * resource name. Only bind calls the private constructor, so every instance holds a non-null
 * reference in every field. The root card is reachable both through getRoot and through cardView,
 * which are the same object.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import org.weldaza.marshalone.R;

public final class ListitemRegistrationBinding implements ViewBinding {
  /**
   * The inflated card at the top of this layout; it is private and handed out through getRoot,
   * while the same object is also public as cardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView ageImageView;

  @NonNull
  public final TextView ageTextView;

  @NonNull
  public final ImageView birthdayImageView;

  /**
   * Refers to the very same MaterialCardView as rootView, because bind casts the root for this
   * field instead of searching for it among the children; changing the card through either
   * reference changes both.
   */
  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageView checkedImageView;

  @NonNull
  public final ImageView cityImageView;

  @NonNull
  public final TextView cityTextView;

  /**
   * A ConstraintLayout Group draws nothing itself; setting its visibility also sets the visibility
   * of the views the layout lists as its members, so those views are shown or hidden together.
   * resultsInfoGroup and trackerInfoGroup below work the same way for their own members.
   */
  @NonNull
  public final Group crewInfoGroup;

  @NonNull
  public final TextView crewMembersTextView;

  @NonNull
  public final TextView crewMembersTitleTextView;

  @NonNull
  public final TextView dnfAndPenaltyTextView;

  @NonNull
  public final MaterialButton dnfPenaltyMaterialButton;

  @NonNull
  public final TextView finishCloseTimeTextView;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final TextView mottoTextView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final TextView numberTextView;

  @NonNull
  public final TextView orgCommentsTextView;

  @NonNull
  public final ImageView paidImageView;

  @NonNull
  public final ImageView photoImageView;

  @NonNull
  public final TextView positionResultsTextView;

  @NonNull
  public final TextView registrationInfoTextView;

  @NonNull
  public final ImageView registrationTimeImageView;

  @NonNull
  public final TextView registrationTimeTextView;

  @NonNull
  public final TextView resultsDetailsTextView;

  @NonNull
  public final Group resultsInfoGroup;

  @NonNull
  public final MaterialButton resultsShowHideDetailsMaterialButton;

  @NonNull
  public final TextView resultsTitleTextView;

  @NonNull
  public final TextView resultsValueTextView;

  @NonNull
  public final TextView teamTextView;

  @NonNull
  public final ImageView techCheckImageView;

  @NonNull
  public final TextView techCommentsTextView;

  @NonNull
  public final ImageView trackerBatteryImageView;

  @NonNull
  public final TextView trackerBatteryValueTextView;

  @NonNull
  public final TextView trackerIdTextView;

  @NonNull
  public final Group trackerInfoGroup;

  @NonNull
  public final TextView trackerLastDataTitleTextView;

  @NonNull
  public final TextView trackerLastDataValueTextView;

  @NonNull
  public final TextView trackerStateTitleTextView;

  @NonNull
  public final TextView trackerStateValueTextView;

  /**
   * Private, so bind is the only way to get an instance; it just stores each argument, and bind
   * has already checked that none of them is null before calling it.
   */
  private ListitemRegistrationBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView ageImageView, @NonNull TextView ageTextView,
      @NonNull ImageView birthdayImageView, @NonNull MaterialCardView cardView,
      @NonNull CheckBox checkBox, @NonNull ImageView checkedImageView,
      @NonNull ImageView cityImageView, @NonNull TextView cityTextView,
      @NonNull Group crewInfoGroup, @NonNull TextView crewMembersTextView,
      @NonNull TextView crewMembersTitleTextView, @NonNull TextView dnfAndPenaltyTextView,
      @NonNull MaterialButton dnfPenaltyMaterialButton, @NonNull TextView finishCloseTimeTextView,
      @NonNull ConstraintLayout mainLayout, @NonNull TextView mottoTextView,
      @NonNull TextView nameTextView, @NonNull TextView numberTextView,
      @NonNull TextView orgCommentsTextView, @NonNull ImageView paidImageView,
      @NonNull ImageView photoImageView, @NonNull TextView positionResultsTextView,
      @NonNull TextView registrationInfoTextView, @NonNull ImageView registrationTimeImageView,
      @NonNull TextView registrationTimeTextView, @NonNull TextView resultsDetailsTextView,
      @NonNull Group resultsInfoGroup,
      @NonNull MaterialButton resultsShowHideDetailsMaterialButton,
      @NonNull TextView resultsTitleTextView, @NonNull TextView resultsValueTextView,
      @NonNull TextView teamTextView, @NonNull ImageView techCheckImageView,
      @NonNull TextView techCommentsTextView, @NonNull ImageView trackerBatteryImageView,
      @NonNull TextView trackerBatteryValueTextView, @NonNull TextView trackerIdTextView,
      @NonNull Group trackerInfoGroup, @NonNull TextView trackerLastDataTitleTextView,
      @NonNull TextView trackerLastDataValueTextView, @NonNull TextView trackerStateTitleTextView,
      @NonNull TextView trackerStateValueTextView) {
    this.rootView = rootView;
    this.ageImageView = ageImageView;
    this.ageTextView = ageTextView;
    this.birthdayImageView = birthdayImageView;
    this.cardView = cardView;
    this.checkBox = checkBox;
    this.checkedImageView = checkedImageView;
    this.cityImageView = cityImageView;
    this.cityTextView = cityTextView;
    this.crewInfoGroup = crewInfoGroup;
    this.crewMembersTextView = crewMembersTextView;
    this.crewMembersTitleTextView = crewMembersTitleTextView;
    this.dnfAndPenaltyTextView = dnfAndPenaltyTextView;
    this.dnfPenaltyMaterialButton = dnfPenaltyMaterialButton;
    this.finishCloseTimeTextView = finishCloseTimeTextView;
    this.mainLayout = mainLayout;
    this.mottoTextView = mottoTextView;
    this.nameTextView = nameTextView;
    this.numberTextView = numberTextView;
    this.orgCommentsTextView = orgCommentsTextView;
    this.paidImageView = paidImageView;
    this.photoImageView = photoImageView;
    this.positionResultsTextView = positionResultsTextView;
    this.registrationInfoTextView = registrationInfoTextView;
    this.registrationTimeImageView = registrationTimeImageView;
    this.registrationTimeTextView = registrationTimeTextView;
    this.resultsDetailsTextView = resultsDetailsTextView;
    this.resultsInfoGroup = resultsInfoGroup;
    this.resultsShowHideDetailsMaterialButton = resultsShowHideDetailsMaterialButton;
    this.resultsTitleTextView = resultsTitleTextView;
    this.resultsValueTextView = resultsValueTextView;
    this.teamTextView = teamTextView;
    this.techCheckImageView = techCheckImageView;
    this.techCommentsTextView = techCommentsTextView;
    this.trackerBatteryImageView = trackerBatteryImageView;
    this.trackerBatteryValueTextView = trackerBatteryValueTextView;
    this.trackerIdTextView = trackerIdTextView;
    this.trackerInfoGroup = trackerInfoGroup;
    this.trackerLastDataTitleTextView = trackerLastDataTitleTextView;
    this.trackerLastDataValueTextView = trackerLastDataValueTextView;
    this.trackerStateTitleTextView = trackerStateTitleTextView;
    this.trackerStateValueTextView = trackerStateValueTextView;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower MaterialCardView return type, so callers need
   * no cast to use card methods; this is the view to add to a container.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root element's layout attributes are not turned into layout
   * parameters and nothing is attached; the caller must add getRoot to a container itself.
   */
  @NonNull
  public static ListitemRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When parent is given, it only supplies layout parameters for the root during inflation;
   * attachment is decided by attachToParent alone. Passing attachToParent true with a null parent
   * fails at addView with a NullPointerException.
   */
  @NonNull
  public static ListitemRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so LayoutInflater returns the layout's own root
    // rather than parent; with true it would return parent, and bind would then search the wrong
    // tree and fail the card cast.
    View root = inflater.inflate(R.layout.listitem_registration, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflation keeps the returned binding wrapped around the card
      // itself.
      parent.addView(root);
    }
    // Every inflate path ends in bind, so a layout missing any required id fails here with the
    // same exception as a direct bind call.
    return bind(root);
  }

  /**
   * Wraps an existing view tree; rootView must be the MaterialCardView at the top of this layout,
   * or the cast throws ClassCastException. Lookups run in a fixed order, and the first missing id
   * ends the search: if ageTextView and cityTextView were both absent, the exception would name
   * only ageTextView, since it is checked first.
   */
  @NonNull
  public static ListitemRegistrationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // A labeled block rather than a loop: each break jumps straight to the throw below, skipping
    // the remaining lookups and the constructor call, while the successful path returns from
    // inside the block.
    missingId: {
      // id is set before each lookup so that, whichever check breaks, it still holds the id of the
      // view just looked for.
      id = R.id.ageImageView;
      // ViewBindings.findChildViewById searches the descendants of rootView, not rootView itself,
      // and returns null when no view carries the id or when rootView is not a ViewGroup. Its
      // generic result is cast to the declared local type, so a view of another class under this
      // id throws ClassCastException.
      ImageView ageImageView = ViewBindings.findChildViewById(rootView, id);
      if (ageImageView == null) {
        break missingId;
      }

      id = R.id.ageTextView;
      TextView ageTextView = ViewBindings.findChildViewById(rootView, id);
      if (ageTextView == null) {
        break missingId;
      }

      id = R.id.birthdayImageView;
      ImageView birthdayImageView = ViewBindings.findChildViewById(rootView, id);
      if (birthdayImageView == null) {
        break missingId;
      }

      // The card is the root itself, which the child search would not find, so it is cast instead
      // of looked up; because this cast comes after three lookups, a wrong root that also lacks
      // those first children reports a missing id instead.
      MaterialCardView cardView = (MaterialCardView) rootView;

      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.checkedImageView;
      ImageView checkedImageView = ViewBindings.findChildViewById(rootView, id);
      if (checkedImageView == null) {
        break missingId;
      }

      id = R.id.cityImageView;
      ImageView cityImageView = ViewBindings.findChildViewById(rootView, id);
      if (cityImageView == null) {
        break missingId;
      }

      id = R.id.cityTextView;
      TextView cityTextView = ViewBindings.findChildViewById(rootView, id);
      if (cityTextView == null) {
        break missingId;
      }

      id = R.id.crewInfoGroup;
      Group crewInfoGroup = ViewBindings.findChildViewById(rootView, id);
      if (crewInfoGroup == null) {
        break missingId;
      }

      id = R.id.crewMembersTextView;
      TextView crewMembersTextView = ViewBindings.findChildViewById(rootView, id);
      if (crewMembersTextView == null) {
        break missingId;
      }

      id = R.id.crewMembersTitleTextView;
      TextView crewMembersTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (crewMembersTitleTextView == null) {
        break missingId;
      }

      id = R.id.dnfAndPenaltyTextView;
      TextView dnfAndPenaltyTextView = ViewBindings.findChildViewById(rootView, id);
      if (dnfAndPenaltyTextView == null) {
        break missingId;
      }

      id = R.id.dnfPenaltyMaterialButton;
      MaterialButton dnfPenaltyMaterialButton = ViewBindings.findChildViewById(rootView, id);
      if (dnfPenaltyMaterialButton == null) {
        break missingId;
      }

      id = R.id.finishCloseTimeTextView;
      TextView finishCloseTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (finishCloseTimeTextView == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      ConstraintLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.mottoTextView;
      TextView mottoTextView = ViewBindings.findChildViewById(rootView, id);
      if (mottoTextView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.numberTextView;
      TextView numberTextView = ViewBindings.findChildViewById(rootView, id);
      if (numberTextView == null) {
        break missingId;
      }

      id = R.id.orgCommentsTextView;
      TextView orgCommentsTextView = ViewBindings.findChildViewById(rootView, id);
      if (orgCommentsTextView == null) {
        break missingId;
      }

      id = R.id.paidImageView;
      ImageView paidImageView = ViewBindings.findChildViewById(rootView, id);
      if (paidImageView == null) {
        break missingId;
      }

      id = R.id.photoImageView;
      ImageView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }

      id = R.id.positionResultsTextView;
      TextView positionResultsTextView = ViewBindings.findChildViewById(rootView, id);
      if (positionResultsTextView == null) {
        break missingId;
      }

      id = R.id.registrationInfoTextView;
      TextView registrationInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (registrationInfoTextView == null) {
        break missingId;
      }

      id = R.id.registrationTimeImageView;
      ImageView registrationTimeImageView = ViewBindings.findChildViewById(rootView, id);
      if (registrationTimeImageView == null) {
        break missingId;
      }

      id = R.id.registrationTimeTextView;
      TextView registrationTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (registrationTimeTextView == null) {
        break missingId;
      }

      id = R.id.resultsDetailsTextView;
      TextView resultsDetailsTextView = ViewBindings.findChildViewById(rootView, id);
      if (resultsDetailsTextView == null) {
        break missingId;
      }

      id = R.id.resultsInfoGroup;
      Group resultsInfoGroup = ViewBindings.findChildViewById(rootView, id);
      if (resultsInfoGroup == null) {
        break missingId;
      }

      id = R.id.resultsShowHideDetailsMaterialButton;
      MaterialButton resultsShowHideDetailsMaterialButton = ViewBindings.findChildViewById(rootView, id);
      if (resultsShowHideDetailsMaterialButton == null) {
        break missingId;
      }

      id = R.id.resultsTitleTextView;
      TextView resultsTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (resultsTitleTextView == null) {
        break missingId;
      }

      id = R.id.resultsValueTextView;
      TextView resultsValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (resultsValueTextView == null) {
        break missingId;
      }

      id = R.id.teamTextView;
      TextView teamTextView = ViewBindings.findChildViewById(rootView, id);
      if (teamTextView == null) {
        break missingId;
      }

      id = R.id.techCheckImageView;
      ImageView techCheckImageView = ViewBindings.findChildViewById(rootView, id);
      if (techCheckImageView == null) {
        break missingId;
      }

      id = R.id.techCommentsTextView;
      TextView techCommentsTextView = ViewBindings.findChildViewById(rootView, id);
      if (techCommentsTextView == null) {
        break missingId;
      }

      id = R.id.trackerBatteryImageView;
      ImageView trackerBatteryImageView = ViewBindings.findChildViewById(rootView, id);
      if (trackerBatteryImageView == null) {
        break missingId;
      }

      id = R.id.trackerBatteryValueTextView;
      TextView trackerBatteryValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (trackerBatteryValueTextView == null) {
        break missingId;
      }

      id = R.id.trackerIdTextView;
      TextView trackerIdTextView = ViewBindings.findChildViewById(rootView, id);
      if (trackerIdTextView == null) {
        break missingId;
      }

      id = R.id.trackerInfoGroup;
      Group trackerInfoGroup = ViewBindings.findChildViewById(rootView, id);
      if (trackerInfoGroup == null) {
        break missingId;
      }

      id = R.id.trackerLastDataTitleTextView;
      TextView trackerLastDataTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (trackerLastDataTitleTextView == null) {
        break missingId;
      }

      id = R.id.trackerLastDataValueTextView;
      TextView trackerLastDataValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (trackerLastDataValueTextView == null) {
        break missingId;
      }

      id = R.id.trackerStateTitleTextView;
      TextView trackerStateTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (trackerStateTitleTextView == null) {
        break missingId;
      }

      id = R.id.trackerStateValueTextView;
      TextView trackerStateValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (trackerStateValueTextView == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root object is passed twice, once as
      // rootView and once as cardView.
      return new ListitemRegistrationBinding((MaterialCardView) rootView, ageImageView, ageTextView,
          birthdayImageView, cardView, checkBox, checkedImageView, cityImageView, cityTextView,
          crewInfoGroup, crewMembersTextView, crewMembersTitleTextView, dnfAndPenaltyTextView,
          dnfPenaltyMaterialButton, finishCloseTimeTextView, mainLayout, mottoTextView,
          nameTextView, numberTextView, orgCommentsTextView, paidImageView, photoImageView,
          positionResultsTextView, registrationInfoTextView, registrationTimeImageView,
          registrationTimeTextView, resultsDetailsTextView, resultsInfoGroup,
          resultsShowHideDetailsMaterialButton, resultsTitleTextView, resultsValueTextView,
          teamTextView, techCheckImageView, techCommentsTextView, trackerBatteryImageView,
          trackerBatteryValueTextView, trackerIdTextView, trackerInfoGroup,
          trackerLastDataTitleTextView, trackerLastDataValueTextView, trackerStateTitleTextView,
          trackerStateValueTextView);
    }
    // Turns the numeric id into its full resource name in package:type/entry form for a readable
    // message, using the Resources reachable from the root.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException carrying the id's name; no binding is built, so a mismatch
    // between layout and binding shows up at bind time rather than as a null field later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
