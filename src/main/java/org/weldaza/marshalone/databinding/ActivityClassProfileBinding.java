/*
 * Binds activity_class_profile, whose LinearLayout root holds a toolbar and a FrameLayout
 * container, and exposes both as fields. Each inflate overload ends in bind, which either returns
 * a binding with both views found or throws naming the view it could not find.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ActivityClassProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout classProfileContainer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private; instances come only from bind once both lookups succeed.
   */
  private ActivityClassProfileBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout classProfileContainer, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.classProfileContainer = classProfileContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout at the top of the inflated layout.
    return rootView;
  }

  @NonNull
  public static ActivityClassProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClassProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; parent only shapes the layout parameters, and attaching
    // is done afterwards when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_class_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityClassProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The container is checked before the toolbar, so when both are absent the exception names
      // classProfileContainer.
      id = R.id.classProfileContainer;
      FrameLayout classProfileContainer = ViewBindings.findChildViewById(rootView, id);
      if (classProfileContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new ActivityClassProfileBinding((LinearLayout) rootView, classProfileContainer,
          toolbar);
    }
    // The resource name has the form package:id/entry, e.g. "org.weldaza.marshalone:id/toolbar"
    // when the toolbar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
