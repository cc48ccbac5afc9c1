/*
 * Holds typed references to the views of the class profile card layout, so callers reach them
 * without repeated lookups. The inflate methods build the view tree and pass its root to bind.
 * bind looks up each required child by id and throws a NullPointerException naming the first id it
 * cannot find; otherwise it builds an immutable binding. The root card fills both rootView and
 * cardView, so those two fields refer to the same object.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import org.weldaza.marshalone.R;

public final class FragmentClassProfileViewBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the root view in for both this field and cardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Not looked up by id: bind casts the root view itself to MaterialCardView, so this is the outer
   * card rather than a child.
   */
  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView classCompetitorsRequirementsTextView;

  @NonNull
  public final TextView classDescriptionTextView;

  @NonNull
  public final TextView classFinishConditionsTextView;

  @NonNull
  public final TextView classNameTextView;

  @NonNull
  public final TextView classNumbersAssignmentRulesTextView;

  @NonNull
  public final ImageButton editImageView;

  @NonNull
  public final FrameLayout loadingFrameLayout;

  @NonNull
  public final MaterialCardView tracksGalleryCard;

  @NonNull
  public final FrameLayout tracksGalleryFrame;

  @NonNull
  public final ProgressBar uploadProgressBar;

  private FragmentClassProfileViewBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardView, @NonNull TextView classCompetitorsRequirementsTextView,
      @NonNull TextView classDescriptionTextView, @NonNull TextView classFinishConditionsTextView,
      @NonNull TextView classNameTextView, @NonNull TextView classNumbersAssignmentRulesTextView,
      @NonNull ImageButton editImageView, @NonNull FrameLayout loadingFrameLayout,
      @NonNull MaterialCardView tracksGalleryCard, @NonNull FrameLayout tracksGalleryFrame,
      @NonNull ProgressBar uploadProgressBar) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.classCompetitorsRequirementsTextView = classCompetitorsRequirementsTextView;
    this.classDescriptionTextView = classDescriptionTextView;
    this.classFinishConditionsTextView = classFinishConditionsTextView;
    this.classNameTextView = classNameTextView;
    this.classNumbersAssignmentRulesTextView = classNumbersAssignmentRulesTextView;
    this.editImageView = editImageView;
    this.loadingFrameLayout = loadingFrameLayout;
    this.tracksGalleryCard = tracksGalleryCard;
    this.tracksGalleryFrame = tracksGalleryFrame;
    this.uploadProgressBar = uploadProgressBar;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClassProfileViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the returned root is detached, and its layout parameters are
    // not generated from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClassProfileViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the parent is used only to build the root's
    // layout parameters; attaching happens by hand below, which means attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_class_profile_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflation and lookup are split so that bind can also be used on a view tree inflated
    // elsewhere.
    return bind(root);
  }

  @NonNull
  public static FragmentClassProfileViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    MaterialCardView cardView = (MaterialCardView) rootView;

    // Keeps the id of the lookup in progress, so after a break the error below can still name the
    // view that was missing.
    int id;
    // Each null result breaks out of this labeled block to the throw below, so reaching the return
    // means all ten children were found.
    missingId: {
      id = R.id.classCompetitorsRequirementsTextView;
      TextView classCompetitorsRequirementsTextView = ViewBindings.findChildViewById(rootView, id);
      if (classCompetitorsRequirementsTextView == null) {
        break missingId;
      }

      id = R.id.classDescriptionTextView;
      TextView classDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (classDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.classFinishConditionsTextView;
      TextView classFinishConditionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (classFinishConditionsTextView == null) {
        break missingId;
      }

      id = R.id.classNameTextView;
      TextView classNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (classNameTextView == null) {
        break missingId;
      }

      id = R.id.classNumbersAssignmentRulesTextView;
      TextView classNumbersAssignmentRulesTextView = ViewBindings.findChildViewById(rootView, id);
      if (classNumbersAssignmentRulesTextView == null) {
        break missingId;
      }

      id = R.id.editImageView;
      ImageButton editImageView = ViewBindings.findChildViewById(rootView, id);
      if (editImageView == null) {
        break missingId;
      }

      id = R.id.loadingFrameLayout;
      FrameLayout loadingFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingFrameLayout == null) {
        break missingId;
      }

      id = R.id.tracksGalleryCard;
      // A second card nested inside the root, distinct from cardView, which is the root itself.
      MaterialCardView tracksGalleryCard = ViewBindings.findChildViewById(rootView, id);
      if (tracksGalleryCard == null) {
        break missingId;
      }

      id = R.id.tracksGalleryFrame;
      FrameLayout tracksGalleryFrame = ViewBindings.findChildViewById(rootView, id);
      if (tracksGalleryFrame == null) {
        break missingId;
      }

      id = R.id.uploadProgressBar;
      ProgressBar uploadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressBar == null) {
        break missingId;
      }

      // The root is cast again here; since cardView came from the same cast, the binding's root
      // and cardView fields hold one object.
      return new FragmentClassProfileViewBinding((MaterialCardView) rootView, cardView,
          classCompetitorsRequirementsTextView, classDescriptionTextView,
          classFinishConditionsTextView, classNameTextView, classNumbersAssignmentRulesTextView,
          editImageView, loadingFrameLayout, tracksGalleryCard, tracksGalleryFrame,
          uploadProgressBar);
    }
    // Turns the saved int id into its resource name, for example: if the first three lookups
    // succeed and the class name lookup returns null, id still holds R.id.classNameTextView and
    // the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a caller never receives a binding with some views
    // missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
