/*
 * Holds direct references to the views of the registration view-profile layout, mostly text views
 * and image views plus one button. inflate builds the tree from
 * R.layout.fragment_registration_view_profile and passes the root to bind. bind casts the root to
 * MaterialCardView, looks up each required child by id and hands all of them to the private
 * constructor. The first lookup that returns null stops bind with a NullPointerException naming
 * that id.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import org.weldaza.marshalone.R;

public final class FragmentRegistrationViewProfileBinding implements ViewBinding {
  /**
   * Top of the inflated tree, handed out by getRoot; it is the same object as cardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ImageView checkedImageView;

  @NonNull
  public final ImageView clSensorImageView;

  @NonNull
  public final TextView classNameTextView;

  @NonNull
  public final TextView crewTextView;

  /**
   * Typed ImageButton, so the view with this id must be an ImageButton or a subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ImageButton editImageView;

  @NonNull
  public final ImageView gpsImageView;

  @NonNull
  public final TextView infoTextView;

  @NonNull
  public final FrameLayout loadingFrameLayout;

  @NonNull
  public final ImageView nfcImageView;

  @NonNull
  public final TextView numberTextView;

  @NonNull
  public final TextView orgCommentsTextView;

  @NonNull
  public final ImageView paidImageView;

  @NonNull
  public final ImageView rfidImageView;

  @NonNull
  public final TextView startingFeeNameTextView;

  @NonNull
  public final TextView techCheckCommentsTextView;

  @NonNull
  public final ProgressBar uploadProgressBar;

  /**
   * Only bind calls this, once every argument has passed its null check, so all fields are
   * non-null.
   */
  private FragmentRegistrationViewProfileBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardView, @NonNull ImageView checkedImageView,
      @NonNull ImageView clSensorImageView, @NonNull TextView classNameTextView,
      @NonNull TextView crewTextView, @NonNull ImageButton editImageView,
      @NonNull ImageView gpsImageView, @NonNull TextView infoTextView,
      @NonNull FrameLayout loadingFrameLayout, @NonNull ImageView nfcImageView,
      @NonNull TextView numberTextView, @NonNull TextView orgCommentsTextView,
      @NonNull ImageView paidImageView, @NonNull ImageView rfidImageView,
      @NonNull TextView startingFeeNameTextView, @NonNull TextView techCheckCommentsTextView,
      @NonNull ProgressBar uploadProgressBar) {
    // Keep field, parameter and argument order in step when adding a view, since many neighbouring
    // parameters share a type.
    this.rootView = rootView;
    this.cardView = cardView;
    this.checkedImageView = checkedImageView;
    this.clSensorImageView = clSensorImageView;
    this.classNameTextView = classNameTextView;
    this.crewTextView = crewTextView;
    this.editImageView = editImageView;
    this.gpsImageView = gpsImageView;
    this.infoTextView = infoTextView;
    this.loadingFrameLayout = loadingFrameLayout;
    this.nfcImageView = nfcImageView;
    this.numberTextView = numberTextView;
    this.orgCommentsTextView = orgCommentsTextView;
    this.paidImageView = paidImageView;
    this.rfidImageView = rfidImageView;
    this.startingFeeNameTextView = startingFeeNameTextView;
    this.techCheckCommentsTextView = techCheckCommentsTextView;
    this.uploadProgressBar = uploadProgressBar;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    // Satisfies ViewBinding by returning the root card.
    return rootView;
  }

  @NonNull
  public static FragmentRegistrationViewProfileBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent means the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationViewProfileBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so inflate returns the layout's own root rather than parent; attaching, if
    // asked for, happens by hand below.
    View root = inflater.inflate(R.layout.fragment_registration_view_profile, parent, false);
    // attachToParent true needs a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups run after any attach, so a failing bind leaves root already inside parent.
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a MaterialCardView holding these ids.
   */
  @NonNull
  public static FragmentRegistrationViewProfileBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      // The cast comes first here, so a root of another class fails with ClassCastException before
      // any child is looked up.
      MaterialCardView cardView = (MaterialCardView) rootView;

      id = R.id.checkedImageView;
      // findChildViewById searches the children of rootView and returns null when no view has the
      // id. The checks run in alphabetical order of id name, so only the first absent view is
      // reported.
      ImageView checkedImageView = ViewBindings.findChildViewById(rootView, id);
      if (checkedImageView == null) {
        break missingId;
      }

      id = R.id.clSensorImageView;
      ImageView clSensorImageView = ViewBindings.findChildViewById(rootView, id);
      if (clSensorImageView == null) {
        break missingId;
      }

      id = R.id.classNameTextView;
      TextView classNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (classNameTextView == null) {
        break missingId;
      }

      id = R.id.crewTextView;
      TextView crewTextView = ViewBindings.findChildViewById(rootView, id);
      if (crewTextView == null) {
        break missingId;
      }

      id = R.id.editImageView;
      ImageButton editImageView = ViewBindings.findChildViewById(rootView, id);
      if (editImageView == null) {
        break missingId;
      }

      id = R.id.gpsImageView;
      ImageView gpsImageView = ViewBindings.findChildViewById(rootView, id);
      if (gpsImageView == null) {
        break missingId;
      }

      id = R.id.infoTextView;
      TextView infoTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoTextView == null) {
        break missingId;
      }

      id = R.id.loadingFrameLayout;
      FrameLayout loadingFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingFrameLayout == null) {
        break missingId;
      }

      id = R.id.nfcImageView;
      ImageView nfcImageView = ViewBindings.findChildViewById(rootView, id);
      if (nfcImageView == null) {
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

      id = R.id.rfidImageView;
      ImageView rfidImageView = ViewBindings.findChildViewById(rootView, id);
      if (rfidImageView == null) {
        break missingId;
      }

      id = R.id.startingFeeNameTextView;
      TextView startingFeeNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (startingFeeNameTextView == null) {
        break missingId;
      }

      id = R.id.techCheckCommentsTextView;
      TextView techCheckCommentsTextView = ViewBindings.findChildViewById(rootView, id);
      if (techCheckCommentsTextView == null) {
        break missingId;
      }

      id = R.id.uploadProgressBar;
      // Last check; past it every local is non-null.
      ProgressBar uploadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressBar == null) {
        break missingId;
      }

      // The root is cast again rather than reusing cardView; both name the same object.
      return new FragmentRegistrationViewProfileBinding((MaterialCardView) rootView, cardView,
          checkedImageView, clSensorImageView, classNameTextView, crewTextView, editImageView,
          gpsImageView, infoTextView, loadingFrameLayout, nfcImageView, numberTextView,
          orgCommentsTextView, paidImageView, rfidImageView, startingFeeNameTextView,
          techCheckCommentsTextView, uploadProgressBar);
    }
    // id still holds the resource that returned null, because each assignment precedes its lookup.
    // getResourceName gives its package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, with paidImageView absent, the message ends in id/paidImageView.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
