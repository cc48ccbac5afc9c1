/*
 * Binds the keyboard_grid_item layout, a LinearLayout root with one TextView, into an object that
 * exposes that TextView as btnGrid. inflate builds the views and calls bind. bind throws when
 * btnGrid is not found under the root.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class KeyboardGridItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnGrid;

  private KeyboardGridItemBinding(@NonNull LinearLayout rootView, @NonNull TextView btnGrid) {
    this.rootView = rootView;
    this.btnGrid = btnGrid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyboardGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeyboardGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the return value as this layout's root. A true
    // attachToParent then requires a non-null parent.
    View root = inflater.inflate(R.layout.keyboard_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeyboardGridItemBinding bind(@NonNull View rootView) {
    int id;
    // With only one lookup, id can hold just R.id.btnGrid when the break is taken, so any failure
    // message names btnGrid.
    missingId: {
      id = R.id.btnGrid;
      TextView btnGrid = ViewBindings.findChildViewById(rootView, id);
      if (btnGrid == null) {
        break missingId;
      }

      // btnGrid has the declared type TextView, so callers get TextView methods whatever the
      // view's id suggests.
      return new KeyboardGridItemBinding((LinearLayout) rootView, btnGrid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
