/*
 * Holds the views of the alert_dialog_choose layout: a LinearLayout root with an EditText, an
 * ImageView, two RecyclerViews and a TextView. Both inflate overloads inflate that layout and pass
 * its root to bind, which callers may also use on an already inflated tree. bind resolves the five
 * children in a fixed order and builds the binding only when each one is found, so the public
 * fields are never null. The first missing id is reported by name in a NullPointerException.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class AlertDialogChooseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etFindUser;

  @NonNull
  public final ImageView ivClearSearch;

  /**
   * The two RecyclerView fields are distinct children with separate ids. bind checks
   * rvForwardSelectedChatList before rvListOfUsers, which decides which name appears if both are
   * missing.
   */
  @NonNull
  public final RecyclerView rvForwardSelectedChatList;

  @NonNull
  public final RecyclerView rvListOfUsers;

  @NonNull
  public final TextView tvChooseUsersDialogTitle;

  private AlertDialogChooseBinding(@NonNull LinearLayout rootView, @NonNull EditText etFindUser,
      @NonNull ImageView ivClearSearch, @NonNull RecyclerView rvForwardSelectedChatList,
      @NonNull RecyclerView rvListOfUsers, @NonNull TextView tvChooseUsersDialogTitle) {
    this.rootView = rootView;
    this.etFindUser = etFindUser;
    this.ivClearSearch = ivClearSearch;
    this.rvForwardSelectedChatList = rvForwardSelectedChatList;
    this.rvListOfUsers = rvListOfUsers;
    this.tvChooseUsersDialogTitle = tvChooseUsersDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertDialogChooseBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is neither attached nor given layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertDialogChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater create layout parameters for the
    // root without adding it. The optional addView below then attaches it and requires parent to
    // be non-null.
    View root = inflater.inflate(R.layout.alert_dialog_choose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertDialogChooseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup assigns id first, so breaking out leaves id at the failed lookup's value for
    // the error path.
    missingId: {
      id = R.id.etFindUser;
      EditText etFindUser = ViewBindings.findChildViewById(rootView, id);
      if (etFindUser == null) {
        break missingId;
      }

      id = R.id.ivClearSearch;
      ImageView ivClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivClearSearch == null) {
        break missingId;
      }

      id = R.id.rvForwardSelectedChatList;
      RecyclerView rvForwardSelectedChatList = ViewBindings.findChildViewById(rootView, id);
      if (rvForwardSelectedChatList == null) {
        break missingId;
      }

      id = R.id.rvListOfUsers;
      RecyclerView rvListOfUsers = ViewBindings.findChildViewById(rootView, id);
      if (rvListOfUsers == null) {
        break missingId;
      }

      id = R.id.tvChooseUsersDialogTitle;
      TextView tvChooseUsersDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvChooseUsersDialogTitle == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root and fails with ClassCastException otherwise.
      return new AlertDialogChooseBinding((LinearLayout) rootView, etFindUser, ivClearSearch,
          rvForwardSelectedChatList, rvListOfUsers, tvChooseUsersDialogTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
