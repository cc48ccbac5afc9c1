/*
 * Binds the listitem_separator layout: a LinearLayout root holding one required TextView, lblName.
 * inflate creates the view detached, adds it to the parent only when attachToParent is true, and
 * then bind checks that lblName exists before wrapping both views.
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

public final class ListitemSeparatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblName;

  private ListitemSeparatorBinding(@NonNull LinearLayout rootView, @NonNull TextView lblName) {
    this.rootView = rootView;
    this.lblName = lblName;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, so a null parent with attachToParent true fails there.
    View root = inflater.inflate(R.layout.listitem_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemSeparatorBinding bind(@NonNull View rootView) {
    // Remembers the id being looked up so the error message can name it.
    int id;
    missingId: {
      id = R.id.lblName;
      TextView lblName = ViewBindings.findChildViewById(rootView, id);
      if (lblName == null) {
        break missingId;
      }

      // Assumes the root is a LinearLayout; any other root type throws ClassCastException.
      return new ListitemSeparatorBinding((LinearLayout) rootView, lblName);
    }
    // Reached only when lblName was not found; the id becomes a readable resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
