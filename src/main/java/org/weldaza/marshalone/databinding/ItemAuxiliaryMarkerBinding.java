/*
 * Binds R.layout.item_auxiliary_marker, a ConstraintLayout root holding two TextViews found by id,
 * tvAuxiliaryMarkerDelete and tvAuxiliaryMarkerMove. inflate builds the tree and calls bind. bind
 * returns a binding only when both views exist, and otherwise throws NullPointerException naming
 * the first one absent.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ItemAuxiliaryMarkerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvAuxiliaryMarkerDelete;

  @NonNull
  public final TextView tvAuxiliaryMarkerMove;

  private ItemAuxiliaryMarkerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvAuxiliaryMarkerDelete, @NonNull TextView tvAuxiliaryMarkerMove) {
    this.rootView = rootView;
    this.tvAuxiliaryMarkerDelete = tvAuxiliaryMarkerDelete;
    this.tvAuxiliaryMarkerMove = tvAuxiliaryMarkerMove;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAuxiliaryMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only while attachToParent is false. The parent only supplies layout params
   * here, and adding happens afterwards, so the returned root stays the ConstraintLayout.
   */
  @NonNull
  public static ItemAuxiliaryMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_auxiliary_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAuxiliaryMarkerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // The lookups run delete first, then move. When a break leaves the block, id holds the one
    // that failed, and the move lookup is skipped if delete is already missing.
    missingId: {
      id = R.id.tvAuxiliaryMarkerDelete;
      TextView tvAuxiliaryMarkerDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvAuxiliaryMarkerDelete == null) {
        break missingId;
      }

      id = R.id.tvAuxiliaryMarkerMove;
      TextView tvAuxiliaryMarkerMove = ViewBindings.findChildViewById(rootView, id);
      if (tvAuxiliaryMarkerMove == null) {
        break missingId;
      }

      // Reached only with both views found, and the cast needs the layout root to be a
      // ConstraintLayout. Both arguments are TextViews, so swapping them would compile but bind
      // each field to the other view.
      return new ItemAuxiliaryMarkerBinding((ConstraintLayout) rootView, tvAuxiliaryMarkerDelete,
          tvAuxiliaryMarkerMove);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
