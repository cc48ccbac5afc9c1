/*
 * Gives typed, non-null access to sixteen views of the title screen: a RelativeLayout root holding
 * ten Buttons, an ImageButton, an ImageView, two TextViews, a LinearLayout and a ProgressBar.
 * Callers reach it through inflate, which inflates the layout and passes its root to bind, or
 * through bind directly on an existing tree. bind checks the sixteen child ids in a fixed sequence
 * and returns a binding only when all are present. Otherwise it throws with the name of the first
 * absent id. The references are final and never change after construction.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ActivityTitleBinding implements ViewBinding {
  /**
   * Kept private and typed as the concrete root class; getRoot returns it with that type,
   * narrowing the ViewBinding return type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCommentator;

  @NonNull
  public final Button btnGPS;

  @NonNull
  public final Button btnJudge;

  @NonNull
  public final ImageButton btnLogout;

  @NonNull
  public final Button btnMarshal;

  @NonNull
  public final Button btnSettings;

  @NonNull
  public final Button btnSpectator;

  @NonNull
  public final Button btnTechnical;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView lblInfo;

  @NonNull
  public final TextView lblUser;

  @NonNull
  public final LinearLayout loadingFrame;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final ProgressBar progressBarFirstLoad;

  @NonNull
  public final Button registerNewUserButton;

  private ActivityTitleBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCommentator,
      @NonNull Button btnGPS, @NonNull Button btnJudge, @NonNull ImageButton btnLogout,
      @NonNull Button btnMarshal, @NonNull Button btnSettings, @NonNull Button btnSpectator,
      @NonNull Button btnTechnical, @NonNull Button closeButton, @NonNull ImageView imageView,
      @NonNull TextView lblInfo, @NonNull TextView lblUser, @NonNull LinearLayout loadingFrame,
      @NonNull Button loginButton, @NonNull ProgressBar progressBarFirstLoad,
      @NonNull Button registerNewUserButton) {
    this.rootView = rootView;
    this.btnCommentator = btnCommentator;
    this.btnGPS = btnGPS;
    this.btnJudge = btnJudge;
    this.btnLogout = btnLogout;
    this.btnMarshal = btnMarshal;
    this.btnSettings = btnSettings;
    this.btnSpectator = btnSpectator;
    this.btnTechnical = btnTechnical;
    this.closeButton = closeButton;
    this.imageView = imageView;
    this.lblInfo = lblInfo;
    this.lblUser = lblUser;
    this.loadingFrame = loadingFrame;
    this.loginButton = loginButton;
    this.progressBarFirstLoad = progressBarFirstLoad;
    this.registerNewUserButton = registerNewUserButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the returned root has no parent and no layout
    // parameters from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and attaches by hand below. A non-null parent still lets
    // the inflater build layout parameters for the root. When attachToParent is true, parent must
    // not be null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTitleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id before searching, so a break leaves id equal to the id that failed. The
    // sixteen checks run in declaration order, and the first failure ends the search and skips the
    // rest.
    missingId: {
      id = R.id.btnCommentator;
      Button btnCommentator = ViewBindings.findChildViewById(rootView, id);
      if (btnCommentator == null) {
        break missingId;
      }

      id = R.id.btnGPS;
      Button btnGPS = ViewBindings.findChildViewById(rootView, id);
      if (btnGPS == null) {
        break missingId;
      }

      id = R.id.btnJudge;
      Button btnJudge = ViewBindings.findChildViewById(rootView, id);
      if (btnJudge == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      // findChildViewById is generic, so the assignment to ImageButton carries an implicit cast.
      // That cast throws ClassCastException if the view with this id has an unrelated type.
      ImageButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnMarshal;
      Button btnMarshal = ViewBindings.findChildViewById(rootView, id);
      if (btnMarshal == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      Button btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnSpectator;
      Button btnSpectator = ViewBindings.findChildViewById(rootView, id);
      if (btnSpectator == null) {
        break missingId;
      }

      id = R.id.btnTechnical;
      Button btnTechnical = ViewBindings.findChildViewById(rootView, id);
      if (btnTechnical == null) {
        break missingId;
      }

      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.lblInfo;
      TextView lblInfo = ViewBindings.findChildViewById(rootView, id);
      if (lblInfo == null) {
        break missingId;
      }

      id = R.id.lblUser;
      TextView lblUser = ViewBindings.findChildViewById(rootView, id);
      if (lblUser == null) {
        break missingId;
      }

      id = R.id.loadingFrame;
      LinearLayout loadingFrame = ViewBindings.findChildViewById(rootView, id);
      if (loadingFrame == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.progressBarFirstLoad;
      ProgressBar progressBarFirstLoad = ViewBindings.findChildViewById(rootView, id);
      if (progressBarFirstLoad == null) {
        break missingId;
      }

      id = R.id.registerNewUserButton;
      Button registerNewUserButton = ViewBindings.findChildViewById(rootView, id);
      if (registerNewUserButton == null) {
        break missingId;
      }

      // Casting the root to RelativeLayout assumes the layout's top element has that type.
      return new ActivityTitleBinding((RelativeLayout) rootView, btnCommentator, btnGPS, btnJudge,
          btnLogout, btnMarshal, btnSettings, btnSpectator, btnTechnical, closeButton, imageView,
          lblInfo, lblUser, loadingFrame, loginButton, progressBarFirstLoad, registerNewUserButton);
    }
    // Example: if lblInfo and lblUser were both absent, the search breaks at lblInfo, and the
    // thrown message reads Missing required view with ID: <package>:id/lblInfo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
