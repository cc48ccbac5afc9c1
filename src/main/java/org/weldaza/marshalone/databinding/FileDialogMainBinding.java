/*
 * Binds the file_dialog_main layout: a RelativeLayout root and a ListView found under the
 * platform's list id. bind checks for the list and throws with its resource name if it is absent;
 * otherwise it builds the binding. relativeLayout01 is the root under a second name.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class FileDialogMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView list;

  @NonNull
  public final RelativeLayout relativeLayout01;

  private FileDialogMainBinding(@NonNull RelativeLayout rootView, @NonNull ListView list,
      @NonNull RelativeLayout relativeLayout01) {
    this.rootView = rootView;
    this.list = list;
    this.relativeLayout01 = relativeLayout01;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileDialogMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileDialogMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.file_dialog_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileDialogMainBinding bind(@NonNull View rootView) {
    // android.R.id.list is the platform's id, not the app's, so the layout must declare the
    // ListView with that id. getResourceName then reports it as android:id/list.
    int id = android.R.id.list;
    ListView list = ViewBindings.findChildViewById(rootView, id);
    if (list == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root view itself carries the relativeLayout01 id.
    RelativeLayout relativeLayout01 = (RelativeLayout) rootView;

    // The root and relativeLayout01 refer to one object, so getRoot() == relativeLayout01 always
    // holds.
    return new FileDialogMainBinding((RelativeLayout) rootView, list, relativeLayout01);
  }
}
