/*
 * Binds the popup_item layout, whose root is itself the only view: one TextView, exposed both
 * through getRoot and as text1. No child lookup takes place, so bind only checks the root for null
 * and casts it.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.weldaza.marshalone.R;

public final class PopupItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private PopupItemBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @NonNull
  @Override
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.popup_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupItemBinding bind(@NonNull View rootView) {
    // With no child lookup to fail, this check is the only guard, and it throws a
    // NullPointerException that names the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // text1 and the root are the same object; a root that is not a TextView throws
    // ClassCastException here.
    TextView text1 = (TextView) rootView;

    return new PopupItemBinding((TextView) rootView, text1);
  }
}
