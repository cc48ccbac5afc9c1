/*
 * Gives the login screen's code direct, typed access to the views of the activity_login layout:
 * phone and password fields with their TextInputLayout wrappers, login and register buttons, and a
 * forgot-password text view. inflate creates the tree and delegates to bind. bind checks all seven
 * children in order and either constructs the binding on the LinearLayout root or throws
 * NullPointerException naming the first one absent. Once built, the references are final and never
 * change.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.weldaza.marshalone.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView forgotPasswordTextView;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final TextInputEditText passwordEditText;

  @NonNull
  public final TextInputLayout passwordTextInputLayout;

  @NonNull
  public final TextInputEditText phoneEditText;

  @NonNull
  public final TextInputLayout phoneTextInputLayout;

  @NonNull
  public final Button registerNewUserButton;

  /**
   * Private, so every instance goes through bind and holds seven non-null children.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView,
      @NonNull TextView forgotPasswordTextView, @NonNull Button loginButton,
      @NonNull TextInputEditText passwordEditText, @NonNull TextInputLayout passwordTextInputLayout,
      @NonNull TextInputEditText phoneEditText, @NonNull TextInputLayout phoneTextInputLayout,
      @NonNull Button registerNewUserButton) {
    this.rootView = rootView;
    this.forgotPasswordTextView = forgotPasswordTextView;
    this.loginButton = loginButton;
    this.passwordEditText = passwordEditText;
    this.passwordTextInputLayout = passwordTextInputLayout;
    this.phoneEditText = phoneEditText;
    this.phoneTextInputLayout = phoneTextInputLayout;
    this.registerNewUserButton = registerNewUserButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is neither attached nor given parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout root; attaching, when
    // asked, is done next and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind does the child lookups, so inflate and bind share one failure path.
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each required child view must be present; the first missing one is reported by its ID.
    int id;
    // id is overwritten before each lookup, so when a break leaves this block it holds the ID of
    // the view just found missing; views checked later are never looked up.
    missingId: {
      id = R.id.forgotPasswordTextView;
      TextView forgotPasswordTextView = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordTextView == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.passwordEditText;
      TextInputEditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.passwordTextInputLayout;
      TextInputLayout passwordTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordTextInputLayout == null) {
        break missingId;
      }

      id = R.id.phoneEditText;
      TextInputEditText phoneEditText = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditText == null) {
        break missingId;
      }

      id = R.id.phoneTextInputLayout;
      TextInputLayout phoneTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneTextInputLayout == null) {
        break missingId;
      }

      id = R.id.registerNewUserButton;
      Button registerNewUserButton = ViewBindings.findChildViewById(rootView, id);
      if (registerNewUserButton == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the root must be a LinearLayout or the cast
      // fails.
      return new ActivityLoginBinding((LinearLayout) rootView, forgotPasswordTextView, loginButton,
          passwordEditText, passwordTextInputLayout, phoneEditText, phoneTextInputLayout,
          registerNewUserButton);
    }
    // The message carries the full resource name. For example, it reads
    // "org.weldaza.marshalone:id/registerNewUserButton" when only that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing stops construction, so no binding with a null field is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
