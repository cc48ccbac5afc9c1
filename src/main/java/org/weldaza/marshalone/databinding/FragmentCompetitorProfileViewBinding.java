/*
 * Binds the competitor profile layout, whose root is a FrameLayout, to typed, non-null view
 * fields. Both inflate overloads end in bind, which looks up thirty required child views by id in
 * a fixed order. It either passes all of them to the private constructor or throws on the first
 * one it cannot find. Once an instance exists, every field is final and set, so callers read views
 * from the fields without further lookups. getRoot returns the outer FrameLayout, which the caller
 * attaches or displays.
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

import org.weldaza.marshalone.R;

/**
 * Can be created only through bind, directly or through inflate, so an instance always holds a
 * complete set of views from one layout.
 */
public final class FragmentCompetitorProfileViewBinding implements ViewBinding {
  /**
   * The layout's outermost view, exposed only through getRoot. It is typed FrameLayout because
   * bind casts the root to that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ageImageView;

  @NonNull
  public final TextView ageTextView;

  @NonNull
  public final ImageView birthdayImageView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView citizenshipTextView;

  @NonNull
  public final ImageView cityImageView;

  @NonNull
  public final TextView cityTextView;

  /**
   * Although the name reads like an image view, the field is typed ImageButton, so the layout must
   * declare this id as an ImageButton or a subclass.
   */
  @NonNull
  public final ImageButton editImageView;

  @NonNull
  public final ImageView emailImageView;

  @NonNull
  public final TextView emailTextView;

  @NonNull
  public final MaterialCardView filesGalleryCard;

  @NonNull
  public final FrameLayout filesGalleryFrame;

  @NonNull
  public final MaterialButton hallOfFameMaterialButton;

  @NonNull
  public final FrameLayout imagesGalleryFrame;

  @NonNull
  public final TextView insuranceAlarmTextView;

  @NonNull
  public final ImageView insuranceImageView;

  @NonNull
  public final TextView insuranceTextView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final FrameLayout linksGalleryFrame;

  @NonNull
  public final FrameLayout loadingFrameLayout;

  @NonNull
  public final TextView mottoTextView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ConstraintLayout personalDataLayout;

  @NonNull
  public final ImageView phoneImageView;

  @NonNull
  public final TextView phoneTextView;

  @NonNull
  public final ImageView photoImageView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView sportTitleTextView;

  @NonNull
  public final TextView teamTextView;

  @NonNull
  public final ProgressBar uploadProgressBar;

  /**
   * Only stores its arguments. bind has already checked that each one is non-null, so the
   * constructor does no validation of its own.
   */
  private FragmentCompetitorProfileViewBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ageImageView, @NonNull TextView ageTextView,
      @NonNull ImageView birthdayImageView, @NonNull MaterialCardView cardView,
      @NonNull TextView citizenshipTextView, @NonNull ImageView cityImageView,
      @NonNull TextView cityTextView, @NonNull ImageButton editImageView,
      @NonNull ImageView emailImageView, @NonNull TextView emailTextView,
      @NonNull MaterialCardView filesGalleryCard, @NonNull FrameLayout filesGalleryFrame,
      @NonNull MaterialButton hallOfFameMaterialButton, @NonNull FrameLayout imagesGalleryFrame,
      @NonNull TextView insuranceAlarmTextView, @NonNull ImageView insuranceImageView,
      @NonNull TextView insuranceTextView, @NonNull LinearLayout linearLayout,
      @NonNull FrameLayout linksGalleryFrame, @NonNull FrameLayout loadingFrameLayout,
      @NonNull TextView mottoTextView, @NonNull TextView nameTextView,
      @NonNull ConstraintLayout personalDataLayout, @NonNull ImageView phoneImageView,
      @NonNull TextView phoneTextView, @NonNull ImageView photoImageView,
      @NonNull NestedScrollView scrollView, @NonNull TextView sportTitleTextView,
      @NonNull TextView teamTextView, @NonNull ProgressBar uploadProgressBar) {
    this.rootView = rootView;
    this.ageImageView = ageImageView;
    this.ageTextView = ageTextView;
    this.birthdayImageView = birthdayImageView;
    this.cardView = cardView;
    this.citizenshipTextView = citizenshipTextView;
    this.cityImageView = cityImageView;
    this.cityTextView = cityTextView;
    this.editImageView = editImageView;
    this.emailImageView = emailImageView;
    this.emailTextView = emailTextView;
    this.filesGalleryCard = filesGalleryCard;
    this.filesGalleryFrame = filesGalleryFrame;
    this.hallOfFameMaterialButton = hallOfFameMaterialButton;
    this.imagesGalleryFrame = imagesGalleryFrame;
    this.insuranceAlarmTextView = insuranceAlarmTextView;
    this.insuranceImageView = insuranceImageView;
    this.insuranceTextView = insuranceTextView;
    this.linearLayout = linearLayout;
    this.linksGalleryFrame = linksGalleryFrame;
    this.loadingFrameLayout = loadingFrameLayout;
    this.mottoTextView = mottoTextView;
    this.nameTextView = nameTextView;
    this.personalDataLayout = personalDataLayout;
    this.phoneImageView = phoneImageView;
    this.phoneTextView = phoneTextView;
    this.photoImageView = photoImageView;
    this.scrollView = scrollView;
    this.sportTitleTextView = sportTitleTextView;
    this.teamTextView = teamTextView;
    this.uploadProgressBar = uploadProgressBar;
  }

  /**
   * Returns the same root instance that bind received, not a new view or a copy.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCompetitorProfileViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached. The caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCompetitorProfileViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot even when attachToParent is true. With true, the inflater
    // would return the parent rather than the layout root, and bind needs the root itself. A
    // non-null parent still lets the inflater build matching layout params.
    View root = inflater.inflate(R.layout.fragment_competitor_profile_view, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is attached before bind runs, so if a required view is missing, the exception is
    // thrown after the view has already been added to parent.
    return bind(root);
  }

  /**
   * Also works on a view inflated elsewhere, provided it is a FrameLayout whose subtree contains
   * all thirty ids. Each lookup goes through ViewBindings.findChildViewById under rootView.
   */
  @NonNull
  public static FragmentCompetitorProfileViewBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the block; id then names the view that was not found.
    int id;
    // Lookups run in field order, so only the first missing view in this sequence is reported. For
    // example, a layout lacking both cardView and teamTextView fails naming cardView.
    missingId: {
      id = R.id.ageImageView;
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

      id = R.id.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.citizenshipTextView;
      TextView citizenshipTextView = ViewBindings.findChildViewById(rootView, id);
      if (citizenshipTextView == null) {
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

      id = R.id.editImageView;
      // The lookup's return type is generic, so a view with this id that is not an ImageButton
      // fails here with a ClassCastException at the assignment rather than producing null.
      ImageButton editImageView = ViewBindings.findChildViewById(rootView, id);
      if (editImageView == null) {
        break missingId;
      }

      id = R.id.emailImageView;
      ImageView emailImageView = ViewBindings.findChildViewById(rootView, id);
      if (emailImageView == null) {
        break missingId;
      }

      id = R.id.emailTextView;
      TextView emailTextView = ViewBindings.findChildViewById(rootView, id);
      if (emailTextView == null) {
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

      id = R.id.hallOfFameMaterialButton;
      MaterialButton hallOfFameMaterialButton = ViewBindings.findChildViewById(rootView, id);
      if (hallOfFameMaterialButton == null) {
        break missingId;
      }

      id = R.id.imagesGalleryFrame;
      FrameLayout imagesGalleryFrame = ViewBindings.findChildViewById(rootView, id);
      if (imagesGalleryFrame == null) {
        break missingId;
      }

      id = R.id.insuranceAlarmTextView;
      TextView insuranceAlarmTextView = ViewBindings.findChildViewById(rootView, id);
      if (insuranceAlarmTextView == null) {
        break missingId;
      }

      id = R.id.insuranceImageView;
      ImageView insuranceImageView = ViewBindings.findChildViewById(rootView, id);
      if (insuranceImageView == null) {
        break missingId;
      }

      id = R.id.insuranceTextView;
      TextView insuranceTextView = ViewBindings.findChildViewById(rootView, id);
      if (insuranceTextView == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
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

      id = R.id.personalDataLayout;
      ConstraintLayout personalDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (personalDataLayout == null) {
        break missingId;
      }

      id = R.id.phoneImageView;
      ImageView phoneImageView = ViewBindings.findChildViewById(rootView, id);
      if (phoneImageView == null) {
        break missingId;
      }

      id = R.id.phoneTextView;
      TextView phoneTextView = ViewBindings.findChildViewById(rootView, id);
      if (phoneTextView == null) {
        break missingId;
      }

      id = R.id.photoImageView;
      ImageView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.sportTitleTextView;
      TextView sportTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (sportTitleTextView == null) {
        break missingId;
      }

      id = R.id.teamTextView;
      TextView teamTextView = ViewBindings.findChildViewById(rootView, id);
      if (teamTextView == null) {
        break missingId;
      }

      id = R.id.uploadProgressBar;
      ProgressBar uploadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressBar == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. If the root is not a FrameLayout, the cast
      // throws a ClassCastException instead of the missing-view error.
      return new FragmentCompetitorProfileViewBinding((FrameLayout) rootView, ageImageView,
          ageTextView, birthdayImageView, cardView, citizenshipTextView, cityImageView, cityTextView,
          editImageView, emailImageView, emailTextView, filesGalleryCard, filesGalleryFrame,
          hallOfFameMaterialButton, imagesGalleryFrame, insuranceAlarmTextView, insuranceImageView,
          insuranceTextView, linearLayout, linksGalleryFrame, loadingFrameLayout, mottoTextView,
          nameTextView, personalDataLayout, phoneImageView, phoneTextView, photoImageView,
          scrollView, sportTitleTextView, teamTextView, uploadProgressBar);
    }
    // Reached only through a break, so id still holds the id that failed. getResourceName turns it
    // into the package:type/entry form; if only the last lookup failed, the name ends in
    // id/uploadProgressBar.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here keeps the contract that each public field is non-null. A missing view is
    // reported at bind time, naming its id, instead of surfacing later as a null dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
