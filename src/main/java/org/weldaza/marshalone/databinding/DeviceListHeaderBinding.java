/*
 * Binds the device_list_header layout, which exposes no child views, so the binding holds only its
 * LinearLayout root.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.weldaza.marshalone.R;

public final class DeviceListHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private DeviceListHeaderBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView, which requires a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.device_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceListHeaderBinding bind(@NonNull View rootView) {
    // No child lookup touches rootView here. Without this check, a null root would pass the cast
    // and yield a binding whose getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DeviceListHeaderBinding((LinearLayout) rootView);
  }
}
