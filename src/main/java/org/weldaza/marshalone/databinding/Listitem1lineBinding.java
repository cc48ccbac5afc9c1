/*
 * Binds the listitem_1line layout, whose root is itself a TextView. No child lookup takes place:
 * the root is stored both as rootView and as text1.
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

public final class Listitem1lineBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private Listitem1lineBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static Listitem1lineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Listitem1lineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem_1line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Listitem1lineBinding bind(@NonNull View rootView) {
    // The root is the only view this binding needs, so a null root gets its own explicit exception
    // instead of failing later at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the layout's root is anything but a TextView. text1
    // and getRoot() return the same object, so changes through one show through the other.
    TextView text1 = (TextView) rootView;

    return new Listitem1lineBinding((TextView) rootView, text1);
  }
}
