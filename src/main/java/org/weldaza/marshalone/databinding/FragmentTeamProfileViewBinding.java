/*
 * Binds the read-only team profile layout, R.layout.fragment_team_profile_view, in the same way as
 * the edit binding. inflate builds the view tree, and bind finds thirteen child views by id. The
 * private constructor stores them in final fields, with the root cast to FrameLayout. Here the
 * name and motto are plain TextViews, and a single edit image button replaces the save and cancel
 * buttons and the input fields.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import org.weldaza.marshalone.R;

/**
 * Instances exist only through bind. When a binding exists, every one of its fields refers to a
 * view found in the same tree.
 */
public final class FragmentTeamProfileViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton editTeamProfileImageButton;

  @NonNull
  public final MaterialCardView findTeamCardView;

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
  public final TextView mottoTextView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ProgressBar uploadProgressBar;

  /**
   * Stores the arguments as given. Its only caller is bind, which guarantees none is null.
   */
  private FragmentTeamProfileViewBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton editTeamProfileImageButton,
      @NonNull MaterialCardView findTeamCardView, @NonNull MaterialCardView imagesGalleryCard,
      @NonNull FrameLayout imagesGalleryFrame, @NonNull LinearLayout linearLayout,
      @NonNull MaterialCardView linksGalleryCard, @NonNull FrameLayout linksGalleryFrame,
      @NonNull FrameLayout loadingFrameLayout, @NonNull ImageView logoImageView,
      @NonNull TextView mottoTextView, @NonNull TextView nameTextView,
      @NonNull NestedScrollView scrollView, @NonNull ProgressBar uploadProgressBar) {
    this.rootView = rootView;
    this.editTeamProfileImageButton = editTeamProfileImageButton;
    this.findTeamCardView = findTeamCardView;
    this.imagesGalleryCard = imagesGalleryCard;
    this.imagesGalleryFrame = imagesGalleryFrame;
    this.linearLayout = linearLayout;
    this.linksGalleryCard = linksGalleryCard;
    this.linksGalleryFrame = linksGalleryFrame;
    this.loadingFrameLayout = loadingFrameLayout;
    this.logoImageView = logoImageView;
    this.mottoTextView = mottoTextView;
    this.nameTextView = nameTextView;
    this.scrollView = scrollView;
    this.uploadProgressBar = uploadProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTeamProfileViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because addView is called on it. Inflating with
   * false and then adding by hand keeps the returned root the FrameLayout itself rather than the
   * parent.
   */
  @NonNull
  public static FragmentTeamProfileViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_team_profile_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout that contains all thirteen ids. Otherwise the call throws
   * ClassCastException or NullPointerException, and no binding is returned.
   */
  @NonNull
  public static FragmentTeamProfileViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // A break leaves id set to the first view not found. Example: if nameTextView is absent, the
    // break after its lookup exits with id equal to R.id.nameTextView, and the lookups after it
    // never run.
    missingId: {
      id = R.id.editTeamProfileImageButton;
      // Yields null when no view below rootView carries this id. The result is cast to
      // ImageButton, so a view of another class under this id throws ClassCastException instead.
      ImageButton editTeamProfileImageButton = ViewBindings.findChildViewById(rootView, id);
      if (editTeamProfileImageButton == null) {
        break missingId;
      }

      id = R.id.findTeamCardView;
      MaterialCardView findTeamCardView = ViewBindings.findChildViewById(rootView, id);
      if (findTeamCardView == null) {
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

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.uploadProgressBar;
      ProgressBar uploadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressBar == null) {
        break missingId;
      }

      // Argument order must match the constructor. Three MaterialCardViews, three FrameLayouts and
      // two TextViews sit side by side, so a swap would compile but bind fields to the wrong
      // views.
      return new FragmentTeamProfileViewBinding((FrameLayout) rootView, editTeamProfileImageButton,
          findTeamCardView, imagesGalleryCard, imagesGalleryFrame, linearLayout, linksGalleryCard,
          linksGalleryFrame, loadingFrameLayout, logoImageView, mottoTextView, nameTextView,
          scrollView, uploadProgressBar);
    }
    // The message carries the resource name of the first missing view, e.g.
    // "org.weldaza.marshalone:id/nameTextView".
    String missingId = rootView.getResources().getResourceName(id);
    // The exception stops construction, so no binding ever holds a null view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
