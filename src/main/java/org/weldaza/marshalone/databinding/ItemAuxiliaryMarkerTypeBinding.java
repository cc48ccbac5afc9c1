/*
 * Turns the item_auxiliary_marker_type layout into one object holding its ConstraintLayout root
 * and three TextViews. inflate builds the view tree from the layout resource and hands it to bind.
 * bind looks up each TextView by id and wraps the found views together with the root, so callers
 * read the public final fields instead of searching by id again. If any of the three views is
 * absent, both entry points throw.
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

public final class ItemAuxiliaryMarkerTypeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvAuxiliaryMarkerMarshal;

  @NonNull
  public final TextView tvAuxiliaryMarkerMedia;

  @NonNull
  public final TextView tvAuxiliaryMarkerSpectator;

  private ItemAuxiliaryMarkerTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvAuxiliaryMarkerMarshal, @NonNull TextView tvAuxiliaryMarkerMedia,
      @NonNull TextView tvAuxiliaryMarkerSpectator) {
    this.rootView = rootView;
    this.tvAuxiliaryMarkerMarshal = tvAuxiliaryMarkerMarshal;
    this.tvAuxiliaryMarkerMedia = tvAuxiliaryMarkerMedia;
    this.tvAuxiliaryMarkerSpectator = tvAuxiliaryMarkerSpectator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAuxiliaryMarkerTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout parameters for the root from,
    // and nothing gets attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAuxiliaryMarkerTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root gets layout parameters for that container. Attaching is
    // left to the next step, so inflate returns the layout's own root rather than parent, and that
    // root is what bind needs. A true attachToParent requires a non-null parent, because addView
    // is then called on it.
    View root = inflater.inflate(R.layout.item_auxiliary_marker_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAuxiliaryMarkerTypeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id always holds the id of the most recent lookup, so when a break leaves this block the code
    // after it names exactly the view that failed. Lookups run in field order: if both
    // tvAuxiliaryMarkerMedia and tvAuxiliaryMarkerSpectator are absent, only
    // tvAuxiliaryMarkerMedia is reported.
    missingId: {
      id = R.id.tvAuxiliaryMarkerMarshal;
      TextView tvAuxiliaryMarkerMarshal = ViewBindings.findChildViewById(rootView, id);
      if (tvAuxiliaryMarkerMarshal == null) {
        break missingId;
      }

      id = R.id.tvAuxiliaryMarkerMedia;
      TextView tvAuxiliaryMarkerMedia = ViewBindings.findChildViewById(rootView, id);
      if (tvAuxiliaryMarkerMedia == null) {
        break missingId;
      }

      id = R.id.tvAuxiliaryMarkerSpectator;
      TextView tvAuxiliaryMarkerSpectator = ViewBindings.findChildViewById(rootView, id);
      if (tvAuxiliaryMarkerSpectator == null) {
        break missingId;
      }

      // This line runs only after all three lookups succeed. The cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new ItemAuxiliaryMarkerTypeBinding((ConstraintLayout) rootView,
          tvAuxiliaryMarkerMarshal, tvAuxiliaryMarkerMedia, tvAuxiliaryMarkerSpectator);
    }
    // The integer id becomes its full resource name, so the message names the view rather than
    // giving a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
