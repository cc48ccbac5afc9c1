/*
 * Binds the spectator screen's race title and four frame containers, plus a keyboard frame that
 * may be absent. bind looks up the views in order. The four frames and the title are required, and
 * the first one missing causes an exception that names it. The keyboard frame is accepted even
 * when absent, so callers must null-check keyboardFrame before using it.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ActivitySpectatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frmCompetitorInfo;

  @NonNull
  public final FrameLayout frmEvents;

  @NonNull
  public final FrameLayout frmMap;

  @NonNull
  public final FrameLayout frmProgress;

  /**
   * Null when the inflated layout has no keyboardFrame; unlike the other fields, code using it has
   * to branch on that.
   */
  @Nullable
  public final FrameLayout keyboardFrame;

  @NonNull
  public final TextView lblRaceTitle;

  private ActivitySpectatorBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout frmCompetitorInfo, @NonNull FrameLayout frmEvents,
      @NonNull FrameLayout frmMap, @NonNull FrameLayout frmProgress,
      @Nullable FrameLayout keyboardFrame, @NonNull TextView lblRaceTitle) {
    this.rootView = rootView;
    this.frmCompetitorInfo = frmCompetitorInfo;
    this.frmEvents = frmEvents;
    this.frmMap = frmMap;
    this.frmProgress = frmProgress;
    this.keyboardFrame = keyboardFrame;
    this.lblRaceTitle = lblRaceTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySpectatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySpectatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent for layout params but not attached; addView below does
    // that when requested.
    View root = inflater.inflate(R.layout.activity_spectator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySpectatorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.frmCompetitorInfo;
      FrameLayout frmCompetitorInfo = ViewBindings.findChildViewById(rootView, id);
      if (frmCompetitorInfo == null) {
        break missingId;
      }

      id = R.id.frmEvents;
      FrameLayout frmEvents = ViewBindings.findChildViewById(rootView, id);
      if (frmEvents == null) {
        break missingId;
      }

      id = R.id.frmMap;
      FrameLayout frmMap = ViewBindings.findChildViewById(rootView, id);
      if (frmMap == null) {
        break missingId;
      }

      id = R.id.frmProgress;
      FrameLayout frmProgress = ViewBindings.findChildViewById(rootView, id);
      if (frmProgress == null) {
        break missingId;
      }

      // Optional view: not present in every layout variant
      id = R.id.keyboardFrame;
      // No null check follows, so a missing keyboardFrame does not break out. id is overwritten by
      // the next assignment, so the exception message can never name it.
      FrameLayout keyboardFrame = ViewBindings.findChildViewById(rootView, id);

      id = R.id.lblRaceTitle;
      TextView lblRaceTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblRaceTitle == null) {
        break missingId;
      }

      // keyboardFrame may be null here, while the other five views are guaranteed present.
      return new ActivitySpectatorBinding((LinearLayout) rootView, frmCompetitorInfo, frmEvents,
          frmMap, frmProgress, keyboardFrame, lblRaceTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout without frmMap but with everything else throws with a name ending in
    // id/frmMap, and the keyboard frame and title are never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
