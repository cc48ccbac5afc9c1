/*
 * Wraps the race profile layout's view tree in an object that holds typed references to its root
 * FrameLayout and 33 child views found by ID. inflate builds the tree from the layout resource and
 * passes it to bind, and a caller that already has the tree can call bind directly. bind looks up
 * each child in a fixed order, stops at the first one not found, and throws with that ID's
 * resource name; otherwise the private constructor copies every reference into a public final
 * field. Callers then read the fields directly and never search the tree again.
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
 * A view binding class for the layout
 * {@code R.layout.fragment_race_profile_view}.
 * <p>
 * Instances of this class hold direct references to the {@link android.view.View} objects of the
 * layout with IDs in the view hierarchy according to their assignment to view fields in the binding class.
 * <p>
 * Do not modify the contents of this class since it is generated for you.
 */
public final class FragmentRaceProfileViewBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind casts its argument to FrameLayout, so a tree
   * whose top element is some other type fails there with ClassCastException rather than with the
   * missing-view message.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Like each public field below, assigned once from bind's lookup and never changed, so it keeps
   * pointing at the same view for the life of this object.
   */
  @NonNull
  public final MaterialButton changeRaceStateButton;

  @NonNull
  public final ImageView cityImageView;

  @NonNull
  public final TextView cityTextView;

  @NonNull
  public final ImageView competitorsCountImageView;

  @NonNull
  public final TextView competitorsCountTextView;

  @NonNull
  public final ImageView dateImageView;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final TextView descriptionTextView;

  /**
   * The declared type is what the lookup is cast to, so the view with this ID must be an
   * ImageButton or a subclass.
   */
  @NonNull
  public final ImageButton editImageView;

  @NonNull
  public final MaterialCardView filesGalleryCard;

  @NonNull
  public final FrameLayout filesGalleryFrame;

  @NonNull
  public final FrameLayout imagesGalleryFrame;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final FrameLayout linksGalleryFrame;

  @NonNull
  public final FrameLayout loadingFrameLayout;

  @NonNull
  public final ImageView lockImageView;

  @NonNull
  public final ImageView logoImageView;

  /**
   * The layout must give this ID to a ConstraintLayout; a view of any other type under the same ID
   * makes bind throw ClassCastException.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final FrameLayout marshalsFrame;

  @NonNull
  public final TextView organizerTextView;

  @NonNull
  public final TextView raceStateTextView;

  @NonNull
  public final ImageView rateImageView;

  @NonNull
  public final TextView rateTextView;

  @NonNull
  public final TextView rulesTextView;

  @NonNull
  public final TextView rulesTitleTextView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ImageView sportTypeImageView;

  @NonNull
  public final TextView sportTypeTextView;

  @NonNull
  public final TextView timetableTitleTextView;

  @NonNull
  public final TextView timezoneTextView;

  @NonNull
  public final ImageView titleImageView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final ProgressBar uploadProgressBar;

  /**
   * Private, so bind is the only path to an instance; by the time it runs, all 33 lookups have
   * returned non-null views.
   */
  private FragmentRaceProfileViewBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton changeRaceStateButton, @NonNull ImageView cityImageView,
      @NonNull TextView cityTextView, @NonNull ImageView competitorsCountImageView,
      @NonNull TextView competitorsCountTextView, @NonNull ImageView dateImageView,
      @NonNull TextView dateTextView, @NonNull TextView descriptionTextView,
      @NonNull ImageButton editImageView, @NonNull MaterialCardView filesGalleryCard,
      @NonNull FrameLayout filesGalleryFrame, @NonNull FrameLayout imagesGalleryFrame,
      @NonNull LinearLayout linearLayout, @NonNull FrameLayout linksGalleryFrame,
      @NonNull FrameLayout loadingFrameLayout, @NonNull ImageView lockImageView,
      @NonNull ImageView logoImageView, @NonNull ConstraintLayout mainLayout,
      @NonNull FrameLayout marshalsFrame, @NonNull TextView organizerTextView,
      @NonNull TextView raceStateTextView, @NonNull ImageView rateImageView,
      @NonNull TextView rateTextView, @NonNull TextView rulesTextView,
      @NonNull TextView rulesTitleTextView, @NonNull NestedScrollView scrollView,
      @NonNull ImageView sportTypeImageView, @NonNull TextView sportTypeTextView,
      @NonNull TextView timetableTitleTextView, @NonNull TextView timezoneTextView,
      @NonNull ImageView titleImageView, @NonNull TextView titleTextView,
      @NonNull ProgressBar uploadProgressBar) {
    this.rootView = rootView;
    this.changeRaceStateButton = changeRaceStateButton;
    this.cityImageView = cityImageView;
    this.cityTextView = cityTextView;
    this.competitorsCountImageView = competitorsCountImageView;
    this.competitorsCountTextView = competitorsCountTextView;
    this.dateImageView = dateImageView;
    this.dateTextView = dateTextView;
    this.descriptionTextView = descriptionTextView;
    this.editImageView = editImageView;
    this.filesGalleryCard = filesGalleryCard;
    this.filesGalleryFrame = filesGalleryFrame;
    this.imagesGalleryFrame = imagesGalleryFrame;
    this.linearLayout = linearLayout;
    this.linksGalleryFrame = linksGalleryFrame;
    this.loadingFrameLayout = loadingFrameLayout;
    this.lockImageView = lockImageView;
    this.logoImageView = logoImageView;
    this.mainLayout = mainLayout;
    this.marshalsFrame = marshalsFrame;
    this.organizerTextView = organizerTextView;
    this.raceStateTextView = raceStateTextView;
    this.rateImageView = rateImageView;
    this.rateTextView = rateTextView;
    this.rulesTextView = rulesTextView;
    this.rulesTitleTextView = rulesTitleTextView;
    this.scrollView = scrollView;
    this.sportTypeImageView = sportTypeImageView;
    this.sportTypeTextView = sportTypeTextView;
    this.timetableTitleTextView = timetableTitleTextView;
    this.timezoneTextView = timezoneTextView;
    this.titleImageView = titleImageView;
    this.titleTextView = titleTextView;
    this.uploadProgressBar = uploadProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout that bind received, not a copy, so changes made through it show
    // in the tree the caller holds.
    return rootView;
  }

  @NonNull
  public static FragmentRaceProfileViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching, so the caller must add
    // the returned root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRaceProfileViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout parameters for that
    // container without attaching yet; the addView call below then attaches when asked. With
    // attachToParent true, parent must be non-null or the call fails.
    View root = inflater.inflate(R.layout.fragment_race_profile_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs every lookup on the fresh tree, so an inflated layout that lacks a required ID makes
    // inflate throw, after the root has already been added to parent if attaching was requested.
    return bind(root);
  }

  @NonNull
  public static FragmentRaceProfileViewBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID in id before its lookup, so after a break id still names the view
    // that was not found, and the code after the block turns it into the message. Lookups run in
    // alphabetical order of ID name, so only the first absent view is reported: if both
    // cityTextView and titleTextView are missing, the message names cityTextView.
    missingId: {
      id = R.id.changeRaceStateButton;
      // findChildViewById is generic, so the cast to the declared type happens at this assignment,
      // and a view with the right ID but the wrong class throws ClassCastException here.
      MaterialButton changeRaceStateButton = ViewBindings.findChildViewById(rootView, id);
      if (changeRaceStateButton == null) {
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

      id = R.id.competitorsCountImageView;
      ImageView competitorsCountImageView = ViewBindings.findChildViewById(rootView, id);
      if (competitorsCountImageView == null) {
        break missingId;
      }

      id = R.id.competitorsCountTextView;
      TextView competitorsCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (competitorsCountTextView == null) {
        break missingId;
      }

      id = R.id.dateImageView;
      ImageView dateImageView = ViewBindings.findChildViewById(rootView, id);
      if (dateImageView == null) {
        break missingId;
      }

      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.editImageView;
      ImageButton editImageView = ViewBindings.findChildViewById(rootView, id);
      if (editImageView == null) {
        break missingId;
      }

      // The card is bound by its own ID, separate from the frame looked up next; both must be
      // present.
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

      id = R.id.lockImageView;
      ImageView lockImageView = ViewBindings.findChildViewById(rootView, id);
      if (lockImageView == null) {
        break missingId;
      }

      id = R.id.logoImageView;
      ImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      // The main and scroll containers are checked by ID like any leaf view, so the views inside
      // them are still looked up directly from rootView and not through these references.
      ConstraintLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.marshalsFrame;
      FrameLayout marshalsFrame = ViewBindings.findChildViewById(rootView, id);
      if (marshalsFrame == null) {
        break missingId;
      }

      id = R.id.organizerTextView;
      TextView organizerTextView = ViewBindings.findChildViewById(rootView, id);
      if (organizerTextView == null) {
        break missingId;
      }

      id = R.id.raceStateTextView;
      TextView raceStateTextView = ViewBindings.findChildViewById(rootView, id);
      if (raceStateTextView == null) {
        break missingId;
      }

      id = R.id.rateImageView;
      ImageView rateImageView = ViewBindings.findChildViewById(rootView, id);
      if (rateImageView == null) {
        break missingId;
      }

      id = R.id.rateTextView;
      TextView rateTextView = ViewBindings.findChildViewById(rootView, id);
      if (rateTextView == null) {
        break missingId;
      }

      id = R.id.rulesTextView;
      TextView rulesTextView = ViewBindings.findChildViewById(rootView, id);
      if (rulesTextView == null) {
        break missingId;
      }

      id = R.id.rulesTitleTextView;
      TextView rulesTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (rulesTitleTextView == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.sportTypeImageView;
      ImageView sportTypeImageView = ViewBindings.findChildViewById(rootView, id);
      if (sportTypeImageView == null) {
        break missingId;
      }

      id = R.id.sportTypeTextView;
      TextView sportTypeTextView = ViewBindings.findChildViewById(rootView, id);
      if (sportTypeTextView == null) {
        break missingId;
      }

      // From here to the end only title, timezone and upload views remain; failing any of them
      // still discards every reference found so far, since nothing is stored until the constructor
      // call.
      id = R.id.timetableTitleTextView;
      TextView timetableTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (timetableTitleTextView == null) {
        break missingId;
      }

      id = R.id.timezoneTextView;
      TextView timezoneTextView = ViewBindings.findChildViewById(rootView, id);
      if (timezoneTextView == null) {
        break missingId;
      }

      id = R.id.titleImageView;
      ImageView titleImageView = ViewBindings.findChildViewById(rootView, id);
      if (titleImageView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.uploadProgressBar;
      // Last lookup; reaching the return below means all 33 references are non-null.
      ProgressBar uploadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressBar == null) {
        break missingId;
      }

      // rootView is cast here, not earlier, so a missing child is reported before a wrong root
      // type would be.
      return new FragmentRaceProfileViewBinding((FrameLayout) rootView, changeRaceStateButton,
          cityImageView, cityTextView, competitorsCountImageView, competitorsCountTextView,
          dateImageView, dateTextView, descriptionTextView, editImageView, filesGalleryCard,
          filesGalleryFrame, imagesGalleryFrame, linearLayout, linksGalleryFrame, loadingFrameLayout,
          lockImageView, logoImageView, mainLayout, marshalsFrame, organizerTextView,
          raceStateTextView, rateImageView, rateTextView, rulesTextView, rulesTitleTextView,
          scrollView, sportTypeImageView, sportTypeTextView, timetableTitleTextView, timezoneTextView,
          titleImageView, titleTextView, uploadProgressBar);
    }
    // Reached only through a break. For example, if uploadProgressBar is absent, the message ends
    // with the resource name of R.id.uploadProgressBar, in the form package:id/uploadProgressBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
