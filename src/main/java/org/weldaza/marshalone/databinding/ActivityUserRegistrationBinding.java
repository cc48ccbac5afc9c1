/*
 * Wraps the user registration layout: a ConstraintLayout root and one FrameLayout child found by
 * id. inflate inflates the layout, optionally attaches the root, then defers to bind. bind either
 * returns the binding or throws when the child is absent.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ActivityUserRegistrationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frmRegistration;

  private ActivityUserRegistrationBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frmRegistration) {
    this.rootView = rootView;
    this.frmRegistration = frmRegistration;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand after inflation, so attachToParent true with a null parent throws
    // at addView.
    View root = inflater.inflate(R.layout.activity_user_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserRegistrationBinding bind(@NonNull View rootView) {
    // With only one required view, no labeled block is needed; the lookup and its failure path
    // stay inline.
    int id = R.id.frmRegistration;
    FrameLayout frmRegistration = ViewBindings.findChildViewById(rootView, id);
    if (frmRegistration == null) {
      // The message carries the resource name, such as <package>:id/frmRegistration, rather than
      // the raw integer.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ActivityUserRegistrationBinding((ConstraintLayout) rootView, frmRegistration);
  }
}
