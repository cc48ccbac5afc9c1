/*
 * Binds the listitem_2line layout, a LinearLayout holding a title TextView and a description
 * TextView, into one object. inflate builds the tree and ends in bind. bind finds txtDescription
 * first and then txtTitle, and builds the object only when both are present. Otherwise it throws,
 * naming the first missing view.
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

public final class Listitem2lineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtDescription;

  @NonNull
  public final TextView txtTitle;

  private Listitem2lineBinding(@NonNull LinearLayout rootView, @NonNull TextView txtDescription,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.txtDescription = txtDescription;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Listitem2lineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Listitem2lineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is kept separate from inflation, so root is always the inflated LinearLayout and
    // never parent. A null parent is allowed only when attachToParent is false.
    View root = inflater.inflate(R.layout.listitem_2line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Listitem2lineBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // If txtDescription is missing, the break happens before txtTitle is looked up, and the
    // message names txtDescription even when both are missing.
    missingId: {
      id = R.id.txtDescription;
      TextView txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Both child lookups have succeeded at this point. The cast still throws if the root is not
      // a LinearLayout.
      return new Listitem2lineBinding((LinearLayout) rootView, txtDescription, txtTitle);
    }
    // id keeps the value from the last lookup, so the resource name here is always that of the
    // view that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
